/*
 * Sends the two notification-preference requests through the inherited callMashup and handles the
 * reply for whichever action was started. executeTask stores the action, and
 * mashupFinishedWithResponse later uses it to pick a branch. A save reply only shows a
 * confirmation toast. A get reply reads "catNotification", turns its list into value objects and
 * passes them to the fragment given through setFragment. That fragment must be set before the
 * reply arrives and must be a SettingsListFragment, or the cast fails.
 */
package com.melralor.au.torrens.settings;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.settings.model.SettingsNotificationVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsTask extends MelralorTask {

  private Fragment fragment;
  private String action;

  public SettingsTask(Context context, ProgressDialog dialog) {
    super(context);
    this.dialog = dialog;
  }

  @Override
  public boolean executeTask(String callingAction, String clientToCall, HashMap<String, Object> params) {
    // The reply callback gets no action argument, so the action is kept here to choose the branch
    // when the reply arrives.
    action = callingAction;
    showError = true;

    // Any other action starts no request, and the method returns false either way.
    switch (callingAction) {
      case "ACTION_SAVE_NOTIFICATION_PREFERENCES":
      case "ACTION_GET_NOTIFICATION_PREFERENCES":
        callMashup(clientToCall, params);
        break;
    }

    return false;
  }

  @Override
  public void mashupFinishedWithResponse(Object object) throws MelralorException {
    super.mashupFinishedWithResponse(object);
    // When the inherited response is null, nothing is shown.
    if (response != null) {
      switch (action) {
        case "ACTION_SAVE_NOTIFICATION_PREFERENCES":
          showToast(getContext().getString(R.string.settings_notif_save_changes));
          break;
        case "ACTION_GET_NOTIFICATION_PREFERENCES":
          try {
            JSONObject notificationCategorySetRead = response.getJSONObject("catNotification");
            if (notificationCategorySetRead != null) {
              String status = notificationCategorySetRead.getString("status");
              // The list is read before the status is checked, so a reply without "list" lands in
              // the catch and shows the default error even when the status is not OK.
              JSONArray jsonArrayList = notificationCategorySetRead.getJSONArray("list");
              if ("OK".equals(status)) {
                List<SettingsNotificationVO> settingsNotificationVOS = getListNotificationCategories(jsonArrayList);
                ((SettingsListFragment) fragment).notificationSettings(settingsNotificationVOS);
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
            showToast(getContext().getString(R.string.defaultError));
          }
          break;
      }
    }
  }

  /**
   * Builds one value object per array entry, in order. Only a "checked" value of "1" counts as
   * checked, and a missing value defaults to "0". For example,
   * {"checked":"1","name":"News","id":"7"} gives checked true, category "News" and id "7".
   */
  private List<SettingsNotificationVO> getListNotificationCategories(JSONArray jPermissions) {
    List<SettingsNotificationVO> result = new ArrayList<>();
    if (jPermissions != null) {
      for (int i = 0; i < jPermissions.length(); i++) {
        JSONObject jPermission = null;
        try {
          jPermission = jPermissions.getJSONObject(i);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        SettingsNotificationVO settingsNotificationVO = new SettingsNotificationVO();
        settingsNotificationVO.setIsChecked(JsonParser.getString(jPermission, "checked", "0").equals("1"));
        settingsNotificationVO.setNotificationCategory(JsonParser.getString(jPermission, "name", ""));
        settingsNotificationVO.setNotificationId(JsonParser.getString(jPermission, "id", ""));
        result.add(settingsNotificationVO);
      }
    }

    return result;
  }

  public void setFragment(Fragment fragment) {
    this.fragment = fragment;
  }
}
