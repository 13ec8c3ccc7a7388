/*
 * Checks model rules without any screens: how CourseVO objects order, how Office365Model merges
 * pages of mail for a folder, and how SurveyQuestionModel hands out stored questions. The subject
 * and email helpers build value objects with only the fields that each rule reads.
 */
package com.melralor.au.torrens.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.melralor.au.torrens.course.model.CourseVO;
import com.melralor.au.torrens.office365.model.EmailVO;
import com.melralor.au.torrens.office365.model.Office365Model;
import com.melralor.au.torrens.survey.model.SurveyQuestionModel;
import com.melralor.au.torrens.survey.model.SurveyQuestionVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    @Test
    public void subjectsSortByNameThenCode() {
        List<CourseVO> subjects = new ArrayList<>(Arrays.asList(subject("marketing", "MKT2"), subject("Accounting", "ACC1"), subject("Marketing", "MKT1")));
        // The expected order ACC1, MKT1, MKT2 holds either way. If names compare by case,
        // "Marketing" sorts before "marketing". If case is ignored, the two names tie and the code
        // decides.
        Collections.sort(subjects);
        assertEquals("ACC1", subjects.get(0).getSubjectCode());
        assertEquals("MKT1", subjects.get(1).getSubjectCode());
        assertEquals("MKT2", subjects.get(2).getSubjectCode());
    }

    @Test
    public void mailPagesAppendIntoANewListWithoutRepeats() {
        Office365Model model = Office365Model.getInstance();
        model.setEmailList("INBOX", Arrays.asList(email("1"), email("2")), new HashMap<String, Object>(), false);
        List<EmailVO> firstPage = model.getEmailList("INBOX");
        // With true, page two [2, 3] merges into a new list [1, 2, 3], and the repeat of id 2 is
        // dropped. firstPage keeps its two items.
        model.setEmailList("INBOX", Arrays.asList(email("2"), email("3")), new HashMap<String, Object>(), true);
        List<EmailVO> bothPages = model.getEmailList("INBOX");
        assertNotSame(firstPage, bothPages);
        assertEquals(2, firstPage.size());
        assertEquals(3, bothPages.size());
        // The id-2 object that is kept is the first page's instance, not the later copy.
        assertSame(firstPage.get(1), model.getEmail("INBOX", "2"));
        // With false the folder's list is replaced outright, so only one mail remains.
        model.setEmailList("INBOX", Collections.singletonList(email("9")), new HashMap<String, Object>(), false);
        assertEquals(1, model.getEmailList("INBOX").size());
    }

    @Test
    public void surveyQuestionsAreHandedBackAsStoredAndNullPastTheEnd() {
        SurveyQuestionModel model = SurveyQuestionModel.getInstance();
        SurveyQuestionVO question = new SurveyQuestionVO();
        model.setQuestionList("s1", new ArrayList<>(Collections.singletonList(question)), null);
        // getQuestionList returns the stored list itself, so an answer set through it is seen by
        // getQuestion.
        model.getQuestionList("s1").get(0).setAnswer("yes");
        assertEquals("yes", model.getQuestion("s1", 0).getAnswer());
        // Index 1 is past the single question and gives null rather than an exception. An unknown
        // survey gives an empty list and a timestamp of 0.
        assertNull(model.getQuestion("s1", 1));
        assertEquals(0, model.getQuestionList("unknown").size());
        assertEquals(0L, model.getTimestamp("unknown"));
    }

    private static CourseVO subject(String name, String code) {
        CourseVO subject = new CourseVO();
        subject.setSubjectName(name);
        subject.setSubjectCode(code);
        return subject;
    }

    private static EmailVO email(String id) {
        EmailVO email = new EmailVO();
        email.setId(id);
        return email;
    }
}
