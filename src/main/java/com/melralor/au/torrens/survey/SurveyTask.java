/*
 * Runs the survey feature's network work: loading the survey list in the foreground or background,
 * downloading one survey's questions, syncing answers both ways with the server, and sending a
 * finished survey either in-app or from an external web view. executeTask stores the task name in
 * action and starts a mashup call, and the matching callback (mashupFinishedWithResponse,
 * mashupNetworkError or mashupFinishedWithError) switches on that same action to parse the reply.
 * Parsed data goes into the SurveyModel and SurveyQuestionModel singletons, and whichever list,
 * summary or question fragment is on screen is refreshed through its static fields. Callers set
 * key, survey, fragment and the other inputs through the setters before executing, because both
 * the request and the later reply read them. The surveyChanged and surveyClosed flags carry a sync
 * reply's outcome into the question-list reply that follows, and updateQuestionList switches
 * action so that reply is parsed as a question list.
 */
package com.melralor.au.torrens.survey;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.appcore.utils.ObservableObject;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.home.DashboardStudentFragment;
import com.melralor.au.torrens.survey.model.SurveyModel;
import com.melralor.au.torrens.survey.model.SurveyOptionVO;
import com.melralor.au.torrens.survey.model.SurveyQuestionModel;
import com.melralor.au.torrens.survey.model.SurveyQuestionVO;
import com.melralor.au.torrens.survey.model.SurveyVO;
import com.melralor.au.torrens.utils.DateFormatter;
import com.melralor.au.torrens.utils.DateTime;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance fields are read both when a call starts and again when its callback runs, so the same
 * instance must stay configured until the reply for its request has been handled.
 */
public class SurveyTask extends MelralorTask {

    /**
     * The callbacks test this with == against string literals, so a branch matches only when the
     * stored string is the same interned literal, not merely equal text; updateQuestionList
     * assigns such a literal itself.
     */
    private String action;
    /**
     * Selects the cached survey list and question list in the two models, and is compared with
     * SurveyListFragment.key to decide whether the list on screen belongs to this task.
     */
    private String key;
    /**
     * Supplies the ids sent with sync and download requests, and is compared with the survey held
     * by SurveyQuestionFragment and SurveySummaryFragment to decide whether dialogs and screen
     * refreshes apply.
     */
    private SurveyVO survey;
    /**
     * For list loads it skips the time checks and turns on error display; for the question list it
     * is the only way the download is started from executeTask.
     */
    private boolean forceRefresh;
    /**
     * Sent as the "sequence" parameter whenever updateQuestionList downloads the question list
     * again.
     */
    private String surveyQuestions;
    /**
     * Its activity is captured for sync and send, and that activity is later used to pop the back
     * stack when a survey turns out to be closed.
     */
    private Fragment fragment;
    private FragmentActivity activity;
    /**
     * When true, syncQuestions uploads only if answers are still pending and otherwise downloads
     * the list again; the next successful question-list reply clears it and refreshes the summary
     * screen.
     */
    private boolean surveyChanged = false; // Dice si el usuario pulso (forzar actualizacion) luego de una alerta de encuesta modificada
    /**
     * Set when the server reports the survey closed; the following question-list reply clears it,
     * marks the survey as synced and leaves the survey's screens if they are showing.
     */
    private boolean surveyClosed = false;
    /**
     * Holds the client time of the latest sync request plus the stored server-minus-client offset,
     * giving an estimate on the server's clock; updateSyncToQuestions marks unsynced questions
     * older than this as synced.
     */
    private long timestampRequest; // sirve para saber si la replica actualizo el valor del timestamp de una pregunta
    /**
     * Created the first time it is needed and reused afterwards; the network-error callback and
     * most failure branches dismiss it when it exists.
     */
    private ProgressDialog progressDialog; //Se utiliza en el caso que la encuesta cambie o se cierre
    private SurveyDescriptionFragment surveyDescriptionFragment;// Instancia para manejar la vista y llamadas que se usan en la descripcion de la encuesta
    /**
     * Supplied through setmProgressDialog and used only around the external send, where it is
     * shown while the call runs and dismissed when the reply arrives.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Shared by all instances. It is created by the first getObservableObject call, so
     * notifyUpdateCategories does nothing until some observer has asked for it.
     */
    private static ObservableObject objectObservable;

    public static ObservableObject getObservableObject() {
        if (objectObservable == null) {
            objectObservable = new ObservableObject();
        }
        return objectObservable;
    }

    /**
     * Called after a list load has stored new data, passing the list key so observers can tell
     * which list changed.
     */
    public static void notifyUpdateCategories(String key) {
        if (objectObservable != null) {
            objectObservable.modelNotificationUpdated(key);
        }
    }

    public SurveyTask(Context context) {
        super(context);
    }

    /**
     * Records taskName in action so the callbacks can route the reply, then starts the matching
     * call. Only the question-list case returns the call result directly; every other case ends by
     * returning the local flag.
     */
    @Override
    public boolean executeTask(String taskName, String mashupName, HashMap<String, Object> params) {
        boolean wasCallMashup = false;
        action = taskName;

        switch (taskName) {
            case "ACTION_GET_SURVEY_LIST":
                // Errors for this load are shown only when the user forced it, so automatic
                // reloads fail silently.
                this.showError = forceRefresh;
                Date lastUpdate = SurveyModel.getInstance().getLastUpdate(key);
                // A refresh already marked in progress for this key only shows the spinner and
                // starts no second call. Otherwise a call starts when the inherited time check
                // allows it or the load is forced, and on success the in-progress flag is set so
                // later triggers wait for the reply.
                if (SurveyModel.getInstance().getLastRefresh(key)) {
                    showSwipeRefresh();
                } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    if (doGetList(mashupName, params)) {
                        showSwipeRefresh();
                        updateIsRefresh(true);
                    } else {
                        hideSwipeRefresh();
                    }
                }
                break;

            // Same flow as the foreground load but without a spinner and with a two-minute window:
            // a last update 90 seconds ago starts no call unless forced, while one 150 seconds ago
            // does.
            case "ACTION_GET_SURVEY_LIST_BACKGROUND":
                this.showError = forceRefresh;
                if (isTimeToRefreshBackground(SurveyModel.getInstance().getLastUpdate(key)) || forceRefresh) {
                    if (doGetList(mashupName, params)) {
                        updateIsRefresh(true);
                    }
                }
                break;

            // The question list is downloaded only when forceRefresh is set. If it is not set, or
            // the call cannot start, the description fragment's progress is hidden and false is
            // returned so the caller knows nothing is pending.
            case "ACTION_GET_SURVEY_QUESTION_LIST":
                this.showError = true;
                if (forceRefresh) {
                    if (callMashup(mashupName, params)) {
                        return true;
                    } else {
                        SurveyDescriptionFragment.hideProgress();
                        return false;
                    }
                } else {
                    SurveyDescriptionFragment.hideProgress();
                    return false;
                }

            case "ACTION_SYNC_QUESTIONS":
                // The activity is captured now because a later "surveyClosed" outcome pops its
                // back stack after the call returns. The empty force argument requests a normal
                // sync.
                activity = fragment.getActivity();
                syncQuestions(mashupName, ""); //no se fuerza la actualizacion
                break;

            case "ACTION_SEND_SURVEY":
                this.showError = true;
                // The summary's progress dialog is shown, and the activity captured, only if the
                // call actually started.
                if (callMashup(mashupName, params)) {
                    activity = fragment.getActivity();
                    SurveySummaryFragment.mProgressDialog.show();
                }
                break;

            case "ACTION_SEND_SURVEY_EXTERNAL":
                // The dialog is shown while the external send runs and dismissed if the call could
                // not start; both steps are skipped when no dialog was supplied.
                if (callMashup(mashupName, params)) {
                    if (mProgressDialog != null)
                        mProgressDialog.show();
                } else {
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                }
                break;
        }

