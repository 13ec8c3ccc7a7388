/*
 * Shows a summary of the current survey's visible questions, how much of it is answered and a send
 * area, and lets the user open a question or submit the answers. onCreateView reads the survey
 * from the fragment arguments, builds the model key from its identifiers and keeps the non-hidden
 * questions from the model's list. That key and that list sit in static fields, so
 * getQuestionList, updateTextPercentage and the question screen opened from a row can reach them
 * without this instance. Sending first checks that every mandatory visible question has an answer,
 * then hands a parameter map with the answers as JSON to SurveyTask. When surveySent is set,
 * onResume clears it and pops the whole back stack.
 */
package com.melralor.au.torrens.survey;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.survey.model.SurveyQuestionModel;
import com.melralor.au.torrens.survey.model.SurveyQuestionVO;
import com.melralor.au.torrens.survey.model.SurveyVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveySummaryFragment extends FragmentMelralor {

    private static final String SCREEN_NAME_GENERAL = "SURVEY QUESTION LIST";
    private static final String SCREEN_NAME_PROFESSOR = "SURVEY PROFESSOR QUESTION LIST";
    private static TextView mPercentage;
    private static TextView mDate;
    /**
     * Model lookup key, built in onCreateView and used by every model call here and by the
     * question screen opened from a row.
     */
    private static String key;
    public static SurveySummaryAdapter mAdapter;
    public static SurveyVO survey;
    public static FragmentManager mFragmentManager;
    public static ProgressDialog mProgressDialog;
    public static AlertDialog.Builder alert;
    /**
     * Non-hidden questions in model order. The adapter, the percentage, the validation and the
     * answer JSON all read this one list.
     */
    public static List<SurveyQuestionVO> questionsVisibles;
    /**
     * True between onCreateView or onResume and the next onPause.
     */
    public static boolean visible;
    /**
     * Set outside this class; onResume reads it, resets it and clears the back stack.
     */
    public static boolean surveySent = false;
    private String alertError;
    private SurveyConstants.TYPE type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.survey_summary_view_normal_p_style1, container, false);

        //Set default background color
        v.setBackgroundColor(getResources().getColor(android.R.color.white));

        //It gets the current survey who is running
        survey = (SurveyVO) getArguments().get("survey");

        // The survey, subject, professor and program identifiers concatenated in that order. The
        // question screen must receive the same key to reach the same question list.
        key = survey.getSurveyId() + survey.getSubjectId() + survey.getProfessorId() + survey.getProgramCode();

        ((SurveyActivity) getActivity()).setTitle(getString(R.string.survey_questions_summary_title));

        ((SurveyActivity) getActivity()).setSubtitle(null);

        TextView surveyTitle = (TextView)v.findViewById(R.id.survey_full_title_text_view);
        surveyTitle.setText(survey.getSurveyName());

        mDate = (TextView) v.findViewById(R.id.survey_publish_date);
        mPercentage = (TextView) v.findViewById(R.id.survey_short_total_percent_answered);
        ListView questionsList = (ListView) v.findViewById(R.id.survey_question_list);
        // Hidden questions are left out here, so a row's index can differ from the question's
        // order.
        questionsVisibles = getQuestionList();
        mAdapter = new SurveySummaryAdapter(getActivity(), questionsVisibles);
        questionsList.setAdapter(mAdapter);
        questionsList.setOnItemClickListener(loadQuestion);

        mFragmentManager = getFragmentManager();

        String msgOk = getString(R.string.ok);
        alertError = getString(R.string.survey_alert_mandatory);
        String msg = getString(R.string.sending);

        // The dialog is indeterminate and can't be cancelled; it is kept statically and is not
        // shown in this class.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(msg);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        alert = new AlertDialog.Builder(getActivity());
        // A null listener means the OK button only dismisses the dialog.
        alert.setPositiveButton(msgOk, null);

        // This must follow the assignment of mDate, mPercentage and questionsVisibles, because
        // updateTextPercentage returns early while either view is null.
        updateTextPercentage();

        TextView footerTitle = (TextView) v.findViewById(R.id.survey_summary_send);
        ImageView icon = (ImageView) v.findViewById(R.id.survey_summary_icon);
        TextView desc = (TextView) v.findViewById(R.id.survey_summary_desc);
        RelativeLayout llSend = (RelativeLayout) v.findViewById(R.id.relativeLayout1);

        llSend.setOnClickListener(sendSurvey);
        footerTitle.setOnClickListener(sendSurvey);

        // View.setAlpha, used by the touch feedback, exists only from API 11.
        if (Constants.API > 10) {
            llSend.setOnTouchListener(onTouch);
            footerTitle.setOnTouchListener(onTouch);
        }


        // An already answered survey hides the send area and shows the finished icon and text
        // instead.
        if(survey.getUserStatus().equals("answered")) {
            llSend.setVisibility(View.GONE);
            icon.setImageResource(R.drawable.surveys_finished_icon);
            desc.setText(getString(R.string.survey_summary_desc3));
        }
        else {
            // The description tells whether every mandatory question has an answer yet; this only
            // changes the text, while sending is checked again on each click.
            if (shouldAllowSubmit()) {
                desc.setText(getString(R.string.survey_summary_desc1));
            }
            else {
                desc.setText(getString(R.string.survey_summary_desc2));
            }
        }

        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any soft keyboard left open by the previous screen.
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

        visible = true;

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ((SurveyActivity) getActivity()).setTitle(getString(R.string.social_list_title));
        // The survey type from the arguments chooses the screen name and is passed on to the
        // question screen.
        type = (SurveyConstants.TYPE) getArguments().get("com.melralor.type");

        if(SurveyConstants.TYPE.SURVEY_GENERAL.equals(type))
            screenName = SCREEN_NAME_GENERAL;
        else
            screenName = SCREEN_NAME_PROFESSOR;
    }

    private AdapterView.OnItemClickListener loadQuestion = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            SurveyQuestionFragment fragmento = new SurveyQuestionFragment();

            // Removes the back stack entry named SURVEY_SUMMARY and every entry above it before
            // the question screen is added.
            fm.popBackStack("SURVEY_SUMMARY", FragmentManager.POP_BACK_STACK_INCLUSIVE);

            // Uses the question's order rather than the row index, because hidden questions are
            // missing from this list but not from the full one.
            SurveyQuestionFragment.position = questionsVisibles.get(position).getOrder();
            // The question screen receives the full list, hidden questions included.
            SurveyQuestionFragment.questionListModel = SurveyQuestionModel.getInstance().getQuestionList(key);

            Bundle bundle = new Bundle();
            bundle.putSerializable(("survey"), survey);
            bundle.putSerializable(("com.melralor.type"), type);
            fragmento.setArguments(bundle);

            ft.replace(R.id.main_container, fragmento, "SURVEY_QUESTION");
            ft.addToBackStack("SURVEY_QUESTION");
            ft.commit();

            // Runs the commit at once instead of on a later main-thread pass.
            fm.executePendingTransactions();
        }
    };


    /** Get all questions that would be visibles **/
    public static List<SurveyQuestionVO> getQuestionList() {

        List<SurveyQuestionVO> questions = SurveyQuestionModel.getInstance().getQuestionList(key);
        List<SurveyQuestionVO> questionList = new ArrayList<SurveyQuestionVO>();

        for (SurveyQuestionVO element : questions) {

            // Only the exact string "false" keeps a question visible; any other value hides it.
            if (element.getHidden().equals("false")) {
                questionList.add(element);
            }
        }

        return questionList;
    }


    /** Verify if has pending questions to answer **/
    private boolean thereQuestionRequired() {

        for (SurveyQuestionVO element : questionsVisibles) {

            // Trimming makes a whitespace-only answer count as none.
            String answer = element.getAnswer().trim();
            String required = element.getMandatory();

            // Returns false as soon as a visible mandatory ("1") question has no answer. A blank,
            // whitespace-only or "MelralorNull" answer counts as none. True means the survey may be
            // sent.
            if ((answer.equals("MelralorNull") || answer.equalsIgnoreCase("") || answer.length() == 0) && required.equals("1")) {
                return false;
            }
        }

        return true;
    }

    /** Verify if has pending questions to answer to enabled submit button **/
    private boolean shouldAllowSubmit() {
        // Uses the same rule as thereQuestionRequired: false when any visible mandatory ("1")
        // question has a blank, whitespace-only or "MelralorNull" answer.
        for (SurveyQuestionVO element : questionsVisibles) {
            String answer = element.getAnswer().trim();
            String required = element.getMandatory();
            if ((answer.equals("MelralorNull") || answer.equalsIgnoreCase("") || answer.length() == 0) && required.equals("1")) {
                return false;
            }
        }

        return true;
    }

    private View.OnClickListener sendSurvey = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Sends only when no mandatory visible question is left blank; otherwise shows the
            // mandatory-answers alert.
            if (thereQuestionRequired())
                executeTask();
            else
                showAlert(alertError);
        }
    };


    /** Show alert with the given message **/
    public void showAlert(String msg) {

        alert.setMessage(msg);
        // The builder is reused, so each call shows a new dialog with the latest message.
        alert.show();
    }


    /** Execute the task to send all values to server **/
    private void executeTask() {
        SurveyTask task = new SurveyTask(getActivity());
        task.setFragment(this);
        task.setKey(key);
        // The task gets the survey's own question list as well as the whole survey.
        task.setSurveyQuestions(survey.getSurveyQuestion());
        task.setSurvey(survey);
        task.executeTask("ACTION_SEND_SURVEY", "surveySendSurveyClient", getParameters());
    }


    /** Get the parameters to be send to server **/
    private HashMap<String, Object> getParameters() {

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        // The user and role values come from the package-named preferences; a key that is missing
        // gives a null value.
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // Timestamp that the model stores for this survey key.
        long timestamp = SurveyQuestionModel.getInstance().getTimestamp(key);

        parameters.put("userId", prefs.getString("userId", null));
        parameters.put("userNC", prefs.getString("userNC", null));
        parameters.put("roleId", prefs.getString("profile", null));
        parameters.put("surveyId", survey.getSurveyId());
        parameters.put("timestamp", timestamp);
        parameters.put("answers", getAnswerToSend());
        parameters.put("clientSource", "MOBILE");
        parameters.put("subjectId", survey.getSubjectId());
        parameters.put("professorId", survey.getProfessorId());
        parameters.put("programCode", survey.getProgramCode());
        parameters.put("previousClientTS", SurveyQuestionModel.getInstance().getPreviousClientTS(key));
        // Current client time in whole seconds, next to the model's earlier client timestamp.
        parameters.put("actualClientTS", System.currentTimeMillis() / 1000);

        return parameters;
    }


    /** Gets the answers json to send to server **/
    private JSONArray getAnswerToSend() {
        JSONArray answers = new JSONArray();

        for (SurveyQuestionVO question : questionsVisibles) {

            // Description items carry no answer and are left out of the JSON.
            if (!"description".equals(question.getQtype())) {
                JSONObject answer = new JSONObject();
                try {
                    answer.put("id", question.getId());
                    answer.put("answer", question.getAnswer());
                    answer.put("hidden", question.getHidden());
                    answer.put("timestamp", question.getTimestamp());
                    answers.put(answer);
                } catch (JSONException e) {
                    // If building an entry fails, the trace is printed and that question is left
                    // out of the array.
                    e.printStackTrace();
                }
            }
        }

        return answers;
    }

    /** Calculate the percentage of questions answers **/
    private static int calculatePercentage() {
        // Answered count times 100, divided by the number of visible questions that are not
        // descriptions, then rounded. For example, 5 visible with 1 description and 3 answered
        // gives 3*100/4 = 75; 2 of 3 gives 66.67, which rounds to 67.
        double percent = 0;
        double scoreAnswered = 0;
        double scoreDescription = 0;

        double questionNumber = questionsVisibles.size();

        for (SurveyQuestionVO sq : questionsVisibles) {
            String surveyType = sq.getQtype();
            String answer = sq.getAnswer();

            if (surveyType.equals("description")) {
                scoreDescription++;
            }
            else {
                // Here an answer counts only if it is not "MelralorNull" and not empty.
                if (!answer.equals("MelralorNull") && answer.length() > 0) {
                    scoreAnswered++;
                }
            }
        }

        questionNumber = questionNumber - scoreDescription;
        percent = (scoreAnswered * 100) / questionNumber;
        percent = Math.round(percent);

        return (int) percent;
    }


    private View.OnTouchListener onTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //The user presses the view
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                // Dims the view while it is pressed; releasing or cancelling restores full
                // opacity.
                v.setAlpha(0.5f);
            }
            //The user releases the view or the touch is cancelled
            else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                v.setAlpha(1.0f);
            }
            // Returning false leaves the event unconsumed, so the click listener still fires.
            return false;
        }
    };


    /**
     * Static so that other screens can refresh the header; it does nothing once the views have
     * been released in onDestroyView.
     */
    public static void updateTextPercentage() {
        if (mPercentage == null || mDate == null) {
            return;
        }
        mDate.setText(survey.getValidatyDate());
        String totalAnsweredText = Constants.CONTEXT.getString(R.string.survey_answered);
        // Shown as the number, a percent sign and the answered label, for example "75%" and then
        // the label.
        mPercentage.setText(Integer.toString(calculatePercentage()) +"%"+ totalAnsweredText);
    }


    @Override
    public void onPause() {
        super.onPause();
        visible = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these makes later static updates skip the destroyed views.
        mPercentage = null;
        mDate = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;
        if(surveySent) {
            surveySent = false;
            // Popping with a null name and the inclusive flag removes every back stack entry.
            getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

    }

}
