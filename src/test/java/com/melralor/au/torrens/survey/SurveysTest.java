package com.melralor.au.torrens.survey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.au.torrens.Host;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.survey.model.SurveyVO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SurveysTest {

    /**
     * Signs in, waits for the dashboard's survey badge to read "2", taps the survey tile and
     * follows into SurveyActivity. It returns only once the list holds both surveys and the swipe
     * refresh has stopped, so callers click rows of a loaded list.
     */
    static SurveyActivity openSurveys() throws Exception {
        Activity home = Host.signIn();
        TextView badge = home.findViewById(R.id.icon_survey_bottom);
        Host.waitFor("the survey badge", () -> "2".equals(badge.getText().toString()));
        home.findViewById(R.id.dash_survey_container).performClick();
        SurveyActivity surveys = Host.follow(home);
        ListView list = surveys.findViewById(R.id.survey_list);
        SwipeRefreshLayout refresh = surveys.findViewById(R.id.survey_container);
        Host.waitFor("the surveys", () -> list.getAdapter().getCount() == 2 && !refresh.isRefreshing());
        return surveys;
    }

    static Fragment current(SurveyActivity surveys) {
        // A click commits its fragment transaction later. Running the pending transactions first
        // lets findFragmentById see the fragment that the click put in main_container, not the one
        // it replaced.
        surveys.getSupportFragmentManager().executePendingTransactions();
        return surveys.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Scans the adapter's rows for the SurveyVO with this survey id and returns its row index; a
     * missing id fails the test with an AssertionError that names it.
     */
    static int positionOf(ListView list, String id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (id.equals(((SurveyVO) list.getAdapter().getItem(i)).getSurveyId())) return i;
        }
        throw new AssertionError(id + " is not listed");
    }

    /** Opens the survey's description and starts it; returns once its questions are shown. */
    static void start(SurveyActivity surveys, String id) throws Exception {
        describe(surveys, id);
        Host.waitFor("the questions", () -> current(surveys) instanceof SurveyQuestionFragment);
    }

    /** Opens the survey's description and taps its button. */
    static void describe(SurveyActivity surveys, String id) throws Exception {
        // The row is clicked on each poll only while the description is not yet shown, so no
        // further click is made once it appears.
        Host.waitFor("the description", () -> {
            if (!(current(surveys) instanceof SurveyDescriptionFragment)) {
                ListView list = surveys.findViewById(R.id.survey_list);
                shadowOf(list).performItemClick(positionOf(list, id));
            }
            return current(surveys) instanceof SurveyDescriptionFragment;
        });
        // The begin button can lead to the questions, to an external web page (S2) or, for a sent
        // survey, to its summary, so each caller waits for the screen it expects.
        surveys.findViewById(R.id.survey_beginbutton).performClick();
    }

    /** Taps a choice of the question shown. */
    static void choose(SurveyActivity surveys, int option) {
        ListView options = surveys.findViewById(R.id.survey_question_option_list);
        // populateItems makes the ListView build its row views, which performItemClick needs.
        // option is a zero-based row index, so choose(surveys, 1) taps the second choice, which
        // the first test expects to be saved as "Disagree".
        shadowOf(options).populateItems();
        shadowOf(options).performItemClick(option);
    }

    static JSONObject state(String survey) throws Exception {
        return Host.backend.userByNC("ana.lopez").getJSONObject("surveys").getJSONObject(survey);
    }

    @Test
    public void aSurveyIsAnsweredAndSentOnceItsMandatoryQuestionIsAnswered() throws Exception {
        SurveyActivity surveys = openSurveys();
        start(surveys, "S1");
        // The previous button is hidden on the first question.
        assertEquals(View.INVISIBLE, surveys.findViewById(R.id.survey_question_previous).getVisibility());
        // Before any answer, Next from question 0 goes straight to position 2, because the
        // question at position 1 is shown only once the first answer is Disagree.
        surveys.findViewById(R.id.survey_question_next).performClick();
        Host.waitFor("the last question", () -> current(surveys) instanceof SurveyQuestionFragment && SurveyQuestionFragment.position == 2);
        surveys.findViewById(R.id.survey_question_next).performClick();
        Host.waitFor("the summary", () -> current(surveys) instanceof SurveySummaryFragment);
        // Sending while the mandatory first question is unanswered shows a dialog whose message is
        // survey_alert_mandatory.
        surveys.findViewById(R.id.survey_summary_send).performClick();
        assertEquals(surveys.getString(R.string.survey_alert_mandatory),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // Row 0 of the summary list opens the first question again.
        ListView summary = surveys.findViewById(R.id.survey_question_list);
        shadowOf(summary).performItemClick(0);
        Host.waitFor("the first question", () -> current(surveys) instanceof SurveyQuestionFragment && SurveyQuestionFragment.position == 0);
        choose(surveys, 1);
        surveys.findViewById(R.id.survey_question_next).performClick();
        // The answer syncs when Next is tapped. The test polls the backend record until
        // answers.q1.answer reads Disagree, then expects the status "answering", not yet
        // "answered".
        Host.waitFor("the answer synced", () -> "Disagree".equals(state("S1").getJSONObject("answers").getJSONObject("q1").getString("answer")));
        assertEquals("answering", state("S1").getString("status"));

        // With Disagree chosen, Next now lands on position 1, the question that answer brings,
        // which takes a free-text answer.
        Host.waitFor("the question that Disagree brings", () -> current(surveys) instanceof SurveyQuestionFragment && SurveyQuestionFragment.position == 1);
        ((EditText) surveys.findViewById(R.id.survey_question_essay)).setText("More case studies.");
        surveys.findViewById(R.id.survey_question_next).performClick();
        Host.waitFor("the last question", () -> current(surveys) instanceof SurveyQuestionFragment && SurveyQuestionFragment.position == 2);
        surveys.findViewById(R.id.survey_question_next).performClick();
        Host.waitFor("the summary", () -> current(surveys) instanceof SurveySummaryFragment);
        surveys.findViewById(R.id.survey_summary_send).performClick();
        // This time the send succeeds: the backend record's status becomes "answered", and the
        // list, still holding two surveys, shows S1's user status as answered.
        Host.waitFor("the survey sent", () -> "answered".equals(state("S1").getString("status")));
        Host.waitFor("the list", () -> {
            ListView list = surveys.findViewById(R.id.survey_list);
            return list.getAdapter().getCount() == 2 && "answered".equals(((SurveyVO) list.getAdapter().getItem(positionOf(list, "S1"))).getUserStatus());
        });

        // Opened again, the sent survey's summary still holds the question that its answer brought.
        describe(surveys, "S1");
        Host.waitFor("the summary of the sent survey", () -> current(surveys) instanceof SurveySummaryFragment);
        // The three rows are questions 0, 1 and 2, so the question that Disagree brought is kept
        // after sending.
        assertEquals(3, ((ListView) surveys.findViewById(R.id.survey_question_list)).getAdapter().getCount());
    }

    @Test
    public void anExternalSurveyReportsItsEnd() throws Exception {
        SurveyActivity surveys = openSurveys();
        describe(surveys, "S2");
        SurveyWebView external = Host.follow(surveys);
        WebView page = external.findViewById(R.id.detail_webview);
        assertEquals("https://survey.university.example/campus-services", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().shouldInterceptRequest(page, "https://survey.university.example/js/CoreModule.js");
        Host.waitFor("the end reported", () -> "answered".equals(state("S2").getString("status")));
        Host.waitFor("the external survey to close", external::isFinishing);
    }

    @Test
    public void aSurveyClosedMeanwhileIsDownloadedAgain() throws Exception {
        SurveyActivity surveys = openSurveys();
        start(surveys, "S1");
        // The backend record is set to answered without the app knowing, so the next answer synced
        // finds the survey already closed.
        state("S1").put("status", "answered");
        choose(surveys, 1);
        surveys.findViewById(R.id.survey_question_next).performClick();
        // Notes where the latest sync call sits in the backend's call log. The test then waits for
        // a download of the survey's questions logged after it, and for the latest toast not to be
        // the generic error text. That second condition also holds when no toast has been shown,
        // since the toast text is then null.
        int sync = Host.backend.calls.lastIndexOf("surveySyncQuestionsClient");
        Host.waitFor("the survey downloaded again", () -> Host.backend.calls.lastIndexOf("surveyQuestionGetListClient") > sync);
        Host.waitFor("the download handled", () -> !surveys.getString(R.string.defaultError).equals(ShadowToast.getTextOfLatestToast()));
    }
}
