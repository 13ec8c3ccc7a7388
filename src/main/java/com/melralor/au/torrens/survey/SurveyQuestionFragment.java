/*
 * Shows one survey question at a time from a shared question list, lets the user pick options or
 * type an essay answer, and moves forward or back until the position leaves the list, then swaps
 * itself for the summary screen. Navigation state (position, direction, question list, survey,
 * progress bar) lives in static fields, so it outlives the view and static methods such as
 * updateTextPercentage can read it. Each move runs executeTask, then validateDependency, then
 * loadQuestion. executeTask saves a changed answer through persistAnswer and starts a sync task.
 * validateDependency shows or hides later questions from their parents' answers, and loadQuestion
 * skips hidden questions and builds the view for the question type.
 */
package com.melralor.au.torrens.survey;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.survey.model.SurveyModel;
import com.melralor.au.torrens.survey.model.SurveyOptionVO;
import com.melralor.au.torrens.survey.model.SurveyQuestionModel;
import com.melralor.au.torrens.survey.model.SurveyQuestionVO;
import com.melralor.au.torrens.survey.model.SurveyVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * SurveyQuestionFragment manages survey questions.
 */
public class SurveyQuestionFragment extends FragmentMelralor {

    /**
     * Instance whose view was created most recently, cleared when that view is destroyed. The
     * static fields below are shared by every
     * instance and keep their values after the view is recreated.
     */
    public static SurveyQuestionFragment instance;
    /**
     * Saves the current question position
     */
    public static int position;
    /**
     * Navigation direction: 1 next, 0 previous
     */
    public static int direction = 1;
    /**
     * Visible questions
     */
    public static List<SurveyQuestionVO> questionsVisibles;
    /**
     * Saves current status
     */
    public static boolean visible;
    /**
     * Full question list with hidden questions included, indexed by position; loadQuestion,
     * validateDependency and loadSummary all read it, and indexParent values are positions in it.
     */
    public static List<SurveyQuestionVO> questionListModel;
    /**
     * Set from the "survey" argument in onCreateView; its user status decides whether answers can
     * change and be synced, and it is handed on to the summary.
     */
    public static SurveyVO survey;
    /**
     * Bound for position: positions 0 to sizeList minus 1 are questions, and loadQuestion opens
     * the summary for any position outside that range.
     */
    public static int sizeList;
    /**
     * Key: surveyId + subjectId + professorId + programCode
     */
    private static String key;
    /**
     * Saves survey status
     */
    private static boolean surveyIsEnabled;
    /**
     * ProgressBar for survey
     */
    private static ProgressBar mProgressBar;
    /**
     * Question model data
     */
    private SurveyQuestionVO question;
    /**
     * Saves question type
     */
    private SurveyConstants.TYPE type;
    /**
     * Saves activity reference
     */
    private SurveyActivity activity;
    /**
     * Component object
     */
    private RelativeLayout mPreviousBtn;
    private ListView mListOptions;
    private WebView mDescription;
    private EditText mEssay;
    private RelativeLayout mQuestionContainer;
    private WebView mSurveyQuestion;
    private ImageView mImageMandatory;
    /**
     * Opens the full statement in a dialog; loadQuestion shows it only for statements of 500
     * characters or more.
     */
    private ImageView mLoadMore;
    /**
     * Rebuilt for every choice question in loadQuestion; the item click handler asks it whether a
     * row is enabled before changing any option.
     */
    private SurveyQuestionAdapter mQuestionAdapter;
    /**
     * Screen name.
     */
    private final String SCREEN_NAME = "SURVEY QUESTION";
    /**
     * While position is below sizeList, a tap saves the shown question, steps forward and loads
     * the new position; otherwise it saves and opens the summary. With sizeList 5, a tap at
     * position 4 moves to 5, and loadQuestion then finds 5 out of range and opens the summary
     * itself.
     */
    private View.OnClickListener loadNextQuestion = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (position < sizeList) {
                direction = 1;
                position++;
                executeTask();
                // executeTask runs first so the shown question's answer is stored before
                // validateDependency reads parent answers for its mandatory check; the walk starts
                // at the new position but its origin is still the question just left.
                validateDependency(question, position);
                loadQuestion();
            } else {
                executeTask();
                loadSummary();
            }
        }
    };
    /**
     * Shows the whole statement HTML in a WebView inside a dialog whose single OK button only
     * dismisses it.
     */
    private View.OnClickListener showAlertQuestion = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WebView questionWebView = new WebView(getActivity());
            String content = question.getQuestionStatement();

            questionWebView.getSettings().setDefaultTextEncodingName("utf-8");
            // Loaded with no base URL, unlike loadQuestion, which first tries the asset base.
            questionWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

            String positiveButton = getString(R.string.ok);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(questionWebView);
            builder.setPositiveButton(positiveButton, asd);
            builder.show();
        }
    };
    /**
     * direction 0 makes loadQuestion step backwards over hidden questions; this handler relies on
     * loadQuestion showing the button only when position is above 0.
     */
    private View.OnClickListener loadPreviousQuestion = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            direction = 0;
            position--;
            executeTask();
            validateDependency(question, position);
            loadQuestion();
        }
    };
    private static View mView;
    /**
     * Dialog standard behaviour.
     */
    private DialogInterface.OnClickListener asd = new DialogInterface.OnClickListener() {
        // Shared dialog button handler; it only dismisses the dialog.
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };
    /**
     * Select an option from the list
     */
    private AdapterView.OnItemClickListener checkOptionSelected = new AdapterView.OnItemClickListener() {
        // Taps change nothing unless the adapter reports the row enabled, which keeps an answered
        // survey read-only.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mQuestionAdapter.isEnabled(position)) {
                SurveyOptionVO option = question.getOptions().get(position);
                ImageView finishUnselectImage = (ImageView) view.findViewById(R.id.survey_question_check);

                // Manage single choice options
                if (option.getType().equals("singlechoice")) {
                    // For a single-choice option every other option is cleared first, so at most
                    // one remains selected after the toggle below.
                    for (int index = 0; index < question.getOptions().size(); index++) {
                        if (index != position) {
                            // Reset view status
                            View itemView = getViewByPosition(index);
                            // getViewByPosition returns null for rows scrolled off screen; their
                            // icon is then left alone, but the option's model flag below is still
                            // cleared.
                            if (itemView != null) {
                                ImageView singleUnselect = (ImageView) itemView.findViewById(R.id.survey_question_check);
                                singleUnselect.setImageResource(R.drawable.surveys_uncheck_icon);
                            }

                            // Reset option status
                            SurveyOptionVO option2 = question.getOptions().get(index);
                            option2.setOptionSelected(false);
                        }
                    }
                }

                // Change multi/single selection options
                if (option.isOptionSelected()) {
                    // Tapping a selected option unselects it, so a single-choice question can end
                    // with no selection; newly selected options get a different icon for single
                    // and multi choice.
                    finishUnselectImage.setImageResource(R.drawable.surveys_uncheck_icon);
                    option.setOptionSelected(false);
                } else {
                    if (option.getType().equals("singlechoice")) {
                        finishUnselectImage.setImageResource(R.drawable.green_selected);
                        option.setOptionSelected(true);
                    } else {
                        finishUnselectImage.setImageResource(R.drawable.surveys_finished_icon);
                        option.setOptionSelected(true);
                    }
                }

                // Get updated question timestamp + diff
                long diff = SurveyQuestionModel.getInstance().getDiffTimestamp(key);
                // Seconds since the epoch plus the offset the model keeps for this survey key; a
                // local time of 1000 with a diff of 30 stores 1030.
                long time = System.currentTimeMillis() / 1000;
                question.setTimestamp(time + diff);

                // Only marks the question unsynced; the actual sync starts later in executeTask.
                question.setSync(false);
            }
        }
    };
    /**
     * Check if user type into EditText.
     */
    private TextWatcher checkAnswerWrite = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Compared with the stored answer, which changes only in persistAnswer, so any text
            // differing from the last saved answer marks the question unsynced.
            if (!question.getAnswer().equals(s.toString())) {
                // Get updated question timestamp + diff
                long diff = SurveyQuestionModel.getInstance().getDiffTimestamp(key);
                long time = System.currentTimeMillis() / 1000;
                question.setTimestamp(time + diff);

                question.setSync(false);
            }
        }
    };

    /**
     * key, built from the survey's fields, addresses this survey's questions and time offset in
     * SurveyQuestionModel; the survey read here is used below without a null check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.survey_question_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        // Get activity
        activity = (SurveyActivity) getActivity();
        activity.setSubtitle(null);
        instance = this;

        // Get bundle params
        if (getArguments() != null) {
            // Get survey
            survey = (SurveyVO) getArguments().get("survey");
            // Plain concatenation of survey id, subject id, professor id and program code, in that
            // order.
            key = survey.getSurveyId() + survey.getSubjectId() + survey.getProfessorId() + survey.getProgramCode();

            // Get question type
            type = (SurveyConstants.TYPE) getArguments().get("com.melralor.type");
        }

        // init view
        mSurveyQuestion = (WebView) view.findViewById(R.id.survey_question_text_view);
        mPreviousBtn = (RelativeLayout) view.findViewById(R.id.survey_question_previous);
        RelativeLayout nextBtn = (RelativeLayout) view.findViewById(R.id.survey_question_next);
        nextBtn.setSelected(true);
        mListOptions = (ListView) view.findViewById(R.id.survey_question_option_list);
        mDescription = (WebView) view.findViewById(R.id.survey_question_description);
        mEssay = (EditText) view.findViewById(R.id.survey_question_essay);
        mQuestionContainer = (RelativeLayout) view.findViewById(R.id.survey_question_text_view_container);
        mImageMandatory = (ImageView) view.findViewById(R.id.survey_question_mandatory);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // The bar is tinted green; INVISIBLE rather than GONE keeps its space when the survey's
        // progress_bar flag is not "1".
        mProgressBar.getProgressDrawable().setColorFilter(Color.parseColor("#81b54d"), PorterDuff.Mode.SRC_IN);

        // Activate progress bar ?
        if (survey.getProgress_bar().equals("1")) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.INVISIBLE);
        }


        // Init listeners
        mEssay.addTextChangedListener(checkAnswerWrite);
        nextBtn.setOnClickListener(loadNextQuestion);
        mPreviousBtn.setOnClickListener(loadPreviousQuestion);

        // Action status enabled/disable
        surveyIsEnabled = true;
        // An "answered" survey gets disabled inputs and surveyIsEnabled false, which the adapter
        // and executeTask both honour; "not answered" becomes "answering" in memory, and
        // persistAnswer later writes the status.
        if ("answered".equals(survey.getUserStatus())) {
            disableAllQuestions();
            surveyIsEnabled = false;
        } else if ("not answered".equals(survey.getUserStatus())) {
            survey.setUserStatus("answering");
        }

        // Open the first question
        mView = view;

        mLoadMore = (ImageView) view.findViewById(R.id.survey_load_more);
        mLoadMore.setOnClickListener(showAlertQuestion);
        // Called only after mView, mLoadMore and the other views are set, since loadQuestion uses
        // all of them.
        loadQuestion();

        // Set menu
        if (survey.getObligatory().equals("1")) {
            // Obligatory surveys get no options menu, so the summary item can't be reached from
            // the menu.
            this.setHasOptionsMenu(false);
        } else {
            this.setHasOptionsMenu(true);
        }

        // onPause clears this flag and onResume sets it again.
        visible = true;

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mView = null;
        mProgressBar = null;
        // A newer fragment may already own instance, so it is cleared only when it still points
        // here; mProgressBar null turns updateTextPercentage into a no-op until a view exists
        // again.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Reads the list for the current key fresh from the model and keeps only questions whose
     * hidden value is "false"; loadQuestion stores it as questionsVisibles for the percentage.
     */
    public static List<SurveyQuestionVO> getQuestionList() {
        List<SurveyQuestionVO> aux = SurveyQuestionModel.getInstance().getQuestionList(key);
        List<SurveyQuestionVO> questionVOList = new ArrayList<>();

        for (SurveyQuestionVO vo : aux) {
            if (vo.getHidden().equals("false")) {
                questionVOList.add(vo);
            }
        }

        return questionVOList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenName = SCREEN_NAME;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_survey, menu);
        // The URL item from the shared menu is removed; only the summary item is handled in
        // onOptionsItemSelected.
        menu.removeItem(R.id.menu_survey_url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_survey_summary:
                loadSummary();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Load question into view.
     */
    public void loadQuestion() {
        // Percentage
        questionsVisibles = getQuestionList();
        // Recomputed on every load, so answers saved and dependents revalidated by the last move
        // count toward the percentage.
        updateTextPercentage();

        // Hide keyboard & hide previous btn
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes any keyboard left open by the essay field before the next question appears.
        imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
        mPreviousBtn.setVisibility(View.INVISIBLE);

        // Activate previous btn
        if (position > 0 && position < sizeList) {
            mPreviousBtn.setVisibility(View.VISIBLE);
        }

        // Remove prev btn ?
        if (survey.getReomove_prev_btn().equals("1")) {
            mPreviousBtn.setVisibility(View.INVISIBLE);
        }

        // Build question view
        if (position < sizeList && position >= 0) {
            question = questionListModel.get(position);

            // Hidden
            if (question.getHidden().equals("true")) {
                // Hidden questions are skipped by recursing in the current direction: going
                // forward from 2 with 3 hidden loads 4; going back from 1 with 0 hidden reaches
                // -1, and the else branch opens the summary.
                if (direction == 0) {
                    position--;
                } else {
                    position++;
                }
                loadQuestion();
                return;
            }

            // Set type
            String qType = question.getQtype();
            // Maps the model's type strings to view types; any other string becomes "", which
            // matches no case below.
            switch (qType) {
                case "singlechoice":
                    qType = "SINGLE";
                    break;
                case "multichoice":
                    qType = "MULTI";
                    break;
                case "essay":
                    qType = "ESSAY";
                    break;
                case "description":
                    qType = "INFO";
                    break;
                default:
                    qType = "";
                    break;
            }

            // Set mandatory
            if (question.getMandatory().equals("1")) {
                mImageMandatory.setVisibility(View.VISIBLE);
            } else {
                mImageMandatory.setVisibility(View.INVISIBLE);
            }

            mImageMandatory.setVisibility(View.GONE);

            // All views are hidden first, so only those the type shows below stay visible.
            hideAllQuestions();

            // Set question view with new values
            activity.setTitle(getString(R.string.survey_question_title));
            mLoadMore.setVisibility(View.VISIBLE);
            if (question.getQuestionStatement().length() < 500) {
                mLoadMore.setVisibility(View.INVISIBLE);
            }

            // Unknown types show nothing
            switch (qType) {
                case "SINGLE":
                case "MULTI":
                    showQuestionContainer();
                    showListOption();

                    // Load question in text view
                    String text = question.getQuestionStatement();
                    mSurveyQuestion.getSettings().setDefaultTextEncodingName("utf-8");
                    try {
                        // The asset base URL lets the HTML reference files bundled in the app's
                        // assets; if the call throws, the same HTML is loaded with no base.
                        mSurveyQuestion.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "utf-8", null);
                    } catch (Exception ex) {
                        mSurveyQuestion.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
                    }

                    // Change adapter to list view
                    mQuestionAdapter = new SurveyQuestionAdapter(getActivity(), question.getOptions(), surveyIsEnabled);
                    mListOptions.setAdapter(mQuestionAdapter);
                    mListOptions.setOnItemClickListener(checkOptionSelected);
                    break;
                case "ESSAY":
                    showQuestionContainer();
                    showEssay();

                    // Load question in text view
                    String text2 = question.getQuestionStatement();
                    mSurveyQuestion.getSettings().setDefaultTextEncodingName("utf-8");
                    try {
                        mSurveyQuestion.loadDataWithBaseURL("file:///android_asset/", text2, "text/html", "utf-8", null);
                    } catch (Exception ex) {
                        mSurveyQuestion.loadDataWithBaseURL(null, text2, "text/html", "utf-8", null);
                    }

                    // setText triggers checkAnswerWrite, but the text equals the stored answer, so
                    // loading does not mark the question unsynced.
                    mEssay.setText(question.getAnswer());
                    break;
                case "INFO":
                    // Description questions use their own title and WebView and never carry an
                    // answer.
                    activity.setTitle(getString(R.string.survey_title_description));
                    showDescription();

                    String text3 = question.getQuestionStatement();
                    mDescription.getSettings().setDefaultTextEncodingName("utf-8");
                    try {
                        mDescription.loadDataWithBaseURL("file:///android_asset/", text3, "text/html", "utf-8", null);
                    } catch (Exception ex) {
                        mDescription.loadDataWithBaseURL(null, text3, "text/html", "utf-8", null);
                    }
                    break;
            }
        } else {
            loadSummary();
        }
    }

    /**
     * ListView keeps child views only for rows on screen, so the adapter position becomes a child
     * index: first visible 3, no headers, pos 5 gives child 2, while pos 1 gives -2 and returns
     * null.
     */
    public View getViewByPosition(int pos) {
        final int firstListItemPosition = mListOptions.getFirstVisiblePosition() - mListOptions.getHeaderViewsCount();
        final int childIndex = pos - firstListItemPosition;

        if (childIndex < 0 || childIndex >= mListOptions.getChildCount()) {
            return null;
        } else {
            return mListOptions.getChildAt(childIndex);
        }
    }

    private void loadSummary() {
        // The shown question is saved and its dependents revalidated before leaving; question is
        // still null when no question was ever loaded.
        if (question != null) {
            executeTask();
            validateDependency(question, position);
        }

        position++;

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Every back-stack entry down to and including "SURVEY_QUESTION" is popped, then the
        // summary replaces the main container; executePendingTransactions applies both before this
        // method returns.
        fragmentManager.popBackStack("SURVEY_QUESTION", FragmentManager.POP_BACK_STACK_INCLUSIVE);

        Bundle bundle = new Bundle();
        bundle.putSerializable("survey", survey);
        // The full list, hidden questions included, is passed; the cast needs the list's runtime
        // class to be Serializable.
        bundle.putSerializable("questions", (Serializable) questionListModel);
        bundle.putSerializable("com.melralor.type", type);

        SurveySummaryFragment surveySummaryFragment = new SurveySummaryFragment();
        surveySummaryFragment.setArguments(bundle);

        transaction.replace(R.id.main_container, surveySummaryFragment, "SURVEY_SUMMARY");
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Validate question visibility using dependency.
     *
     * @param question final question
     * @param position question position
     */
    public void validateDependency(SurveyQuestionVO question, int position) {
        // Runs only when the origin question has dependents, then checks every question from
        // position to the end of questionListModel.
        if (question != null && question.getHasDependency().equals("true")) {
            int currentPosition = position;

            for (int index = position; index < questionListModel.size(); index++) {
                // currentPosition and index start at position and grow together, so this reads
                // each question in turn.
                SurveyQuestionVO question2 = questionListModel.get(currentPosition);

                // Validate dependency
                if (!question2.getDependsOn().equals("null")) {
                    String dependsOn = question2.getDependsOn();
                    String dependsComparator = question2.getDependsComparator();
                    String dependsValue = question2.getDependsValue();

                    // Check dependency
                    try {

                        // indexParent is parsed as a position in questionListModel; that question
                        // counts as the parent only if its id equals dependsOn.
                        SurveyQuestionVO question1 = questionListModel.get(Integer.parseInt(question2.getIndexParent()));

                        if (question1.getId().equals(dependsOn)) {
                            int aux = 0;

                            // "=" counts an option named dependsValue that is selected, "!=" one
                            // that is not; any other comparator counts nothing and hides the
                            // question. Parent options Yes (selected) and No with child "=" "Yes"
                            // give aux 1.
                            for (SurveyOptionVO optionVO : question1.getOptions()) {
                                if (dependsComparator.equals("=") && optionVO.getOptionName().equals(dependsValue) && optionVO.isOptionSelected()) {
                                    aux++;
                                } else if (dependsComparator.equals("!=") && optionVO.getOptionName().equals(dependsValue) && !optionVO.isOptionSelected()) {
                                    aux++;
                                }
                            }

                            // Shown only with a match and a visible parent, and hidden again while
                            // a mandatory parent's answer is blank; that answer comes from
                            // persistAnswer, so saving must happen before this runs.
                            if (aux > 0 && question1.getHidden().equals("false")) {
                                question2.setHidden("false");

                                if (question1.getMandatory().equals("1") && question1.getAnswer().trim().length() == 0) {
                                    question2.setHidden("true");
                                }
                            } else {
                                question2.setHidden("true");
                            }

                            // Validate hierarchy
                            if (question2.getHasDependency().equals("true") && !question.getId().equals(question2.getId())) {
                                validateDependency(question2, currentPosition);
                            }
                        }
                    } catch (NumberFormatException ex) {
                        Log.i("SURVEY QUESTION", "Number format exception while parsing indexParent.");
                        return;
                    }
                }

                currentPosition++;
            }
        }
    }

    /**
     * Execute task for Survey module
     */
    private void executeTask() {
        // With no question loaded there is nothing to save or sync.
        if (question == null) {
            return;
        }

        // If the survey has already been completed, does not synchronize
        if ("answered".equals(survey.getUserStatus())) {
            return;
        }

        // If no new data, does not synchronize
        String answer = persistAnswer();
        // persistAnswer returns null when the answer is unchanged or can't change, so a sync task
        // starts only after a real change; it gets this fragment, the key, the survey and its
        // question set.
        if (answer != null) {
            // Config task
            SurveyTask task = new SurveyTask(getActivity());
            task.setFragment(this);
            task.setKey(key);
            task.setSurveyQuestions(survey.getSurveyQuestion());
            task.setSurvey(survey);
            task.executeTask("ACTION_SYNC_QUESTIONS", "surveySyncQuestionsClient", null);
        }
    }

    /**
     * Persist question answer in model.
     *
     * @return UI answer or null if have not changed
     */
    private String persistAnswer() {
        // Rebuilds the answer from UI state; description questions and answered surveys are never
        // written, and any other type leaves newAnswer empty.
        String qType = question.getQtype();

        if (!"description".equals(qType) && !"answered".equals(survey.getUserStatus())) {
            String oldAnswer = question.getAnswer();
            String newAnswer = "";

            // SINGLECHOICE|MULTICHOICE
            if ("singlechoice".equals(qType) || "multichoice".equals(qType)) {
                // Selected option names are joined with "|" and the trailing bar cut off: A and C
                // selected gives "A|C|" and then "A|C"; no selection stores "".
                for (SurveyOptionVO option : question.getOptions()) {
                    if (option.isOptionSelected()) {
                        newAnswer += option.getOptionName() + "|";
                    }
                }

                if (newAnswer.length() > 0) {
                    newAnswer = newAnswer.substring(0, newAnswer.length() - 1);
                    question.setAnswer(newAnswer);
                } else {
                    question.setAnswer("");
                }
            }
            // ESSAY
            else if ("essay".equals(qType)) {
                // The essay text is trimmed, so added surrounding spaces alone don't count as a
                // change.
                newAnswer = mEssay.getText().toString().trim();
                question.setAnswer(newAnswer);
            }

            // If the answer changed, persist it
            if (!oldAnswer.equals(newAnswer)) {
                // Saves user status ANSWERING
                survey.setUserStatus("answering");
                // Each change marks the survey "answering" and writes both the survey and question
                // models through their persistData.
                SurveyModel.getInstance().persistData();

                // Saves question
                SurveyQuestionModel.getInstance().persistData();

                // The returned string only tells executeTask that something changed.
                return newAnswer;
            }
        }

        return null;
    }

    /**
     * Hide components.
     */
    private void hideAllQuestions() {
        hideListOption();
        hideDescription();
        hideEssay();
        hideQuestionContainer();
    }

    /**
     * Disable all questions.
     */
    private void disableAllQuestions() {
        // Inputs stop responding; choice rows are also built disabled through surveyIsEnabled, and
        // checkOptionSelected checks that.
        mListOptions.setClickable(false);
        mEssay.setEnabled(false);
        mDescription.setEnabled(false);
    }

    /**
     * Leaving the screen saves the shown answer, syncs it if it changed and revalidates
     * dependents, the same steps a navigation tap runs.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Execute task
        executeTask();

        // Validate dependency
        validateDependency(question, position);

        // Set visibility
        visible = false;

        // WebViews are paused and resumed with the fragment; the null checks cover calls made
        // before any view exists.
        if (mSurveyQuestion != null) {
            mSurveyQuestion.onPause();
        }

        if (mDescription != null) {
            mDescription.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;

        if (mSurveyQuestion != null) {
            mSurveyQuestion.onResume();
        }

        if (mDescription != null) {
            mDescription.onResume();
        }
    }

    /**
     * Calculate percentage.
     *
     * @return percentage completed
     */
    private static int calculatePercentage() {
        // Percentage is completed times 100 divided by the visible non-description questions,
        // rounded: 5 visible, 1 description, 2 answered gives 200 / 4 = 50. With no
        // non-description questions it is 0 / 0, NaN, and Math.round returns 0.
        double counter = questionsVisibles.size();
        double completed = 0;
        double texts = 0;

        for (SurveyQuestionVO q : questionsVisibles) {
            String type = q.getQtype();
            String option = q.getAnswer();

            if (type.equals("description")) {
                texts++;
            } else {
                // "MelralorNull" counts as unanswered, the same as an empty answer.
                if (!option.equals("MelralorNull") && option.length() > 0) {
                    completed++;
                }
            }
        }

        return (int) (double) Math.round(completed * 100 / (counter - texts));
    }

    /**
     * Update progress
     */
    public static void updateTextPercentage() {
        // Static so other classes can refresh the bar; it does nothing while no view exists.
        if (mProgressBar != null) {
            mProgressBar.setProgress(calculatePercentage());
        }
    }

    /**
     * Show options.
     */
    private void showListOption() {
        mListOptions.setVisibility(View.VISIBLE);
    }

    /**
     * Hide options.
     */
    private void hideListOption() {
        mListOptions.setVisibility(View.GONE);
    }

    /**
     * Show description.
     */
    private void showDescription() {
        mDescription.setVisibility(View.VISIBLE);
    }

    /**
     * Hide description.
     */
    private void hideDescription() {
        mDescription.setVisibility(View.GONE);
    }

    /**
     * Show essay.
     */
    private void showEssay() {
        mEssay.setVisibility(View.VISIBLE);
    }

    /**
     * Hide essay.
     */
    private void hideEssay() {
        mEssay.setVisibility(View.GONE);
    }

    /**
     * Show question container.
     */
    private void showQuestionContainer() {
        mQuestionContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Hide question container.
     */
    private void hideQuestionContainer() {
        mQuestionContainer.setVisibility(View.GONE);
    }
}
