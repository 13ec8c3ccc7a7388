/*
 * Loads a user's profile through the inherited mashup call and shows it in ProfileActivity,
 * caching it in the ProfileModel singleton under key. For "getProfile", executeTask calls the
 * service only when the cached entry is due for refresh or a refresh is forced. Otherwise it opens
 * the activity straight from the cache. When the service replies, mashupFinishedWithResponse reads
 * "userInfoResponse", builds a ProfileVO on status OK, stores it under key and then opens the
 * activity. The error and network callbacks only close the progress dialog. The key and the
 * progress dialog are expected to be set through their setters before executeTask, since it and
 * the callbacks use both.
 */
package com.melralor.au.torrens.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.profile.model.ProfileModel;
import com.melralor.au.torrens.profile.model.ProfileVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileTask extends MelralorTask {
    HashMap<String, String> colorMap;
    /**
     * Remembers the action passed to executeTask, so the asynchronous callbacks know which branch
     * to run.
     */
    private String action;
    private ProgressDialog mProgressDialog;
    /**
     * When true, the service is called even if the cached profile is still fresh.
     */
    private boolean forceToRefresh = false;
    /**
     * Selects which ProfileModel entry is checked for age, read and overwritten.
     */
    private String key;

    public ProfileTask(Context context){
        super(context);
    }

    @Override
    public boolean executeTask(String action, String serviceName, HashMap<String, Object> parameter){
        this.action = action;
        showError = true;

        switch (action){
            case "getProfile":
                // A refresh happens when the last-update time stored for key is due according to
                // isTimeToRefresh, or when it is forced.
                if (isTimeToRefresh(ProfileModel.getInstance().getLastUpdate(key)) || forceToRefresh) {
                    boolean loadingData = this.callMashup(serviceName, parameter);
                    // callMashup reports whether a request was started; the dialog stays up only
                    // while one is pending.
                    if (loadingData){
                        mProgressDialog.show();
                    } else {
                        mProgressDialog.dismiss();
                    }
                } else {
                    // The cached profile is current, so no request is made and the activity opens
                    // from stored data.
                    loadProfileFragment();
                }

                break;
        }
        // Returns false on every path, whether a request was started or not.
        return false;
    }

    /**
     * The profile is wrapped in a HashMap passed as a Serializable extra, so ProfileVO must be
     * serializable for the activity to start. The bundle key and the map key are both
     * "com.melralor.content".
     */
    private void loadProfileFragment() {
        Intent intent = new Intent(getContext(), ProfileActivity.class);
        Bundle bundle = new Bundle();
        HashMap<String, Object> hmap = new HashMap<>();
        hmap.put("com.melralor.content", ProfileModel.getInstance().getProfile(key));
        bundle.putSerializable("com.melralor.content", hmap);

        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }

    @Override
    public void mashupFinishedWithResponse(Object data) throws MelralorException{
        super.mashupFinishedWithResponse(data);

        // response is the inherited field read after the super call; when it is null, nothing
        // happens.
        if(response != null) {
            switch (action) {
                case "getProfile":

                    mProgressDialog.dismiss();
                    // Writes the model as it stands before the new profile is parsed; the new
                    // profile is written again in persistData.
                    ProfileModel.getInstance().persistData();

                    try {
                        // getJSONObject throws when "userInfoResponse" is missing. The catch below
                        // handles that, so nothing is stored and the generic error is shown.
                        JSONObject userInfoResponseJson = response.getJSONObject("userInfoResponse");
                        // A null object yields "ERR", which falls into the default branch. A
                        // missing "status" makes getString throw, which the catch handles.
                        String status = userInfoResponseJson != null ? userInfoResponseJson.getString("status") : "ERR";
                        switch (status) {
                            case "OK":
                                Log.d("detail", "detail " + userInfoResponseJson);
                                // The profile must be stored before loadProfileFragment, because
                                // that method reads it back from ProfileModel by key.
                                persistData(getProfile(userInfoResponseJson));
                                loadProfileFragment();
                                break;

                            case "NOK":
                                // Shows the server's "message" text, falling back to the default
                                // error string when it is absent.
                                this.showToast(JsonParser.getString(userInfoResponseJson, "message", getContext().getString(R.string.defaultError)));
                                break;

                            default:
                                // Any status other than OK or NOK, including the "ERR" fallback,
                                // shows the generic error.
                                this.showToast(getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        this.showToast(getContext().getString(R.string.defaultError));
                    }

                    break;
            }
        }
    }

    @Override
    public void mashupFinishedWithError(Object data) throws MelralorException {
        super.mashupFinishedWithError(data);

        // The dialog is only dismissed for getProfile, the only action that shows it.
        if ("getProfile".equals(this.action)){
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void mashupNetworkError(Object data) throws MelralorException {
        super.mashupNetworkError(data);

        if ("getProfile".equals(this.action)){
            mProgressDialog.dismiss();
        }
    }

    /**
     * Each text field falls back to "-" when missing, so the activity never gets null strings for
     * them. The three nested objects are read from the serialized response and stored as JSON
     * text.
     */
    private ProfileVO getProfile(JSONObject userInfoResponseJson) {
        ProfileVO p = new ProfileVO();
        if(userInfoResponseJson != null) {
            p.setName(JsonParser.getString(userInfoResponseJson, "name", "-"));
            p.setMobile(JsonParser.getString(userInfoResponseJson, "mobile", "-"));
            p.setOtherEmail(JsonParser.getString(userInfoResponseJson, "otherEmail", "-"));
            p.setUserId(JsonParser.getString(userInfoResponseJson, "userId", "-"));
            p.setBirthDate(JsonParser.getString(userInfoResponseJson, "birthDate", "-"));
            p.setWorkPhone(JsonParser.getString(userInfoResponseJson, "workPhone", "-"));
            p.setPhone(JsonParser.getString(userInfoResponseJson, "phone", "-"));
            p.setPreferredName(JsonParser.getString(userInfoResponseJson, "preferredName", "-"));
            p.setCollegeEmail(JsonParser.getString(userInfoResponseJson, "collegeEmail", "-"));
            p.setImgUrl(JsonParser.getString(userInfoResponseJson, "imgUrl", "-"));
            p.setEmergencyContact(JsonParser.getJSONObject(userInfoResponseJson.toString(), "emergencyContact").toString());
            p.setHomeAddress(JsonParser.getJSONObject(userInfoResponseJson.toString(), "homeAddress").toString());
            p.setMailingAddress(JsonParser.getJSONObject(userInfoResponseJson.toString(), "mailingAddress").toString());

        }
        return p;
    }

    /**
     * Replaces any earlier entry under key, then writes the whole model.
     */
    private void persistData(ProfileVO profile){
        ProfileModel.getInstance().setProfile(key, profile);
        ProfileModel.getInstance().persistData();
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setmProgressDialog(ProgressDialog mProgressDialog) {
        this.mProgressDialog = mProgressDialog;
    }

    public void setForceToRefresh(boolean forceToRefresh) {
        this.forceToRefresh = forceToRefresh;
    }

    public HashMap<String, String> getColorMap() {
        return colorMap;
    }

    public void setColorMap(HashMap<String, String> colorMap) {
        this.colorMap = colorMap;
    }
}
