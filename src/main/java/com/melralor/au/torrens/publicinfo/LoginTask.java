/*
 * Runs the public-area network calls (login, how-to-login help, registration check and password
 * restore) and turns each server reply into stored data, navigation or a message. A caller sets
 * the key, and a fragment where the flow needs one, then calls executeTask. executeTask records
 * the action and starts the request, or for help text may skip the network and use a cached copy.
 * When the reply arrives, mashupFinishedWithResponse switches on that same recorded action to pick
 * which JSON wrapper to read and what to do with it. A successful login writes the user profile to
 * the app's private shared preferences, opens HomeActivity and finishes the public-area screens.
 */
package com.melralor.au.torrens.publicinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.app.MelralorApp;
import com.melralor.au.torrens.home.HomeActivity;
import com.melralor.au.torrens.publicinfo.model.HowToLoginModel;
import com.melralor.zubron.exception.MelralorException;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task whose outcome depends on the action string passed to executeTask, kept in a field because
 * the response callback arrives later and has no other way to know which request it answers.
 */
public class LoginTask extends MelralorTask {
    /**
     * Taken from the request headers in doLogin; username is written to preferences after a
     * successful login.
     */
    private String username;
    private String password;
    /**
     * Set only by executeTask; the response handler switches on it, so executeTask must run before
     * any response is handled.
     */
    private String action;
    Activity activity;
    /**
     * Needed by the register and restore-password success dialogs, whose OK button pops this
     * fragment's back stack; setFragment must be called before those actions complete.
     */
    private Fragment fragment;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Identifies which cached how-to-login text to read and write in HowToLoginModel.
     */
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }


    /**
     * The progress dialog exists only when showDialog is true and cannot be dismissed by the user,
     * so it stays up until the task code dismisses it.
     */
    public LoginTask(Context context, boolean showDialog) {
        super(context);
        if (showDialog) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(getContext().getString(R.string.loading));
            dialog.setCancelable(false);
        }

    }

    /**
     * Keeps the credentials from the headers for later storage, then starts the request; if
     * callMashup reports failure the dialog is closed here because no callback will close it.
     */
    public boolean doLogin(String server, HashMap<String, Object> headers) {
        username = (String) headers.get("username");
        password = (String) headers.get("password");

        if (callMashup(server, headers)) {
            return true;
        } else {
            dialog.dismiss();
            return false;
        }
    }

    /**
     * Shared start path for the register and restore-password actions too, despite its name: it
     * only issues the request and closes the dialog when the call cannot start.
     */
    public boolean doHowToLogin(String server, HashMap<String, Object> headers) {

        if (callMashup(server, headers)) {
            return true;
        } else {
            dialog.dismiss();
            return false;
        }
    }

    @Override
    public void mashupFinishedWithResponse(Object resp) throws MelralorException {
        super.mashupFinishedWithResponse(resp);

        // Maps the action to a numeric case; note register is 2 and restore-password is 3, and an
        // unknown action leaves -1, which matches no case below so the reply is ignored.
        int actionInt = -1;
        switch (action) {
            case "ACTION_LOGIN":
                actionInt = 0;
                break;
            case "ACTION_HOW_TO_LOGIN":
                actionInt = 1;
                break;
            case "ACTION_RESTORE_PASSWORD":
                actionInt = 3;
                break;
            case "ACTION_REGISTER":
                actionInt = 2;
                break;
        }
        String str = "";
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        switch (actionInt) {
            case 0: //Login
                try {
                    // Reads the inherited response object; a missing "loginResponse" or "status"
                    // throws JSONException and ends in the generic error toast below.
                    jsonObject = response.getJSONObject("loginResponse");
                    if (jsonObject != null) {

                        String status = jsonObject.getString("status");


                        String userId;
                        String roleId;
                        String userNC;
                        String userToken;
                        String name;
                        String isSubjectSelectionEnabled;
                        String shortname;
                        String profile;
                        String moreData;
                        String programId;
                        String systemId;
                        boolean isMultiprofile;
                        String email;
                        String paymentStatus;
                        String moreDataNew;
                        String userIdBB;
                        String base64;
                        String subjectSelection;


                        switch (status) {
                            case "OK":
                                userId = JsonParser.getString(jsonObject, "userId", "");
                                roleId = JsonParser.getString(jsonObject, "roleId", "");
                                systemId = JsonParser.getString(jsonObject, "systemId", "");
                                programId = JsonParser.getString(jsonObject, "programId", "");
                                paymentStatus = JsonParser.getString(jsonObject, "paymentStatus", "");
                                isSubjectSelectionEnabled = JsonParser.getString(jsonObject, "isSubjectSelectionEnabled", "");
                                userNC = JsonParser.getString(jsonObject, "userNC", "");
                                // A missing userToken is stored as the literal "NOMOODLE" rather
                                // than empty, unlike most fields here.
                                userToken = JsonParser.getString(jsonObject, "userToken", "NOMOODLE");
                                name = JsonParser.getString(jsonObject, "name", "");
                                shortname = JsonParser.getString(jsonObject, "shortname", "");
                                profile = JsonParser.getString(jsonObject, "profile", "");
                                // userData is stored as its JSON text so later screens can parse
                                // it from preferences.
                                String data = JsonParser.getJSONObject(jsonObject.toString(), "userData").toString();
                                email = JsonParser.getString(jsonObject, "email", "-");
                                userIdBB = JsonParser.getString(jsonObject, "userIdBB", "-");
                                base64 = JsonParser.getString(jsonObject, "base64Image", "-");
                                subjectSelection = JsonParser.getString(jsonObject, "subjectSelection", "-");
                                // Only the first element of the moreData array is kept; an empty
                                // array makes getJSONObject(0) throw, so no preferences are
                                // written and the error toast is shown. The jsonObject variable is
                                // reused here and from now on holds that element, not the login
                                // response.
                                jsonArray = JsonParser.getJSONArray(jsonObject.toString(), "moreData");
                                jsonObject = jsonArray.getJSONObject(0);
                                str = jsonObject.toString();
                                // moreData and moreDataNew end up holding the same JSON text.
                                moreData = str;
                                moreDataNew = jsonObject.toString();
                                // Multiprofile is true only for the exact lowercase value
                                // "multiprofile".
                                isMultiprofile = profile.equals("multiprofile");


                                // Same preferences file, named by the package, that the other
                                // public screens read.
                                SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();

                                editor.putBoolean("login", true);
                                editor.putString("userId", userId);
                                editor.putString("roleId", roleId);
                                editor.putString("userNC", userNC);
                                editor.putString("userToken", userToken);
                                editor.putString("name", name);
                                editor.putString("shortname", shortname);
                                editor.putString("profile", profile);
                                editor.putString("userData", data);
                                editor.putString("paymentStatus", paymentStatus);
                                editor.putString("isSubjectSelectionEnabled", isSubjectSelectionEnabled);
                                editor.putString("subjectSelection", subjectSelection);
                                // The list size limit is fixed here rather than taken from the
                                // server.
                                editor.putString("numMaxList", "40");
                                editor.putString("userIdBB", userIdBB);
                                editor.putString("systemId", systemId);
                                editor.putString("programId", programId);
                                editor.putString("email", email);
                                editor.putString("moreData", moreData);
                                editor.putString("moreDataNew", moreDataNew);
                                editor.putString("username", username);


                                editor.putBoolean("isMultiprofile", isMultiprofile);

                                // dailyLogin records the login time in epoch milliseconds, for
                                // example 1700000000000, for later daily checks.
                                Date today = new Date();
                                long st = today.getTime();
                                editor.putLong("dailyLogin", st);

                                // new Date(0).getTime() is 0, so the notification sync date is
                                // reset to the epoch and the next sync starts from the beginning.
                                Date d = new Date(0);
                                editor.putLong("dateSyncNotifications",d.getTime());

                                // commit writes synchronously, so HomeActivity, started next,
                                // already sees the new values.
                                editor.commit();

                                Intent i = new Intent(getContext(), HomeActivity.class);

                                getContext().startActivity(i);
                                // Finishing the welcome screen is wrapped so any exception it
                                // raises does not stop the rest of the teardown.
                                try {
                                    WelcomeActivity.finishActivity();
                                } catch (Exception ex) {

                                }
                                // Closes every public-area screen and then this task's own
                                // context, which is cast to Activity, so the task must have been
                                // created with an Activity context.
                                TermsActivity.finishActivity();
                                PublicInfoActivity.finishActivity();
                                LoginAdal.finishActivity();
                                ((Activity) getContext()).finish();


                                break;
                            // NOK shows the server's message if present, otherwise the default
                            // error; the login screen is finished in both failure cases.
                            case "NOK":
                                LoginAdal.finishActivity();
                                showToast(JsonParser.getString(jsonObject, "message", getContext().getString(R.string.defaultError)));
                                break;
                            case "ERR":
                            default:
                                LoginAdal.finishActivity();
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }


                    }

                } catch (JSONException e) {
                    // Any JSON failure in the login branch, including the moreData case, lands
                    // here and shows the default error.
                    e.printStackTrace();
                    showToast(getContext().getString(R.string.defaultError));
                }
                break;
            case 1: // How To Login

                try {
                    // The help reply is wrapped in "helpResponse", unlike the other actions.
                    jsonObject = response.getJSONObject("helpResponse");
                    if (jsonObject != null) {
                        String status = jsonObject.getString("status");
                        switch (status) {
                            case "OK":

                                String terms = jsonObject.getString("information");

                                // The help text goes both into the app-wide value object and into
                                // HowToLoginModel under key; persistData saves the model so
                                // executeTask can use the cache next time.
                                MelralorApp.getHowtologinvo().setInformation(terms);

                                HowToLoginModel.getInstance().setHowToLogin(key, terms);

                                HowToLoginModel.getInstance().persistData();

                                // Only the OK path opens TermsActivity; NOK shows the server
                                // message, which must be present or getString throws into the
                                // catch below.
                                loadTermsActivity();

                                break;
                            case "NOK":
                                showToast(jsonObject.getString("message"));
                                break;
                            default:

                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getContext().getString(R.string.defaultError));
                }
                break;
            case 2:// Register
            {
                // Status starts as "ERR" so a missing "registerCheck" wrapper falls through to the
                // default error toast instead of throwing.
                String status = "ERR";
                try {
                    jsonObject = response.getJSONObject("registerCheck");
                    status = JsonParser.getString(jsonObject, "status", "ERR");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // On OK the server message is shown in a dialog and confirming it returns to the
                // previous screen through the stored fragment.
                if ("OK".equals(status)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(JsonParser.getString(jsonObject, "message", ""));
                    builder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            fragment.getActivity().getSupportFragmentManager().popBackStack();

                        }
                    });
                    builder.show();
                } else if ("NOK".equals(status)) {
                    showToast(JsonParser.getString(jsonObject, "message", getContext().getString(R.string.defaultError)));
                } else {
                    showToast(getContext().getString(R.string.defaultError));
                }
            }
                break;
            case 3:      // RESTORE PASSWORD
            {
                // Same flow as register, but the reply is read from a wrapper named "response".
                String status = "ERR";
                try {
                    jsonObject = response.getJSONObject("response");
                    status = JsonParser.getString(jsonObject, "status", "ERR");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ("OK".equals(status)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(JsonParser.getString(jsonObject, "message", ""));
                    builder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                             fragment.getActivity().getSupportFragmentManager().popBackStack();


                        }
                    });
                    builder.show();
                } else if ("NOK".equals(status)) {
                    showToast(JsonParser.getString(jsonObject, "message", getContext().getString(R.string.defaultError)));
                } else {
                    showToast(getContext().getString(R.string.defaultError));
                }
            }
                break;
        }

    }

    /**
     * Any server-side failure shows the default error, closes the dialog only if one was created,
     * and finishes the login screen.
     */
    @Override
    public void mashupFinishedWithError(Object resp) throws MelralorException {
        showToast(getContext().getString(R.string.defaultError));
        if (dialog != null)
            dialog.dismiss();
        LoginAdal.finishActivity();
    }


    @Override
    public void mashupNetworkError(Object resp) throws MelralorException {
        super.mashupNetworkError(resp);

    }

    /**
     * Every known action enables forced responses and error display before dispatching; an unknown
     * action does nothing. The method always returns false, whichever branch ran.
     */
    @Override
    public boolean executeTask(String action, String server, HashMap<String, Object> headers) {
        this.action = action;
        forceToResponse = true;
        switch (action) {

            case "ACTION_LOGIN":
                showError = true;
                doLogin(server, headers);
                break;
            case "ACTION_HOW_TO_LOGIN":

                showError = true;
                // Help text is served from the cache when present and fresh: the request is made
                // only if nothing is cached for key, the cached text is empty, or isTimeToRefresh
                // judges the last update old enough.
                String terms = HowToLoginModel.getInstance().getHowToLogin(key);
                if ((terms == null) || (terms.isEmpty())) {
                    callMashup(server, headers);
                } else {
                    Date dif = HowToLoginModel.getInstance().getLastUpdate(key);
                    if (isTimeToRefresh(dif)) {
                        callMashup(server, headers);
                    } else {
                        // Cache hit: TermsActivity opens directly and no response callback will
                        // run.
                        loadTermsActivity();
                    }
                }

                break;
            // Restore-password and register both start through doHowToLogin; they are told apart
            // later only by the stored action.
            case "ACTION_RESTORE_PASSWORD":
                showError = true;
                this.doHowToLogin(server, headers);
                break;
            case "ACTION_REGISTER":
                showError = true;
                this.doHowToLogin(server, headers);
                break;
            default:

                break;
        }
        return false;
    }

    /**
     * Required before register or restore-password responses arrive, since their dialogs use this
     * fragment.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Opens TermsActivity tagged with key "public" through the inherited context field.
     */
    public void loadTermsActivity() {

        Intent i = new Intent(
                getContext(),
                TermsActivity.class);

        i.putExtra("com.melralor.key", "public");
        context.startActivity(i);


    }
};
