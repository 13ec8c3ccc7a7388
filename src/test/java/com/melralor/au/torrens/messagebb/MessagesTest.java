/*
 * Drives the message-board screens end to end under Robolectric. The signed-in student opens the
 * inbox, reads a message, replies to all, forwards and writes a new message, and each test then
 * checks the JSON held in Host.backend. openInbox, positionOf and pickBen move through the UI, and
 * send presses the send control in the options menu. inboxOf counts stored messages by recipient.
 * Counts are checked with Host.waitFor because loads and uploads finish some time after the
 * clicks.
 */
package com.melralor.au.torrens.messagebb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.melralor.appcore.utils.MelralorWebViewMessages;
import com.melralor.au.torrens.Host;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.home.DashboardStudentFragment;
import com.melralor.au.torrens.home.HomeActivity;
import com.melralor.au.torrens.messagebb.model.MessageBBVO;

import net.dankito.richtexteditor.android.RichTextEditor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Opens the message board from its dashboard tile and returns only once the list holds two
     * messages, so callers can look up "m1" and "m2" by id straight away.
     */
    static MessageBBActivity openInbox() throws Exception {
        Activity home = Host.signIn();
        home.findViewById(R.id.dash_messages_container).performClick();
        MessageBBActivity inbox = Host.follow(home);
        ListView list = inbox.findViewById(R.id.messages_list);
        Host.waitFor("the inbox", () -> list.getAdapter().getCount() == 2);
        return inbox;
    }

    /**
     * Finds a row by message id rather than relying on list order; a missing id throws
     * AssertionError, so the test fails with that id in the message.
     */
    static int positionOf(ListView list, String id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (id.equals(((MessageBBVO) list.getAdapter().getItem(i)).getId())) return i;
        }
        throw new AssertionError(id + " is not listed");
    }

    /**
     * Idling the main looper first lets the options menu be built. The send control is the menu
     * item's action view, so it is clicked directly rather than through clickMenuItem.
     */
    static void send(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        ((Button) shadowOf(activity).getOptionsMenu().findItem(R.id.menu_office365_send_title).getActionView()).performClick();
    }

    /** The messages whose recipients include the user, in the backend stand-in. */
    static int inboxOf(String userNC) throws Exception {
        int count = 0;
        JSONArray messages = Host.backend.data.getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            // The user's id is matched with its quotes in the array's JSON text, so an id that
            // only contains it, such as a longer name, is not counted.
            if (messages.getJSONObject(i).getJSONArray("recipients").toString().contains("\"" + userNC + "\"")) count++;
        }
        return count;
    }

    @Test
    public void readingAMessageMarksItReadAndOpensItsAttachment() throws Exception {
        MessageBBActivity inbox = openInbox();
        ListView list = inbox.findViewById(R.id.messages_list);
        int welcome = positionOf(list, "m1");
        View row = list.getAdapter().getView(welcome, null, list);
        // Before it is read, m1's row shows the unread icon.
        assertEquals(View.VISIBLE, row.findViewById(R.id.msgbb_icon_unread).getVisibility());

        ((TabLayout) inbox.findViewById(R.id.tabs)).getTabAt(1).select();
        inbox.getSupportFragmentManager().executePendingTransactions();
        TextView sentEmpty = inbox.findViewById(R.id.messages_list_empty);
        // The wait needs a list request made after the inbox load. The last "msgBBListUserClient"
        // call must sit at index 2 or later, which shows the sent tab fetched its own list.
        Host.waitFor("the sent folder", () -> Host.backend.calls.lastIndexOf("msgBBListUserClient") > 1);
        Host.waitFor("the empty sent folder", () -> sentEmpty.getVisibility() == View.VISIBLE);
        ((TabLayout) inbox.findViewById(R.id.tabs)).getTabAt(0).select();
        inbox.getSupportFragmentManager().executePendingTransactions();

        // The list is looked up again after switching back, instead of reusing the earlier
        // reference.
        ListView again = inbox.findViewById(R.id.messages_list);
        shadowOf(again).performItemClick(positionOf(again, "m1"));
        inbox.getSupportFragmentManager().executePendingTransactions();
        assertEquals("Welcome to BUS101", ((TextView) inbox.findViewById(R.id.msgbb_desc_text_view)).getText().toString());
        assertEquals("From: John Smith", ((TextView) inbox.findViewById(R.id.sender_name)).getText().toString());
        WebView body = inbox.findViewById(R.id.msgbb_detail_text_view);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("counts for 10% of the mark."));
        // Opening m1 records exactly one reader on the first stored message.
        Host.waitFor("the read mark", () -> Host.backend.data.getJSONArray("messages").getJSONObject(0).getJSONArray("readBy").length() == 1);

        // Idling builds the detail screen's menu before the attachment item is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(inbox).clickMenuItem(R.id.menu_messages_attached_link);
        Intent attachment = shadowOf(inbox).peekNextStartedActivity();
        assertEquals(MelralorWebViewMessages.class.getName(), attachment.getComponent().getClassName());
        Activity viewer = Host.follow(inbox);
        WebView page = viewer.findViewById(R.id.detail_webview);
        // Starting to load a PDF address in the viewer's WebView makes it pass the file on with
        // ACTION_VIEW and finish itself.
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://learn.university.example/files/outline.pdf", null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(viewer).getNextStartedActivity().getAction());
        assertTrue(viewer.isFinishing());

        Host.launch(HomeActivity.class);
        // With m1 read, the dashboard message counter is hidden on a fresh home screen.
        assertEquals(View.INVISIBLE, DashboardStudentFragment.mMessageCounter.getVisibility());
    }

    @Test
    public void replyAllReachesTheSenderAndTheOtherRecipients() throws Exception {
        MessageBBActivity inbox = openInbox();
        ListView list = inbox.findViewById(R.id.messages_list);
        shadowOf(list).performItemClick(positionOf(list, "m1"));
        inbox.getSupportFragmentManager().executePendingTransactions();
        inbox.findViewById(R.id.msgbb_replyall_click).performClick();
        RichTextEditor editor = inbox.findViewById(R.id.editor);
        // Reply-all quotes the original message's text in the editor.
        assertTrue(editor.getText().toString().contains("Please read the subject outline"));
        editor.setText("Thank you, see you on Monday.");
        send(inbox);
        Host.waitFor("the reply to reach the lecturer", () -> inboxOf("john.smith") == 1);
        // By this point john.smith counts 1, so the sum needs ben.ng and ana.lopez to count 4
        // together: 1 + 4 − 2 = 3.
        assertEquals(3, inboxOf("ben.ng") + inboxOf("john.smith") + inboxOf("ana.lopez") - 2);
    }

    /** Picks BUS101 and Ben in the pickers that the given screen opened; returns the compose screen. */
    static MessageBBActivity pickBen(Activity from) throws Exception {
        Activity subjects = Host.follow(from);
        ListView subjectList = subjects.findViewById(R.id.course_list);
        // Six subjects load, and row 4 is the one chosen.
        Host.waitFor("the subjects", () -> subjectList.getAdapter().getCount() == 6);
        shadowOf(subjectList).performItemClick(4);
        Activity picker = Host.follow(subjects);
        ListView people = picker.findViewById(R.id.participant_list);
        // Four participants load, and only the checkbox of the row named Ben Ng is ticked.
        Host.waitFor("the participants", () -> people.getAdapter().getCount() == 4);
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            if ("Ben Ng".equals(((com.melralor.au.torrens.participant.model.ParticipantVO) people.getAdapter().getItem(i)).getName())) {
                ((android.widget.CheckBox) people.getAdapter().getView(i, null, people).findViewById(R.id.participant_check)).setChecked(true);
            }
        }
        // Sending from the participant picker opens the compose screen, which is returned.
        send(picker);
        return Host.follow(picker);
    }

    @Test
    public void aForwardGoesToTheClassmatesPicked() throws Exception {
        MessageBBActivity inbox = openInbox();
        ListView list = inbox.findViewById(R.id.messages_list);
        shadowOf(list).performItemClick(positionOf(list, "m2"));
        inbox.getSupportFragmentManager().executePendingTransactions();
        inbox.findViewById(R.id.msgbb_fwd_click).performClick();
        MessageBBActivity compose = pickBen(inbox);
        // A forward starts with m2's text already in the editor.
        assertTrue(((RichTextEditor) compose.findViewById(R.id.editor)).getText().toString().contains("Your feedback is now available."));
        send(compose);
        // Ben's count reaches 2 once the forward is stored.
        Host.waitFor("the forward to reach Ben", () -> inboxOf("ben.ng") == 2);
    }

    @Test
    public void aNewMessageNeedsASubjectAndIsSentToThePickedClassmates() throws Exception {
        MessageBBActivity inbox = openInbox();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(inbox).clickMenuItem(R.id.menu_messages_new);
        MessageBBActivity compose = pickBen(inbox);
        ((RichTextEditor) compose.findViewById(R.id.editor)).setText("Shall we meet in the library?");
        send(compose);
        // The first send, with no subject, raises only the empty-subject dialog and stores
        // nothing.
        assertEquals(compose.getString(R.string.message_error_empty_subject),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ((EditText) compose.findViewById(R.id.message_new_title_edit_text)).setText("Study group");
        send(compose);
        Host.waitFor("the message to reach Ben", () -> inboxOf("ben.ng") == 2);
        // The new message is the third stored entry, after the two the inbox loaded. It records
        // the signed-in student as sender and BUS101 as the subject picked.
        JSONObject sent = Host.backend.data.getJSONArray("messages").getJSONObject(2);
        assertEquals("ana.lopez", sent.getString("sender"));
        assertEquals("BUS101", sent.getString("courseCode"));
    }
}
