/*
 * Shows one survey's HTML description with a begin button and routes onward to the question
 * screen, the summary, or an external web page. With no external link, a click shows a shared
 * progress dialog and starts a SurveyTask for the question list. The task is given this fragment,
 * the survey and a key built from survey, subject, professor and program code. loadQuestion and
 * loadSummary then read the list that SurveyQuestionModel holds for that key. Static fields carry
 * state across instances: isVisible and loadSummary defer a summary request made while paused to
 * onResume, and surveySent makes onResume clear the back stack.
 */
package com.melralor.au.torrens.survey;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.survey.model.SurveyQuestionModel;
import com.melralor.au.torrens.survey.model.SurveyQuestionVO;
import com.melralor.au.torrens.survey.model.SurveyVO;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SurveyDescriptionFragment extends FragmentMelralor {

    public Context context;
    public FragmentManager fm;
    private SurveyActivity activity;
    public SurveyVO survey;
    /**
     * Static; true from view creation or resume until pause, and checked by loadSummary.
     */
    public static boolean isVisible;
    /**
     * Static, so it holds the key of the survey whose view was created last.
     */
    private static String key;

    /**
     * Set when a summary is requested while not visible; onResume clears it and shows the summary.
     */
    public static boolean loadSummary;
    /**
     * When true at resume, it is reset and the whole back stack is popped.
     */
    public static boolean surveySent;

    private static final String SCREEN_NAME_GENERAL = "SURVEY DESCRIPTION";
    private static final String SCREEN_NAME_PROFESSOR = "SURVEY PROFESSOR DESCRIPTION";

    WebView surveyDescription;
    private SurveyConstants.TYPE type;

    /**
     * Static and rebuilt in every onCreateView, so showProgress and hideProgress act on the latest
     * dialog and fail with NullPointerException before any view exists.
     */
    public static ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((SurveyActivity) getActivity()).setTitle(getString(R.string.social_list_title));
        // No default here: a missing type casts to null, which is not SURVEY_GENERAL, so the
        // professor screen name is chosen.
        type = (SurveyConstants.TYPE) getArguments().get("com.melralor.type");
        if(SurveyConstants.TYPE.SURVEY_GENERAL.equals(type)){
            screenName = SCREEN_NAME_GENERAL;
        }else{
            screenName = SCREEN_NAME_PROFESSOR;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.survey_description_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        isVisible = true;
        activity = (SurveyActivity) getActivity();

        activity.setTitle(getString(R.string.survey_title_description));
        activity.setSubtitle(null);

        survey = (SurveyVO) getArguments().get(SurveyConstants.KEY_SURVEY);

        // Defaults to the general survey when the arguments carry no type.
        type = SurveyConstants.TYPE.SURVEY_GENERAL;
        if(getArguments().containsKey("com.melralor.type")){
            type = (SurveyConstants.TYPE) getArguments().get("com.melralor.type");
        }

        // Key for SurveyQuestionModel lookups and for SurveyTask, combined with + from survey,
        // subject, professor and program code.
        key = survey.getSurveyId()+survey.getSubjectId()+survey.getProfessorId()+survey.getProgramCode();

        if(SurveyConstants.TYPE.SURVEY_GENERAL.equals(type)) {

            surveyDescription = (WebView) view.findViewById(R.id.survey_list_description);
            String html = survey.getSurveyDescription();
            surveyDescription.getSettings().setDefaultTextEncodingName("utf-8");
            // Null base URL; utf-8 is set on both the settings and the call, so non-ASCII
            // description text is decoded correctly.
            surveyDescription.loadDataWithBaseURL(null,html,"text/html","utf-8",null);

        }else{
            // The professor layout replaces the view inflated above, so the button below is looked
            // up in whichever view is returned.
            view = inflater.inflate(R.layout.survey_professor_description_normal_p_style1, container, false);

            surveyDescription = (WebView) view.findViewById(R.id.survey_list_description);
            String html = survey.getSurveyDescription();
            surveyDescription.getSettings().setDefaultTextEncodingName("utf-8");
            surveyDescription.loadDataWithBaseURL(null,html,"text/html","utf-8",null);
        }

        Button button = (Button) view.findViewById(R.id.survey_beginbutton);
        button.setSelected(true);
        button.setOnClickListener(loadQuestionScreen);

        // A String switch throws NullPointerException if the status is null; unmatched statuses
        // show the start text.
        switch (survey.getUserStatus()) {
            case SurveyConstants.ANSWERING:
                button.setText(getString(R.string.survey_continue));
                break;
            case SurveyConstants.ANSWERED:
                button.setText(getString(R.string.survey_summary));
                break;
            default:
                button.setText(getString(R.string.survey_start));
                break;
        }

        setHasOptionsMenu(true);

        // Indeterminate and not cancelable, so it stays up until hideProgress runs.
        SurveyDescriptionFragment.mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        context = getActivity();
        setHasOptionsMenu(true);

        fm = getActivity().getSupportFragmentManager();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_survey, menu);
        // The summary item is always removed here; the URL item is removed when the url is null,
        // empty or the text null.
        menu.removeItem(R.id.menu_survey_summary);
        if(survey.getUrl()==null || survey.getUrl().equals("") || survey.getUrl().equals("null")) {
            menu.removeItem(R.id.menu_survey_url);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_survey_url:
                // Opens the survey url in MelralorWebView under the description title; after the
                // break the superclass handler still runs.
                Intent intent = new Intent(getActivity(), MelralorWebView.class);
                intent.putExtra("melralor.KEY_URL", survey.getUrl() );
                intent.putExtra("melralor.KEY_TITLE", getString(R.string.survey_title_description) );
                intent.putExtra("melralor.KEY_MORE", true);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private HashMap<String, Object> getParameter() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("userId", sharedPreferences.getString("userId", null));
        parameterMap.put("userNC",sharedPreferences.getString("userNC","public"));
        parameterMap.put("surveyId",survey.getSurveyId());
        parameterMap.put("timestamp",new Date());
        parameterMap.put("clientSource","web");
        return parameterMap;
    }

    private View.OnClickListener loadQuestionScreen=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // An empty external link means questions come from the server; any other link opens
            // SurveyWebView with that link, the upper-cased name and the survey id. A null link
            // throws NullPointerException at equals.
            if (survey.getExternalLink().equals("")) {
                SurveyDescriptionFragment.showProgress();
                executeTask();
            } else {
                Intent intent = new Intent(getActivity(), SurveyWebView.class);
                intent.putExtra("melralor.KEY_URL", survey.getExternalLink());
                intent.putExtra("melralor.KEY_TITLE", survey.getSurveyName().toUpperCase());
                intent.putExtra("SURVEY_ID", survey.getSurveyId());
                startActivity(intent);

            }
        }
    };

    /**
     * Opens the question screen at the first unanswered question for an in-progress survey,
     * otherwise at the start, or shows the summary when an in-progress survey has none left
     * unanswered.
     */
    public void loadQuestion() {
        int position = 0;
        boolean validateEssay = false;
        List<SurveyQuestionVO> questionListModel= SurveyQuestionModel.getInstance().getQuestionList(key);
        if (SurveyConstants.ANSWERING.equals(survey.getUserStatus())) {
            for (int i = 0; i < questionListModel.size(); i++) {
                if (!SurveyConstants.DESCRIPTION.equals(questionListModel.get(i).getQtype()) ){
                    String answer = questionListModel.get(i).getAnswer();
                    String hidden = questionListModel.get(i).getHidden();
                    // A question counts as unanswered when its answer is MelralorNull, or is empty
                    // while hidden is "false". Example: [description, answered, MelralorNull] gives
                    // position 2.
                    if (answer.equals(SurveyConstants.MELRALOR_NULL) || (answer.length() == 0 && hidden.equals("false") )) {
                        position = i;
                        validateEssay = true;
                        break;
                    }
                }
            }
        }

        // validateEssay tells a question found at index 0 apart from none found. Example: status
        // answering with nothing unanswered gives position 0 and false, so the summary shows;
        // status not answered skips the scan, leaving 0 and false, but fails the answering check,
        // so questions start at 0.
        if (position == 0 && SurveyConstants.ANSWERING.equals(survey.getUserStatus()) && !validateEssay){
            //Exibir Summary
            loadSummary();
        }else{
            // The question fragment reads its size, start position and list from these static
            // fields, so they are set before it is created.
            SurveyQuestionFragment.sizeList = questionListModel.size();
            SurveyQuestionFragment.position = position;
            SurveyQuestionFragment.questionListModel = questionListModel;
            FragmentTransaction ft2 = fm.beginTransaction();
            Bundle bundle2 = new Bundle();
            bundle2.putSerializable(SurveyConstants.KEY_SURVEY, survey);
            bundle2.putSerializable("com.melralor.type",type);

            SurveyQuestionFragment questionFragment = new SurveyQuestionFragment();
            questionFragment.setArguments(bundle2);
            SurveyDescriptionFragment.hideProgress();

            ft2.replace(R.id.main_container,questionFragment,"SURVEY_QUESTION");
            // Added to the back stack, so back returns to this description.
            ft2.addToBackStack("SURVEY_QUESTION");
            ft2.commit();
            fm.executePendingTransactions();
        }
    }

    /**
     * When the fragment is not visible, the request is stored in the static flag and replayed by
     * onResume.
     */
    public void loadSummary(){
        if(isVisible){
            List<SurveyQuestionVO> questionListModel= SurveyQuestionModel.getInstance().getQuestionList(key);
            SurveyQuestionFragment.sizeList = questionListModel.size();
            // One past the list size, beyond any question index; with 5 questions, position is 6.
            SurveyQuestionFragment.position = SurveyQuestionFragment.sizeList+1;

            FragmentTransaction ft3 = fm.beginTransaction();
            Bundle bundle3 = new Bundle();
            bundle3.putSerializable(SurveyConstants.KEY_SURVEY,survey);
            bundle3.putSerializable(SurveyConstants.KEY_QUESTION, (Serializable) questionListModel);
            bundle3.putSerializable("com.melralor.type",type);

            SurveySummaryFragment summaryFragmant = new SurveySummaryFragment();

            summaryFragmant.setArguments(bundle3);

            // Replaces without a back stack entry, unlike the question screen.
            ft3.replace(R.id.main_container, summaryFragmant);
            ft3.commit();
            fm.executePendingTransactions();
        }else{
            SurveyDescriptionFragment.loadSummary=true;
        }
    }

    /**
     * Forces a refresh so the question list is fetched again, and returns whatever the task's
     * executeTask reports.
     */
    private boolean executeTask(){
        //Load the question list from server
        SurveyTask task = new SurveyTask(context);
        task.setKey(key);
        task.setSurveyDescriptionFragment(this);
        task.setForceRefresh(true);
        task.setSurveyQuestions(survey.getSurveyQuestion());
        task.setSurvey(survey);

        return task.executeTask(SurveyConstants.ACTION_GET_SURVEY_QUESTION_LIST, SurveyConstants.SURVEY_QUESTION_GET_LIST_CLIENT, getParametersForQuestion());

    }

    private HashMap<String, Object> getParametersForQuestion() {

        Context context = this.context;

        // Reads ids from the app's private preferences, with roleId taken from the profile key; a
        // missing userId, profile or userNC is sent as null.
        SharedPreferences appSettings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        HashMap<String, Object> hash_map = new HashMap<>();
        hash_map.put("userId", appSettings.getString("userId", null));
        hash_map.put("roleId", appSettings.getString("profile", null));
        hash_map.put("userNC", appSettings.getString("userNC", null));
        hash_map.put("surveyId", survey.getSurveyId());
        // sequence carries the survey's question value, the same one handed to the task.
        hash_map.put("sequence", survey.getSurveyQuestion());
        hash_map.put("subjectId", survey.getSubjectId());
        hash_map.put("professorId", survey.getProfessorId());
        hash_map.put("programCode", survey.getProgramCode());
        return hash_map;
    }

    public static void showProgress() {
        mProgressDialog.show();
    }

    public static void hideProgress() {
        mProgressDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before the checks so that a replayed loadSummary shows the summary instead of
        // deferring again.
        isVisible = true;
        if (loadSummary){
            loadSummary = false;
            loadSummary();
        }
        if (surveySent){
            surveySent = false;
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry of the support back
            // stack.
            getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // Resumes the WebView that onPause paused.
        if(surveyDescription!=null)
            surveyDescription.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so loadSummary defers while the fragment is paused.
        isVisible = false;
        if(surveyDescription!=null)
            surveyDescription.onPause();
    }
}
