/*
 * Covers a subject's participant screens: the classmate list with its email, message and block
 * actions, the subject picker that opens grades, and the picker that chooses message recipients.
 * The tests open subject 4 through Host.openSubject and move between activities with Host.follow.
 * positionOf finds rows by name, and the JSON account in Host.backend shows whether a block was
 * stored.
 */
package com.melralor.au.torrens.participant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.melralor.au.torrens.Host;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.course.CourseActivity;
import com.melralor.au.torrens.grades.GradesActivity;
import com.melralor.au.torrens.messagebb.MessageBBActivity;
import com.melralor.au.torrens.participant.model.ParticipantVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ParticipantsTest {

    /**
     * Finds a row by display name; a missing name throws AssertionError with that name.
     */
    static int positionOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((ParticipantVO) list.getAdapter().getItem(i)).getName())) return i;
        }
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void classmatesOpenEmailMessageAndBlockAsTheBackendKeepsIt() throws Exception {
        CourseActivity subject = Host.openSubject(4);
        subject.findViewById(R.id.dash_classmate_container).performClick();
        ParticipantActivity classmates = Host.follow(subject);
        ListView list = classmates.findViewById(R.id.participant_list);
        Host.waitFor("the participants", () -> list.getAdapter().getCount() == 4);
        // The row for Ana Lopez carries the id "-1".
        assertEquals("-1", ((ParticipantVO) list.getAdapter().getItem(positionOf(list, "Ana Lopez"))).getId());

        shadowOf(list).performItemClick(positionOf(list, "Ben Ng"));
        classmates.getSupportFragmentManager().executePendingTransactions();
        classmates.findViewById(R.id.participant_email).performClick();
        // The email action opens a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(classmates).getNextStartedActivity().getAction());
        classmates.findViewById(R.id.participant_send_message_btn).performClick();
        // The message action opens the message board.
        assertEquals(MessageBBActivity.class.getName(), shadowOf(classmates).getNextStartedActivity().getComponent().getClassName());

        // Idling builds the options menu before its block item is read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(classmates).getOptionsMenu();
        assertEquals(classmates.getString(R.string.menu_participant_block), menu.findItem(R.id.menu_participant_block).getTitle().toString());
        shadowOf(classmates).clickMenuItem(R.id.menu_participant_block);
        // Blocking turns the menu title to Unblock and stops the send-message button from taking
        // clicks.
        assertEquals(classmates.getString(R.string.menu_participant_unblock), menu.findItem(R.id.menu_participant_block).getTitle().toString());
        assertFalse(classmates.findViewById(R.id.participant_send_message_btn).isClickable());
        // Once the menu is rebuilt it must still show Unblock.
        classmates.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        menu = shadowOf(classmates).getOptionsMenu();
        assertEquals(classmates.getString(R.string.menu_participant_unblock), menu.findItem(R.id.menu_participant_block).getTitle().toString());
        // The backend then lists exactly one blocked user for ana.lopez.
        Host.waitFor("the block to reach the backend", () -> Host.backend.userByNC("ana.lopez").optJSONArray("blocked").length() == 1);

        // Back on the list, the reloaded data marks Ben as blocked.
        classmates.getSupportFragmentManager().popBackStackImmediate();
        ListView refreshed = classmates.findViewById(R.id.participant_list);
        Host.waitFor("the refreshed participants", () -> Boolean.TRUE.equals(((ParticipantVO) refreshed.getAdapter().getItem(positionOf(refreshed, "Ben Ng"))).getBlocked()));
    }

    @Test
    public void thePickerOpensTheTargetForSubjectsOnly() throws Exception {
        Activity home = Host.signIn();
        home.findViewById(R.id.dash_academic_container).performClick();
        home.findViewById(R.id.dash_marks_btn).performClick();
        CourseActivity picker = Host.follow(home);
        ListView list = picker.findViewById(R.id.course_list);
        Host.waitFor("the subjects", () -> list.getAdapter().getCount() == 6);
        // Row 3 starts nothing, while row 4 opens the grades screen.
        shadowOf(list).performItemClick(3);
        assertNull(shadowOf(picker).getNextStartedActivity());
        shadowOf(list).performItemClick(4);
        assertEquals(GradesActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void recipientsArePickedSentOnAndShown() throws Exception {
        CourseActivity subject = Host.openSubject(4);
        subject.findViewById(R.id.dash_msg_contaier).performClick();
        MessageBBActivity messages = Host.follow(subject);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(messages).clickMenuItem(R.id.menu_messages_new);
        ParticipantActivity picker = Host.follow(messages);
        ListView list = picker.findViewById(R.id.participant_list);
        Host.waitFor("the participants", () -> list.getAdapter().getCount() == 4);
        shadowOf(Looper.getMainLooper()).idle();
        Button send = (Button) shadowOf(picker).getOptionsMenu().findItem(R.id.menu_office365_send_title).getActionView();
        // The send control stays disabled until someone is ticked.
        assertFalse(send.isEnabled());
        ((CheckBox) list.getAdapter().getView(positionOf(list, "Ben Ng"), null, list).findViewById(R.id.participant_check)).setChecked(true);
        assertTrue(send.isEnabled());
        send.performClick();
        Intent compose = shadowOf(picker).peekNextStartedActivity();
        // The compose intent carries a HashMap under "com.melralor.content". Its "participant"
        // entry maps Integer keys to the chosen ParticipantVO objects.
        HashMap<Integer, ParticipantVO> chosen = (HashMap<Integer, ParticipantVO>) ((HashMap<String, Object>) compose.getSerializableExtra("com.melralor.content")).get("participant");
        assertEquals("Ben Ng", chosen.values().iterator().next().getName());

        MessageBBActivity newMessage = Host.follow(picker);
        // Tapping the recipients field reopens the picker showing only the one person chosen.
        newMessage.findViewById(R.id.message_new_participants).performClick();
        ParticipantActivity shown = Host.follow(newMessage);
        ListView selected = shown.findViewById(R.id.participant_list);
        assertEquals(1, selected.getAdapter().getCount());
    }
}