        return wasCallMashup;
    }

    /**
     * Uploads unsynced answers together with the stored server timestamp and client clock values.
     * forceDownload is empty for a normal sync and "FORCE_UPLOAD" when the user chooses to push
     * local answers after an unsync alert. Offline it returns at once, with error display turned
     * off.
     */
    private void syncQuestions(String mashupName, String forceDownload) {
        this.showError = false;
        if (!isConnectedToInternet(context)) {
            return;
        }

        JSONArray questionsToSync = getQuestionsToSync();
        // Sends a sync when no change is pending, or when a change is pending but local answers
        // still need uploading. A change with nothing left to upload skips the sync and downloads
        // the new question list directly.
        if ((surveyChanged && questionsToSync.length() > 0) || !surveyChanged) {
            SharedPreferences sharedPref = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
            // The server timestamp of the last question state this client stored, so the server
            // can tell which of its changes the client has already seen.
            long timestampPrevious = SurveyQuestionModel.getInstance().getTimestamp(key);
            // Current client time in seconds, used below only to compute timestampRequest; the
            // previousClientTS request parameter takes the value stored by the last reply instead.
            long previousClientTS = System.currentTimeMillis() / 1000L;

            HashMap<String, Object> params = new HashMap<>();
            params.put("roleId", sharedPref.getString("profile", null));
            params.put("userNC", sharedPref.getString("userNC", null));
            params.put("userId", sharedPref.getString("userId", null));
            params.put("timestamp", timestampPrevious);
            params.put("clientSource", "MOBILE");
            JSONArray answers = getQuestionsToSync();
            // When nothing is pending, an empty JSON object is sent in place of the answers array.
            if (answers != null && answers.length() > 0) {
                params.put("answers", getQuestionsToSync());
            } else {
                params.put("answers", new JSONObject());
            }

            params.put("surveyId", survey.getSurveyId());
            params.put("subjectId", survey.getSubjectId());
            params.put("professorId", survey.getProfessorId());
            params.put("programCode", survey.getProgramCode());
            // Sends both the client time saved at the last reply and the current client time,
            // letting the server compare the two clocks.
            params.put("previousClientTS", SurveyQuestionModel.getInstance().getPreviousClientTS(key));
            params.put("actualClientTS", System.currentTimeMillis() / 1000L);
            params.put("force", forceDownload);
            // For example, a client time of 1,000,000 s and a stored offset of +30 give 1,000,030,
            // the request's time on the server clock.
            timestampRequest = previousClientTS + SurveyQuestionModel.getInstance().getDiffTimestamp(key);
            callMashup(mashupName, params);
        } else {
            // La encuesta cambio y no hay respuestas pendientes: se descarga de nuevo la lista de preguntas
            updateQuestionList();
        }
    }

    /**
     * After the base handling, undoes the state left by the failed action: the description
     * progress or summary dialog is closed, and list loads clear their in-progress flag so the
     * next trigger may call again. The foreground load also hides the spinner and stamps the
     * list's last update.
     */
    @Override
    public void mashupNetworkError(Object modelResponse) throws MelralorException {
        super.mashupNetworkError(modelResponse);
        if ("ACTION_GET_SURVEY_QUESTION_LIST" == action) {
            SurveyDescriptionFragment.hideProgress();
        } else if ("ACTION_GET_SURVEY_LIST" == action) {
            hideSwipeRefresh();
            SurveyModel.getInstance().setLastRefresh(key, false);
            SurveyModel.getInstance().setLastUpdate(key);
        } else if ("ACTION_SEND_SURVEY" == action) {
            SurveySummaryFragment.mProgressDialog.dismiss();
        } else if ("ACTION_GET_SURVEY_LIST_BACKGROUND" == action) {
            SurveyModel.getInstance().setLastRefresh(key, false);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void mashupFinishedWithError(Object modelResponse) throws MelralorException {
        // Background list loads and syncs skip the base error handling so the user sees no
        // message; the background load still clears its in-progress flag so a later trigger can
        // retry.
        if ("ACTION_GET_SURVEY_LIST_BACKGROUND" == action || "ACTION_SYNC_QUESTIONS" == action) {
            //if there is a error, no show message
            if ("ACTION_GET_SURVEY_LIST_BACKGROUND" == action) {
                SurveyModel.getInstance().setLastRefresh(key, false);
            }
        } else {
            // Other actions get the base error handling and then the same cleanup as for a network
            // error.
            super.mashupFinishedWithError(modelResponse);
            if ("ACTION_GET_SURVEY_QUESTION_LIST" == action) {
                SurveyDescriptionFragment.hideProgress();
            } else if ("ACTION_GET_SURVEY_LIST" == action) {
                hideSwipeRefresh();
                SurveyModel.getInstance().setLastRefresh(key, false);
                SurveyModel.getInstance().setLastUpdate(key);
            } else if ("ACTION_SEND_SURVEY" == action) {
                SurveySummaryFragment.mProgressDialog.dismiss();
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void mashupFinishedWithResponse(Object modelResponse) throws MelralorException {
        super.mashupFinishedWithResponse(modelResponse);

        JSONObject mUserProfile;

        if (response != null) {
            // An empty reply shows a toast and still enters the switch, where the missing wrapper
            // object throws and is handled by that case's catch.
            if (response.length() == 0) {
                showToast(getContext().getString(R.string.defaultError));
            }

            switch (action) {
                case "ACTION_GET_SURVEY_LIST": {
                    JSONArray list = null;
                    try {
                        mUserProfile = response.getJSONObject("surveyListClient");
                        // Starts as "ERR" so any status the code does not know falls into the
                        // default branch and shows the generic error.
                        String status = "ERR";
                        if (mUserProfile != null) {
                            if (mUserProfile.has("list")) {
                                list = mUserProfile.getJSONArray("list");
                            }
                            status = mUserProfile.getString("status");
                        }
                        switch (status) {
                            case "OK":
                                // Server texts for the pending-surveys alert are stored when
                                // present, with localized defaults for missing fields; commit
                                // writes them before the list is processed.
                                if (mUserProfile.has("hasSurveys")) {
                                    // Guarda los textos de la alerta de encuestas pendientes
                                    String defaultMsg = context.getString(R.string.survey_message_alert);
                                    String defaultYes = context.getString(R.string.ok);
                                    String defaultNo = context.getString(R.string.cancel);
                                    SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
                                    String alertMsg = JsonParser.getString(mUserProfile, "alertMsg", defaultMsg);
                                    String btnYes = JsonParser.getString(mUserProfile, "btnYes", defaultYes);
                                    String btnNo = JsonParser.getString(mUserProfile, "btnNo", defaultNo);
                                    editor.putString("alertMsg", alertMsg);
                                    editor.putString("btnYes", btnYes);
                                    editor.putString("btnNo", btnNo);
                                    editor.commit();
                                }
                                List<SurveyVO> surveyList = getListSurvey(list);
                                // The adapter is refilled only when the list fragment is visible
                                // and showing this same key; otherwise the new data is only
                                // stored.
                                if (SurveyListFragment.key != null && SurveyListFragment.isVisible && SurveyListFragment.key.equals(key)) {
                                    SurveyListFragment.mAdapter.clear();
                                    for (SurveyVO item : surveyList) {
                                        SurveyListFragment.mAdapter.add(item);
                                    }
                                    SurveyListFragment.mAdapter.notifyDataSetChanged();
                                }
                                // Storing and notifying happen whether or not any list is visible,
                                // so observers learn of the new list either way.
                                persistData(surveyList);
                                notifyUpdateCategories(key);
                                break;

                            case "NOK":
                                showToast(JsonParser.getString(mUserProfile, "message", getContext().getString(R.string.defaultError)));
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after every outcome, including a parse failure: the spinner stops, the
                    // in-progress flag is cleared, the model is saved and the last-update label is
                    // refreshed.
                    hideSwipeRefresh();
                    SurveyModel.getInstance().setLastRefresh(key, false);
                    SurveyModel.getInstance().persistData();
                    updateLastUpdate();
                }
                break;

                // Also reached after updateQuestionList has switched action, which is how change
                // and close flows finish.
                case "ACTION_GET_SURVEY_QUESTION_LIST": {
                    JSONArray list = null;
                    try {
                        mUserProfile = response.getJSONObject("questionClient");
                        String status = "ERR";
                        HashMap<String, Object> syncParameters = null;

                        if (mUserProfile != null) {
                            if (mUserProfile.has("list")) {
                                list = mUserProfile.getJSONArray("list");
                            }
                            status = mUserProfile.getString("status");
                            // The sync values are stored with the list. For example, a server
                            // timestamp of 5000 read while the client clock shows 4990 stores a
                            // diffTimestamp of 10, and surveyClosed is reset to false for the
                            // fresh list.
                            syncParameters = new HashMap<>();
                            syncParameters.put("startIndex", JsonParser.getString(mUserProfile, "startIndex", "0"));
                            syncParameters.put("timestamp", Long.parseLong(JsonParser.getString(mUserProfile, "timestamp", "0")));
                            syncParameters.put("diffTimestamp", getDiffTimestamp((Long) syncParameters.get("timestamp")));
                            syncParameters.put("previousClientTS", System.currentTimeMillis() / 1000L);
                            syncParameters.put("surveyClosed", false);
                        }

                        switch (status) {
                            case "OK":
                                List<SurveyQuestionVO> surveyList = getListFromJSONArray(list);
                                // The new list and its sync values replace the stored ones for
                                // this key before any screen is updated.
                                SurveyQuestionModel.getInstance().setQuestionList(key, surveyList, syncParameters);
                                SurveyQuestionModel.getInstance().persistData();
                                // This download followed a survey change: the change dialog is
                                // closed, and if the summary of this survey is showing,
                                // dependencies are recomputed and its visible questions reloaded.
                                if (surveyChanged) {
                                    surveyChanged = false;
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    //Si esta visible la fragment SurveySummaryFragment, actualizo las vistas
                                    if (SurveySummaryFragment.visible && SurveySummaryFragment.survey.equals(survey)) {
                                        updateDependency(SurveyQuestionModel.getInstance().getQuestionList(key));
                                        SurveySummaryFragment.questionsVisibles = SurveySummaryFragment.getQuestionList();
                                        SurveySummaryFragment.mAdapter.setItems(SurveySummaryFragment.questionsVisibles);
                                        SurveySummaryFragment.mAdapter.notifyDataSetChanged();
                                    }

                                } else if (surveyClosed) {
                                    surveyClosed = false;
                                    if (progressDialog != null && ((SurveyQuestionFragment.visible && SurveyQuestionFragment.survey.equals(survey)) || (SurveySummaryFragment.visible && SurveySummaryFragment.survey.equals(survey)))) {
                                        progressDialog.dismiss();
                                    }
                                    if (SurveySummaryFragment.mProgressDialog != null && SurveySummaryFragment.visible && SurveySummaryFragment.survey.equals(survey) && SurveySummaryFragment.mProgressDialog.isShowing()) {
                                        SurveySummaryFragment.mProgressDialog.dismiss();
                                    }
                                    SurveyListFragment.forceToRefresh = true;
                                    survey.setQuestionsSync(true);

                                    // The whole back stack is popped, root entry included, only
                                    // when this survey's question or summary screen is showing,
                                    // using the activity captured when the sync or send started.
                                    if ((SurveyQuestionFragment.visible && SurveyQuestionFragment.survey.equals(survey)) || (SurveySummaryFragment.visible && SurveySummaryFragment.survey.equals(survey))) {
                                        activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    }
                                } else {
                                    // On a plain first download, a survey already answered is
                                    // marked synced and opens its summary; any other status opens
                                    // the question screen.
                                    if (survey.getUserStatus().equals("answered")) {
                                        survey.setQuestionsSync(true);
                                        SurveyModel.getInstance().persistData();
                                        getSurveyDescriptionFragment().loadSummary();
                                    } else {
                                        getSurveyDescriptionFragment().loadQuestion();
                                    }
                                }
                                break;

                            case "NOK":
                                showToast(JsonParser.getString(mUserProfile, "message", getContext().getString(R.string.defaultError)));
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        showToast(getContext().getString(R.string.defaultError));
                        e.printStackTrace();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                    // The description fragment's progress is hidden whatever the status or parse
                    // outcome.
                    SurveyDescriptionFragment.hideProgress();
                }
                break;

                case "ACTION_SYNC_QUESTIONS": {
                    try {
                        mUserProfile = response.getJSONObject("syncClient");
                        String status = "ERR";
                        if (mUserProfile != null) {
                            status = mUserProfile.getString("status");
                        }
                        List<SurveyQuestionVO> list = SurveyQuestionModel.getInstance().getQuestionList(key);
                        switch (status) {
                            // The server accepted the upload: questions sent by this request are
                            // marked synced, and a pending change then triggers the list download.
                            case "upToDate":
                                setDiffAndActualTS(key, mUserProfile);
                                updateSyncToQuestions(list);
                                if (surveyChanged) {
                                    updateQuestionList();
                                }
                                break;
                            // An "OK" status leaves local data and flags as they are.
                            case "OK":
                                break;
                            case "NOK":
                                showToast(JsonParser.getString(mUserProfile, "message", getContext().getString(R.string.defaultError)));
                                break;
                            // The server holds newer answers. A pending change is resolved by
                            // downloading again instead; otherwise answers are merged,
                            // dependencies recomputed and the screen on display updated.
                            case "syncToClient":
                                setDiffAndActualTS(key, mUserProfile);
                                if (surveyChanged) {
                                    updateQuestionList();
                                    break;
                                }
                                syncToClient(mUserProfile, list);
                                updateDependency(SurveyQuestionModel.getInstance().getQuestionList(key));
                                // The question at the question fragment's current position is
                                // fetched after the merge, so its hidden flag reflects the new
                                // dependencies.
                                SurveyQuestionVO questionCurrent = SurveyQuestionModel.getInstance().getQuestion(key, SurveyQuestionFragment.position);
                                //Si esta visible actualizo las fragments o muestro los dialogs.
                                if (SurveySummaryFragment.visible && SurveySummaryFragment.survey.equals(survey)) {
                                    SurveySummaryFragment.questionsVisibles = SurveySummaryFragment.getQuestionList();
                                    SurveySummaryFragment.mAdapter.setItems(SurveySummaryFragment.questionsVisibles);
                                    SurveySummaryFragment.mAdapter.notifyDataSetChanged();
                                    SurveySummaryFragment.updateTextPercentage();
                                } else if (questionCurrent != null && questionCurrent.getHidden().equals("true") && SurveyQuestionFragment.visible && SurveyQuestionFragment.survey.equals(survey)) {
                                    AlertDialog.Builder alertHidden = new AlertDialog.Builder(getContext());
                                    alertHidden.setCancelable(false);
                                    alertHidden.setMessage(getContext().getString(R.string.survey_dependency_change));
                                    alertHidden.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Moves past the hidden question, re-checks the
                                            // dependency for the new position and loads it.
                                            SurveyQuestionFragment.position++;
                                            SurveyQuestionFragment.instance.validateDependency(questionCurrent, SurveyQuestionFragment.position);
                                            SurveyQuestionFragment.instance.loadQuestion();
                                        }
                                    });
                                    alertHidden.show();
                                }
                                break;
                            // Questions this request uploaded are marked synced, a blocking dialog
                            // appears if this survey is on screen (created only if none exists
                            // yet), and the sync runs again with surveyChanged set, so it uploads
                            // what is still pending or downloads the new list.
                            case "surveyChanged":
                                setDiffAndActualTS(key, mUserProfile);
                                updateSyncToQuestions(list);
                                if ((SurveyQuestionFragment.visible && SurveyQuestionFragment.survey.equals(survey)) || (SurveySummaryFragment.visible && SurveySummaryFragment.survey.equals(survey))) {
                                    if (progressDialog == null) {
                                        progressDialog = new ProgressDialog(getContext());
                                        progressDialog.setMessage(getContext().getString(R.string.survey_change_message));
                                        progressDialog.setIndeterminate(true);
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                    }
                                }
                                surveyChanged = true;
                                syncQuestions("surveySyncQuestionsClient", "");
                                break;

                            case "surveyClosed":
                                setDiffAndActualTS(key, mUserProfile);
                                // Handled once per key: the closed flag is saved to the model
                                // before the download, so later "surveyClosed" replies for the
                                // same key do nothing.
                                if (!SurveyQuestionModel.getInstance().isSurveyClosed(key)) {
                                    //Mostrar el dialog que indique que la encuesta se cerro y forzar la descarga
                                    if ((SurveyQuestionFragment.visible && SurveyQuestionFragment.survey.equals(survey)) || (SurveySummaryFragment.visible && SurveySummaryFragment.survey.equals(survey))) {
                                        if (mUserProfile.has("message")) {
                                            showToast(JsonParser.getString(mUserProfile, "message", ""));
                                        }
                                        // The dialog is reused when it exists and its message is
                                        // reset each time, so it shows the updating text even
                                        // after a change flow.
                                        if (progressDialog == null) {
                                            progressDialog = new ProgressDialog(getContext());
                                        }
                                        progressDialog.setMessage(getContext().getString(R.string.survey_updating_survey));
                                        progressDialog.setIndeterminate(true);
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                    }
                                    surveyClosed = true;
                                    SurveyQuestionModel.getInstance().setSurveyClosed(key, true);
                                    SurveyQuestionModel.getInstance().persistData();
                                    updateQuestionList();
                                }
                                break;

                            // The user chooses which side wins. Force download treats it as a
                            // survey change and fetches the server list; force upload repeats the
                            // sync with "FORCE_UPLOAD". The dialog is shown only when this
                            // survey's question or summary screen is visible, so elsewhere nothing
                            // happens.
                            case "surveyUnsync":
                                String msg = JsonParser.getString(mUserProfile, "message", getContext().getString(R.string.survey_survey_unsync));
                                AlertDialog.Builder itemDialog = new AlertDialog.Builder(getContext());
                                itemDialog.setCancelable(false);
                                itemDialog.setMessage(msg);
                                itemDialog.setNegativeButton(getContext().getString(R.string.survey_force_download), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (progressDialog == null) {
                                            progressDialog = new ProgressDialog(getContext());
                                        }
                                        progressDialog.setMessage(getContext().getString(R.string.survey_change_message));
                                        progressDialog.setIndeterminate(true);
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                        surveyChanged = true;
                                        updateQuestionList();
                                    }
                                });
                                itemDialog.setPositiveButton(getContext().getString(R.string.survey_force_upload), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        syncQuestions("surveySyncQuestionsClient", "FORCE_UPLOAD");
                                    }
                                });
                                if ((SurveyQuestionFragment.visible && SurveyQuestionFragment.survey.equals(survey)) || (SurveySummaryFragment.visible && SurveySummaryFragment.survey.equals(survey))) {
                                    itemDialog.show();
                                }
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        showToast(getContext().getString(R.string.defaultError));
                        e.printStackTrace();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }
                break;

                // A background reload stores and announces the new list and updates the dashboard
                // count if shown; statuses other than "OK" are ignored without a message.
                case "ACTION_GET_SURVEY_LIST_BACKGROUND": {
                    JSONArray list = null;
                    try {
                        mUserProfile = response.getJSONObject("surveyListClient");
                        String status = "ERR";
                        if (mUserProfile != null) {
                            if (mUserProfile.has("list")) {
                                list = mUserProfile.getJSONArray("list");
                            }
                            status = mUserProfile.getString("status");
                        }
                        switch (status) {
                            case "OK":
                                persistData(getListSurvey(list));
                                notifyUpdateCategories(key);
                                if (DashboardStudentFragment.isVisible) {
                                    DashboardStudentFragment.updateSurveyCount();
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // As in the foreground load, the in-progress flag is cleared, the model saved
                    // and the label refreshed after every outcome.
                    SurveyModel.getInstance().setLastRefresh(key, false);
                    SurveyModel.getInstance().persistData();
                    updateLastUpdate();
                }
                break;

                case "ACTION_SEND_SURVEY": {
                    String status = "ERR";
                    try {
                        mUserProfile = response.getJSONObject("sendSurveyClient");
                        if (mUserProfile != null) {
                            status = mUserProfile.getString("status");
                        }

                        // One dialog builder serves the status branches below; its default OK
                        // button has no action.
                        AlertDialog.Builder itemDialog = new AlertDialog.Builder(getContext());
                        itemDialog.setCancelable(false);
                        itemDialog.setPositiveButton(getContext().getString(R.string.ok), null);
                        switch (status) {
                            case "OK":
                                // On success, if the summary is showing, its dialog is hidden and
                                // one back-stack entry is popped to leave the summary.
                                if (SurveySummaryFragment.visible) {
                                    if (SurveySummaryFragment.mProgressDialog != null) {
                                        SurveySummaryFragment.mProgressDialog.hide();
                                    }
                                    if (SurveySummaryFragment.mFragmentManager != null) {
                                        SurveySummaryFragment.mFragmentManager.popBackStack();
                                    }
                                }
                                break;
                            // The server already has these answers. The list is flagged for
                            // refresh, and the stack is popped up to and including the
                            // "SURVEY_DESCRIPTION" entry if the summary is showing; otherwise
                            // surveySent is recorded on the summary fragment instead.
                            case "upToDate":
                                SurveySummaryFragment.mProgressDialog.dismiss();
                                SurveyListFragment.forceToRefresh = true;
                                if (SurveySummaryFragment.visible) {
                                    fragment.getActivity().getSupportFragmentManager().popBackStackImmediate("SURVEY_DESCRIPTION", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                } else {
                                    SurveySummaryFragment.surveySent = true;
                                }
                                break;
                            // Newer server answers are merged into the summary and the user is
                            // told by dialog; the survey itself is not sent in this case.
                            case "syncToClient":
                                syncToClient(mUserProfile, SurveyQuestionModel.getInstance().getQuestionList(key));
                                updateDependency(SurveyQuestionModel.getInstance().getQuestionList(key));
                                SurveySummaryFragment.questionsVisibles = SurveySummaryFragment.getQuestionList();
                                SurveySummaryFragment.mAdapter.setItems(SurveySummaryFragment.questionsVisibles);
                                SurveySummaryFragment.mAdapter.notifyDataSetChanged();
                                SurveySummaryFragment.mProgressDialog.dismiss();
                                itemDialog.setMessage(getContext().getString(R.string.survey_send_sync_to_client));
                                itemDialog.show();
                                break;
                            case "surveyChanged":
                                SurveySummaryFragment.mProgressDialog.dismiss();
                                itemDialog.setMessage(getContext().getString(R.string.survey_send_survey_change));
                                // Replaces the builder's default button so that confirming starts
                                // the download with surveyChanged set, finishing in the
                                // question-list branch.
                                itemDialog.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (progressDialog == null) {
                                            progressDialog = new ProgressDialog(getContext());
                                            progressDialog.setMessage(getContext().getString(R.string.survey_change_message));
                                            progressDialog.setIndeterminate(true);
                                            progressDialog.setCancelable(false);
                                            progressDialog.show();
                                        }
                                        surveyChanged = true;
                                        updateQuestionList();
                                    }
                                });
                                itemDialog.show();
                                break;
                            case "surveyClosed":
                                SurveySummaryFragment.mProgressDialog.dismiss();
                                // Handled once per key as in the sync case: the model's closed
                                // flag is saved before downloading, so a repeated reply only
                                // closes the summary dialog.
                                if (!SurveyQuestionModel.getInstance().isSurveyClosed(key)) {
                                    if (mUserProfile.has("message")) {
                                        showToast(JsonParser.getString(mUserProfile, "message", ""));
                                    }
                                    surveyClosed = true;
                                    if (progressDialog == null) {
                                        progressDialog = new ProgressDialog(getContext());
                                        progressDialog.setMessage(getContext().getString(R.string.survey_updating_survey));
                                        progressDialog.setIndeterminate(true);
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                    }
                                    SurveyQuestionModel.getInstance().setSurveyClosed(key, true);
                                    SurveyQuestionModel.getInstance().persistData();
                                    updateQuestionList();
                                }
                                break;
                            // Same choice as the sync case, except the dialog is shown without
                            // checking which screen is visible.
                            case "surveyUnsync":
                                SurveySummaryFragment.mProgressDialog.dismiss();
                                String msg = JsonParser.getString(mUserProfile, "message", getContext().getString(R.string.survey_survey_unsync));
                                AlertDialog.Builder unsyncDialog = new AlertDialog.Builder(getContext());
                                unsyncDialog.setCancelable(false);
                                unsyncDialog.setMessage(msg);
                                unsyncDialog.setNegativeButton(getContext().getString(R.string.survey_force_download), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (progressDialog == null) {
                                            progressDialog = new ProgressDialog(getContext());
                                        }
                                        progressDialog.setMessage(getContext().getString(R.string.survey_change_message));
                                        progressDialog.setIndeterminate(true);
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                        surveyChanged = true;
                                        updateQuestionList();
                                    }
                                });
                                unsyncDialog.setPositiveButton(getContext().getString(R.string.survey_force_upload), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        syncQuestions("surveySyncQuestionsClient", "FORCE_UPLOAD");
                                    }
                                });
                                unsyncDialog.show();
                                break;
                            case "NOK":
                                SurveySummaryFragment.mProgressDialog.dismiss();
                                showToast(JsonParser.getString(mUserProfile, "message", getContext().getString(R.string.defaultError)));
                                break;

                            default:
                                SurveySummaryFragment.mProgressDialog.dismiss();
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        showToast(getContext().getString(R.string.defaultError));
                        e.printStackTrace();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (SurveySummaryFragment.mProgressDialog != null) {
                            SurveySummaryFragment.mProgressDialog.dismiss();
                        }
                    }
                }
                break;

                case "ACTION_SEND_SURVEY_EXTERNAL": {
                    String status = "ERR";
                    try {
                        mUserProfile = response.getJSONObject("sendSurveyClient");
                        if (mUserProfile != null) {
                            status = mUserProfile.getString("status");
                        }

                        // The external dialog is dismissed before looking at the status, so every
                        // parsed status closes it.
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }

                        switch (status) {
                            case "OK":
                                // On success the web view's activity is finished if it is still
                                // visible, and the description fragment records that the survey
                                // was sent.
                                if (SurveyWebView.isVisible) {
                                    ((Activity) getContext()).finish();
                                }
                                SurveyDescriptionFragment.surveySent = true;
                                break;
                            case "NOK":
                                showToast(JsonParser.getString(mUserProfile, "message", getContext().getString(R.string.defaultError)));
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        showToast(getContext().getString(R.string.defaultError));
                        e.printStackTrace();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }
                break;
            }
        } else {
            // A null response only stops the list spinner; no other state is touched.
            hideSwipeRefresh();
        }
    }

    /**
     * Recomputes each dependent question's hidden flag from its parent. A child whose dependsOn is
     * the text "null" is skipped; otherwise the parent is found at position indexParent, which
     * must parse as an int within the list, and used only if its id equals dependsOn. The child is
     * shown when at least one parent option named dependsValue is selected ("=") or unselected
     * ("!="), and the parent is visible. The result is saved at the end.
     */
    public void updateDependency(List<SurveyQuestionVO> list) {
        for (int i = 0; i < list.size(); i++) {
            SurveyQuestionVO questionChild = list.get(i);

            if (!questionChild.getDependsOn().equals("null")) {
                String dependsOn = questionChild.getDependsOn();
                String dependsComparator = questionChild.getDependsComparator();
                String dependsValue = questionChild.getDependsValue();

                //Se verifica que la pregunta padre sea de la que depende la pregunta hija
                SurveyQuestionVO questionParent = list.get(Integer.parseInt(questionChild.getIndexParent()));
                if (questionParent.getId().equals(dependsOn)) {
                    // For example, a parent with option "A" selected and a child requiring "=" "A"
                    // gives a count of 1; any comparator other than "=" or "!=" leaves it at 0,
                    // which hides the child.
                    int conditionMet = 0; //Cuenta las opciones que cumplen la condicion de dependencia
                    for (SurveyOptionVO optionChild : questionParent.getOptions()) {
                        if (dependsComparator.equals("=")) {
                            if (optionChild.getOptionName().equals(dependsValue) && optionChild.isOptionSelected()) {
                                conditionMet++;
                            }
                        } else if (dependsComparator.equals("!=")) {
                            if (optionChild.getOptionName().equals(dependsValue) && !optionChild.isOptionSelected()) {
                                conditionMet++;
                            }
                        }
                    }
                    if (conditionMet > 0 && questionParent.getHidden().equals("false")) {
                        questionChild.setHidden("false");
                        // A shown child is hidden again when its parent is mandatory ("1") and the
                        // parent's answer is blank, so it waits until the parent is answered.
                        if (questionParent.getMandatory().equals("1")) {
                            if (questionParent.getAnswer().trim().length() == 0) {
                                questionChild.setHidden("true");
                            }
                        }
                    } else {
                        questionChild.setHidden("true");
                    }
                }
            }
        }
        SurveyQuestionModel.getInstance().persistData();
    }

    /**
     * A pending change downloads the list again instead of merging. Otherwise each server answer
     * is applied to the local question with the same id only if the server timestamp is newer: a
     * local 100 against a server 120 takes the server answer and marks it synced, while a server
     * 90 keeps the local answer. Without an "answers" object nothing changes and nothing is saved.
     */
    private void syncToClient(JSONObject mUserProfile, List<SurveyQuestionVO> list) throws JSONException {
        if (surveyChanged) {
            updateQuestionList();
        } else {
            JSONObject answers;
            if (mUserProfile.has("answers")) {
                answers = mUserProfile.getJSONObject("answers");
                Iterator<String> iterator = answers.keys();
                while (iterator.hasNext()) {
                    String questionId = iterator.next();
                    String answer = JsonParser.getString(answers.getJSONObject(questionId), "answer", "");
                    long timestampQuestion = Long.parseLong(JsonParser.getString(answers.getJSONObject(questionId), "timestamp", "0"));
                    for (SurveyQuestionVO modelQuestion : list) {
                        if (modelQuestion.getId().equals(questionId)) {
                            if (modelQuestion.getTimestamp() < timestampQuestion) {
                                modelQuestion.setTimestamp(timestampQuestion);
                                modelQuestion.setAnswer(answer);
                                modelQuestion.setSync(true);
                                // The text "null" is stored as an empty answer, while option
                                // selection below is matched against the raw answer.
                                if (answer.equals("null")) {
                                    modelQuestion.setAnswer("");
                                }
                                updateQuestionOptions(modelQuestion, answer);
                                break;
                            }
                        }
                    }
                }
                // After merging, locally sent questions are reconciled with the request time and
                // the list is saved.
                updateSyncToQuestions(list);
                SurveyQuestionModel.getInstance().persistData();
            }
        }
    }

    /**
     * Downloads the question list directly through callMashup, so the forceRefresh check in
     * executeTask does not apply. The request carries the survey ids and the stored sequence.
     */
    private void updateQuestionList() {
        // The reply is a question list, so it is handled as one.
        action = "ACTION_GET_SURVEY_QUESTION_LIST";
        HashMap<String, Object> params = new HashMap<>();
        SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        params.put("roleId", sharedPref.getString("profile", null));
        params.put("userNC", sharedPref.getString("userNC", null));
        params.put("surveyId", survey.getSurveyId());
        params.put("subjectId", survey.getSubjectId());
        params.put("professorId", survey.getProfessorId());
        params.put("programCode", survey.getProgramCode());
        params.put("sequence", surveyQuestions);
        callMashup("surveyQuestionGetListClient", params);
    }

    /**
     * Marks unsynced questions as synced by two rules. With timestampRequest 1000 and a stored
     * list timestamp of 900: a question at 950 is older than the request and becomes synced; a
     * question at 1200 is newer than the list and becomes synced with its timestamp set back to
     * 900. Already synced questions are left alone.
     */
    private void updateSyncToQuestions(List<SurveyQuestionVO> list) {
        long timestampQuestionList = SurveyQuestionModel.getInstance().getTimestamp(key);
        for (SurveyQuestionVO modelQuestion : list) {
            if (modelQuestion.getTimestamp() < timestampRequest && !modelQuestion.getSync()) {
                modelQuestion.setSync(true);
            } else if (modelQuestion.getTimestamp() > timestampQuestionList && !modelQuestion.getSync()) {
                modelQuestion.setSync(true);
                modelQuestion.setTimestamp(timestampQuestionList);
            }
        }
        SurveyQuestionModel.getInstance().persistData();
    }

    /**
     * Runs only when the reply carries "timestampLastUpdate". It stores the server time, the
     * current client time as previousClientTS and their difference; a server 5000 against a client
     * 4980 stores an offset of 20.
     */
    private void setDiffAndActualTS(String id, JSONObject response) {
        if (response.has("timestampLastUpdate")) {
            long valueDefault = System.currentTimeMillis() / 1000L;
            long timestampServer = Long.parseLong(JsonParser.getString(response, "timestampLastUpdate", Long.toString(valueDefault)));
            SurveyQuestionModel.getInstance().updateTimestamp(id, timestampServer);
            SurveyQuestionModel.getInstance().setPreviousClientTS(id, valueDefault);
            SurveyQuestionModel.getInstance().setDiffTimestamp(id, getDiffTimestamp(timestampServer));
            SurveyQuestionModel.getInstance().persistData();
        }
    }

    /**
     * Offset in seconds between the two clocks; a positive value means the server is ahead of the
     * client.
     */
    private long getDiffTimestamp(long timestampServer) {
        return timestampServer - (System.currentTimeMillis() / 1000L);
    }

    /**
     * Builds the upload payload from questions whose sync flag is false. An empty answer is sent
     * as the sentinel "MelralorNull", which getListFromJSONArray turns back into "". A question
     * whose entry cannot be built is logged and left out of the payload, and it stays unsynced.
     */
    private JSONArray getQuestionsToSync() {
        List<SurveyQuestionVO> list = SurveyQuestionModel.getInstance().getQuestionList(key);
        JSONArray array = new JSONArray();
        JSONObject item;
        for (SurveyQuestionVO modelQuestion : list) {
            // Only questions still flagged unsynced are sent, so questions merged from the server
            // or marked by updateSyncToQuestions are not uploaded again.
            if (!modelQuestion.getSync()) {
                item = new JSONObject();//Generate JsonObject for each question
                try {
                    item.put("id", modelQuestion.getId());
                    item.put("timestamp", modelQuestion.getTimestamp());
                    item.put("hidden", modelQuestion.getHidden());
                    if (modelQuestion.getAnswer().length() == 0) {
                        item.put("answer", "MelralorNull");
                    } else {
                        item.put("answer", modelQuestion.getAnswer());
                    }
                    array.put(item);
                } catch (JSONException e) {
                    Log.e("Survey", "Cannot build the JSONObject for survey, id : " + modelQuestion.getId());
                }
            }
        }
        return array;
    }

    //Este metodo actualiza el estado de la seleccion de las opciones de una pregunta.
    private void updateQuestionOptions(SurveyQuestionVO question, String answer) {
        // Only choice questions carry options. The answer is split on "|", so "Red|Blue" selects
        // the options named Red and Blue and clears all others; other question types are
        // untouched.
        if (question.getQtype().equals("singlechoice") || question.getQtype().equals("multichoice")) {
            String options[] = answer.split("\\|");
            for (SurveyOptionVO option : question.getOptions()) {
                option.setOptionSelected(false);
                for (String itemOption : options) {
                    if (option.getOptionName().equals(itemOption)) {
                        option.setOptionSelected(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Updates the last-update label only when the list fragment is visible, shows this key and
     * still has its activity.
     */
    private void updateLastUpdate() {
        if (SurveyListFragment.key != null && SurveyListFragment.activity != null && SurveyListFragment.key.equals(key) && SurveyListFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(SurveyModel.getInstance().getLastUpdate(key), SurveyListFragment.activity);
        }
    }

    /**
     * Replaces the stored list for this key and saves the model.
     */
    private void persistData(List<SurveyVO> list) {
        SurveyModel.getInstance().setSurveyList(key, list);
        SurveyModel.getInstance().persistData();
    }

    /**
     * Builds one survey per entry, reading every field with an empty default. The close date
     * becomes the date, followed by a space and the time when present, or "-" when it cannot be
     * parsed. Surveys whose statusDisplay is "COMPLETED" are dropped, and the empty-list view
     * follows the count that remains.
     */
    private List<SurveyVO> getListSurvey(JSONArray list) {
        List<SurveyVO> surveyList = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                SurveyVO item = new SurveyVO();
                JSONObject jsonObject = null;
                try {
                    jsonObject = list.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                item.setUserStatus(JsonParser.getString(jsonObject, "userStatus", ""));
                item.setSurveyName(JsonParser.getString(jsonObject, "name", ""));
                DateTime dateTime = DateFormatter.format(JsonParser.getString(jsonObject, "closeOn", ""));
                if (dateTime != null) {
                    StringBuilder date = new StringBuilder();
                    if (dateTime.getDate() != null) {
                        date.append(dateTime.getDate());
                    }
                    if (dateTime.getTime() != null) {
                        date.append(" ");
                        date.append(dateTime.getTime());
                    }
                    item.setValidatyDate(date.toString());
                } else {
                    item.setValidatyDate("-");
                }
                item.setSurveyId(JsonParser.getString(jsonObject, "id", ""));
                item.setSurveyQuestion(JsonParser.getString(jsonObject, "questions", ""));
                item.setSurveyDescription(JsonParser.getString(jsonObject, "description", ""));
                item.setUrl(JsonParser.getString(jsonObject, "url", ""));
                item.setSubjectName(JsonParser.getString(jsonObject, "subjectName", ""));
                item.setProfessorName(JsonParser.getString(jsonObject, "professorName", ""));
                item.setProgramName(JsonParser.getString(jsonObject, "programName", ""));
                item.setSubjectId(JsonParser.getString(jsonObject, "subjectId", ""));
                item.setProfessorId(JsonParser.getString(jsonObject, "professorId", ""));
                item.setProgramCode(JsonParser.getString(jsonObject, "programCode", ""));
                item.setStatusDisplay(JsonParser.getString(jsonObject, "statusDisplay", ""));
                item.setSubjectType(JsonParser.getString(jsonObject, "subjectType", ""));
                item.setExternalLink(JsonParser.getString(jsonObject, "externalLink", ""));
                item.setProgress_bar(JsonParser.getString(jsonObject, "progress_bar", ""));
                item.setReomove_prev_btn(JsonParser.getString(jsonObject, "reomove_prev_btn", ""));
                item.setObligatory(JsonParser.getString(jsonObject, "obligatory", ""));

                // The cached survey with the same four ids keeps its questionsSync flag, so a list
                // refresh does not lose it.
                SurveyVO surveyAux = SurveyModel.getInstance().getSurvey(key, item.getSurveyId(), item.getSubjectId(), item.getProfessorId(), item.getProgramCode());
                if (surveyAux != null) {
                    item.setQuestionsSync(surveyAux.isQuestionsSync());
                }
                if (!item.getStatusDisplay().equals("COMPLETED")) {
                    surveyList.add(item);
                }
            }
        }
        updateVisibilityList(surveyList.size());
        return surveyList;
    }

    /**
     * Returns null when the reply has no list, otherwise one question per entry. "answered"
     * arrives as a JSON array inside a string, and its first object becomes a map. "MelralorNull"
     * in the answer or statement display is turned back into an empty string, and questionOptions
     * are split on "|" or left null when absent.
     */
    private List<SurveyQuestionVO> getListFromJSONArray(JSONArray list) {
        List<SurveyQuestionVO> surveyQuestionList = null;
        if (list != null) {
            surveyQuestionList = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                ArrayList<SurveyOptionVO> listOption = new ArrayList<>();
                SurveyQuestionVO item = new SurveyQuestionVO();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject = list.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HashMap<String, Object> mapAnswered = null;
                try {
                    JSONArray answered = new JSONArray(JsonParser.getString(jsonObject, "answered", ""));
                    if (answered.length() > 0) {
                        mapAnswered = JSONObjetcToMap(answered.getJSONObject(0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                item.setAnswered(mapAnswered);
                String answerPrev = JsonParser.getString(jsonObject, "answer", "");
                if (answerPrev.equals("MelralorNull")) {
                    item.setAnswer("");
                } else {
                    item.setAnswer(answerPrev);
                }
                String questionOptionPrev = JsonParser.getString(jsonObject, "questionOptions", null);
                if (questionOptionPrev != null) {
                    item.setQuestionOptions(questionOptionPrev.split("\\|"));
                } else {
                    item.setQuestionOptions(null);
                }
                String questionStatementDisplayPrev = JsonParser.getString(jsonObject, "questionStatementDisplay", "");
                if (questionStatementDisplayPrev.equals("MelralorNull")) {
                    item.setQuestionStatementDisplay("");
                } else {
                    item.setQuestionStatementDisplay(questionStatementDisplayPrev);
                }
                item.setCategory(JsonParser.getString(jsonObject, "category", null));
                item.setDependsComparator(JsonParser.getString(jsonObject, "dependsComparator", ""));
                item.setDependsOn(JsonParser.getString(jsonObject, "dependsOn", ""));
                item.setDependsValue(JsonParser.getString(jsonObject, "dependsValue", ""));
                item.setHasDependency(JsonParser.getString(jsonObject, "hasDependency", ""));
                item.setHidden(JsonParser.getString(jsonObject, "hidden", ""));
                item.setId(JsonParser.getString(jsonObject, "id", ""));
                item.setIndexParent(JsonParser.getString(jsonObject, "indexParent", ""));
                item.setMandatory(JsonParser.getString(jsonObject, "mandatory", ""));
                item.setQtype(JsonParser.getString(jsonObject, "qtype", ""));
                item.setQuestionId(JsonParser.getString(jsonObject, "questionId", ""));
                item.setQuestionStatement(JsonParser.getString(jsonObject, "questionStatement", ""));
                item.setSurveyId(JsonParser.getString(jsonObject, "surveyId", ""));
                // Questions default to synced, so a downloaded list has nothing to upload until
                // the user edits an answer.
                item.setSync(JsonParser.getBoolean(jsonObject, "sync", true));
                item.setTimestamp(Long.parseLong(JsonParser.getString(jsonObject, "timestamp", "0")));
                item.setOrder(Integer.parseInt(JsonParser.getString(jsonObject, "order", "0")));
                try {
                    JSONArray optionNameList = JsonParser.getJSONArray(jsonObject.toString(), "options");
                    for (int k = 0; k < optionNameList.length(); k++) {
                        SurveyOptionVO option = new SurveyOptionVO();
                        JSONObject jsonOption = optionNameList.getJSONObject(k);
                        option.setOptionName(jsonOption.getString("optionName"));
                        option.setType(item.getQtype());
                        option.setOptionSelected(false);
                        // optionSelected is compared as the string "true". A parse error stops
                        // reading further options of that question but keeps those already read.
                        if (jsonOption.getString("optionSelected").equals("true")) {
                            option.setOptionSelected(true);
                        }
                        listOption.add(option);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                item.setOptions(listOption);
                surveyQuestionList.add(item);
            }
        }
        return surveyQuestionList;
    }

    /**
     * Copies each key as a string value, except "answer", which is split on "|" into a String
     * array; for example "A|B" becomes ["A", "B"]. A key whose value cannot be read as a string is
     * skipped.
     */
    private HashMap<String, Object> JSONObjetcToMap(JSONObject jsonObject) {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> it = jsonObject.keys();
        while (it.hasNext()) {
            String key = it.next();
            try {
                String answer = jsonObject.getString(key);
                if (key.equals("answer")) {
                    map.put(key, answer.split("\\|"));
                } else {
                    map.put(key, answer);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * This flag is what executeTask's foreground branch checks to avoid starting a second load.
     */
    private void updateIsRefresh(boolean refresh) {
        SurveyModel.getInstance().setLastRefresh(key, refresh);
    }

    private boolean doGetList(String mashupName, HashMap<String, Object> params) {
        return callMashup(mashupName, params);
    }

    private void hideSwipeRefresh() {
        // Only the foreground list action touches the spinner, so calls made while other actions
        // are stored do nothing.
        if ("ACTION_GET_SURVEY_LIST" == action && SurveyListFragment.mSwipeRefreshLayout != null) {
            SurveyListFragment.mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void showSwipeRefresh() {
        if ("ACTION_GET_SURVEY_LIST" == action && SurveyListFragment.mSwipeRefreshLayout != null) {
            SurveyListFragment.mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * Shows or hides the empty-list view only when the list fragment is visible and shows this
     * key.
     */
    private void updateVisibilityList(int size) {
        if (SurveyListFragment.key != null && SurveyListFragment.mEmptyList != null && SurveyListFragment.key.equals(key) && SurveyListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(SurveyListFragment.mEmptyList, size);
        }
    }

    /**
     * Must be set before sync or send, which read its activity.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Must be true for executeTask to download the question list at all.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public SurveyDescriptionFragment getSurveyDescriptionFragment() {
        return surveyDescriptionFragment;
    }

    public void setSurveyDescriptionFragment(SurveyDescriptionFragment surveyDescriptionFragment) {
        this.surveyDescriptionFragment = surveyDescriptionFragment;
    }

    public void setSurveyQuestions(String surveyQuestions) {
        this.surveyQuestions = surveyQuestions;
    }

    public void setSurvey(SurveyVO survey) {
        this.survey = survey;
    }

    /**
     * Compares milliseconds against 120000, a strict limit: exactly 120 seconds since the last
     * update still returns false, and 121 seconds returns true.
     */
    protected boolean isTimeToRefreshBackground(Date lastUpdate) {
        long diff = new Date().getTime() - lastUpdate.getTime();
        return diff > 120000L; // 2 minutos
    }

    /**
     * Needed only for the external send; without it that flow runs with no progress dialog.
     */
    public void setmProgressDialog(ProgressDialog mProgressDialog) {
        this.mProgressDialog = mProgressDialog;
    }
}
