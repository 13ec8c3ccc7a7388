/*
 * Exercises writing Office 365 mail in EmailActivity: reply-all, a forward with attachments, the
 * checks on a new mail, adding and removing files, opening a downloaded attachment, and read marks
 * made offline. It reuses MailTest to open the mailbox, find rows and read the screen's fragment,
 * and checks results in the mailboxes held by Host.mail. inbox keeps only a user's inbox folder,
 * alert reads the newest dialog's text, and pickFile answers the file chooser as the system would.
 * Most checks wait with Host.waitFor because sending completes some time later.
 */
package com.melralor.au.torrens.office365;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.au.torrens.Host;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.home.HomeActivity;

import net.dankito.richtexteditor.android.RichTextEditor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MailComposeTest {
    /**
     * These are the two recipients whose mailboxes the tests read through inbox.
     */
    private static final String BEN = "ben.ng@student.university.example";
    private static final String JOHN = "john.smith@staff.university.example";

    /**
     * Builds a new array of only the messages whose parentFolderId is "inbox", so copies the user
     * keeps in other folders are not counted.
     */
    static JSONArray inbox(String user) throws Exception {
        JSONArray all = Host.mail.mailbox(user).getJSONArray("messages");
        JSONArray inbox = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if ("inbox".equals(all.getJSONObject(i).getString("parentFolderId"))) inbox.put(all.getJSONObject(i));
        }
        return inbox;
    }

    static String alert() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Opens a message by id, then calls MailTest.current so that pending fragment transactions run
     * before the caller looks for detail views.
     */
    static void openMessage(EmailActivity mail, String id) {
        ListView list = mail.findViewById(R.id.email365_list);
        shadowOf(list).performItemClick(MailTest.positionOf(list, id));
        MailTest.current(mail);
    }

    @Test
    public void replyAllReachesTheSenderAndTheOthers() throws Exception {
        EmailActivity mail = MailTest.openMail();
        openMessage(mail, "m3");
        mail.findViewById(R.id.email365_replyall_btn).performClick();
        Host.waitFor("the reply draft", () -> MailTest.current(mail) instanceof EmailReplyFragment);
        // After separators and spaces are stripped, the To field holds only John. Ben is not in
        // it, yet the wait below also needs the reply in his inbox.
        assertEquals(JOHN, ((EditText) mail.findViewById(R.id.office365_new_email_to)).getText().toString().trim().replace(";", ""));
        ((RichTextEditor) mail.findViewById(R.id.editor)).setText("Thank you, John.");
        mail.findViewById(R.id.email365_send_btn).performClick();
        Host.waitFor("the reply to arrive", () -> inbox(JOHN).length() == 1 && inbox(BEN).length() == 1);
        // A reply takes the original subject with "RE: " in front.
        assertEquals("RE: Reading list", inbox(JOHN).getJSONObject(0).getString("subject"));
        assertTrue(inbox(JOHN).getJSONObject(0).getJSONObject("body").getString("content").contains("Thank you, John."));
    }

    @Test
    public void aForwardCarriesTheAttachments() throws Exception {
        EmailActivity mail = MailTest.openMail();
        // Storage permissions are granted before a file is picked for the attachment.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openMessage(mail, "m3");
        mail.findViewById(R.id.email365_forward_btn).performClick();
        Host.waitFor("the forward draft", () -> MailTest.current(mail) instanceof EmailReplyFragment);
        mail.findViewById(R.id.email365_attached_btn).performClick();
        pickFile(mail, "notes.txt", "Week 1 notes");
        // Popping the back stack returns from the attachments list to the draft.
        mail.getSupportFragmentManager().popBackStackImmediate();
        ((EditText) mail.findViewById(R.id.office365_new_email_to)).setText(BEN);
        ((RichTextEditor) mail.findViewById(R.id.editor)).setText("For our group work.");
        mail.findViewById(R.id.email365_send_btn).performClick();
        Host.waitFor("the forward to arrive", () -> inbox(BEN).length() == 1);
        JSONObject forward = inbox(BEN).getJSONObject(0);
        // A forward takes the original subject with "FWD: " in front.
        assertEquals("FWD: Reading list", forward.getString("subject"));
        String attachments = forward.getJSONArray("attachments").toString();
        assertTrue(attachments.contains("reading-list.pdf") && attachments.contains("notes.txt"));
        // The file added goes once, beside the message's own attachments.
        assertEquals(MailTest.message("m3").getJSONArray("attachments").length() + 1, forward.getJSONArray("attachments").length());
    }

    @Test
    public void aNewMailIsCheckedThenSentAndBackAsksFirst() throws Exception {
        EmailActivity mail = MailTest.openMail();
        mail.findViewById(R.id.email365_new_email).performClick();
        EditText to = mail.findViewById(R.id.office365_new_email_to);
        EditText subject = mail.findViewById(R.id.office365_new_email_subject);
        // This send has nothing filled in, so the empty-address alert comes first.
        mail.findViewById(R.id.email365_send_btn).performClick();
        assertEquals(mail.getString(R.string.office365_error_empty_email), alert());
        to.setText("not an address");
        mail.findViewById(R.id.email365_send_btn).performClick();
        // The invalid-address message has the typed text formatted into it.
        assertEquals(String.format(mail.getString(R.string.office365_error_invalid_email), "not an address"), alert());
        to.setText(BEN);
        subject.setText("Tuesday");
        mail.findViewById(R.id.email365_send_btn).performClick();
        // With a valid address and a subject in place, the empty body is what the alert now
        // reports.
        assertEquals(mail.getString(R.string.office365_error_empty_body), alert());

        // Pressing back on a draft asks before discarding it, and dismissing the dialog keeps the
        // draft open.
        mail.onBackPressed();
        assertEquals(mail.getString(R.string.office365_msg_discard_message), alert());
        ShadowDialog.getLatestDialog().dismiss();
        // To is cleared so that the address has to come from the contact picker.
        to.setText("");
        mail.findViewById(R.id.office365_new_email_add_contact).performClick();
        ListView contacts = mail.findViewById(R.id.email365_list);
        Host.waitFor("the contacts", () -> MailTest.current(mail) instanceof ContactListFragment && contacts.getAdapter().getCount() == 2);
        // Ticks the first of the two contacts, which the check below shows to be Ben.
        contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.contact_email_check).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first builds the contact screen's menu so that its OK item exists.
        shadowOf(mail).clickMenuItem(R.id.menu_office365_contacts_ok);
        Host.waitFor("the picked recipient", () -> ((EditText) mail.findViewById(R.id.office365_new_email_to)).getText().toString().contains(BEN));

        ((RichTextEditor) mail.findViewById(R.id.editor)).setText("See you at the library.");
        mail.findViewById(R.id.email365_send_btn).performClick();
        Host.waitFor("the mail to arrive", () -> inbox(BEN).length() == 1);
        assertEquals("Tuesday", inbox(BEN).getJSONObject(0).getString("subject"));

        // After sending, the screen goes back to the list, and a new draft starts with an empty To
        // field, so the last recipient does not carry over.
        Host.waitFor("the list", () -> MailTest.current(mail) instanceof EmailListFragment);
        mail.findViewById(R.id.email365_new_email).performClick();
        assertEquals("", ((EditText) mail.findViewById(R.id.office365_new_email_to)).getText().toString());
    }

    /** Picks a file in the chooser that the attachments screen opened. */
    static void pickFile(EmailActivity mail, String name, String text) throws Exception {
        // Idling builds the attachments screen's menu before the add-file item is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(mail).clickMenuItem(R.id.menu_office365_add_file);
        // getNextStartedActivity takes the chooser intent off the queue so that receiveResult can
        // answer that same request.
        Intent chooser = shadowOf(mail).getNextStartedActivity();
        File file = new File(mail.getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // The result carries a file URI for a file just written to the cache folder, as a file
        // picker returns one.
        shadowOf(mail).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void attachmentsAreAddedRemovedAndSent() throws Exception {
        EmailActivity mail = MailTest.openMail();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mail.findViewById(R.id.email365_new_email).performClick();
        ((EditText) mail.findViewById(R.id.office365_new_email_to)).setText(BEN);
        ((EditText) mail.findViewById(R.id.office365_new_email_subject)).setText("Notes");
        ((RichTextEditor) mail.findViewById(R.id.editor)).setText("Here are my notes.");
        mail.findViewById(R.id.email365_attached_btn).performClick();
        ListView files = mail.findViewById(R.id.email365_list);
        pickFile(mail, "notes.txt", "Week 1 notes");
        pickFile(mail, "draft.txt", "Not this one");
        assertEquals(2, files.getAdapter().getCount());
        // Long-pressing the second row, draft.txt, opens a list dialog. Its first item removes the
        // file, which leaves only notes.txt.
        files.getOnItemLongClickListener().onItemLongClick(files, null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        assertEquals(1, files.getAdapter().getCount());

        // The test goes back to the draft before sending, so the send button is on screen.
        mail.getSupportFragmentManager().popBackStackImmediate();
        mail.findViewById(R.id.email365_send_btn).performClick();
        Host.waitFor("the mail to arrive", () -> inbox(BEN).length() == 1);
        JSONArray attachments = inbox(BEN).getJSONObject(0).getJSONArray("attachments");
        assertEquals(1, attachments.length());
        assertEquals("notes.txt", attachments.getJSONObject(0).getString("name"));
    }

    @Test
    public void anAttachmentIsSavedAndOpened() throws Exception {
        EmailActivity mail = MailTest.openMail();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // External storage is reported as mounted so the attachment can be saved there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // As on a device, the public Downloads folder is inside the external storage.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // The Downloads folder is created so the saved file has somewhere to go.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        openMessage(mail, "m3");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(mail).clickMenuItem(R.id.menu_office365_attachments);
        ListView attachments = mail.findViewById(R.id.email365_list);
        // m3 has exactly one attachment.
        Host.waitFor("the attachments", () -> MailTest.current(mail) instanceof AttachmentsListFragment && attachments.getAdapter().getCount() == 1);
        shadowOf(attachments).performItemClick(0);
        // Tapping the row saves the file and starts a viewer, and the wait ends once an activity
        // start is queued.
        Host.waitFor("the file to open", () -> shadowOf(mail).peekNextStartedActivity() != null);
        Intent open = shadowOf(mail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The file is handed over as a content URI under the app's provider authority.
        assertTrue(open.getDataString().startsWith("content://com.melralor.au.torrens.provider/"));
        ImageView downloaded = attachments.getAdapter().getView(0, null, attachments).findViewById(R.id.attachment_file_downloaded);
        // Once saved, the row's indicator shows the green_selected background.
        assertEquals(R.drawable.green_selected, shadowOf(downloaded.getBackground()).getCreatedFromResId());
    }

    @Test
    public void readMarksMadeOfflineAreSentWhenTheListOpensAgainAndTheBadgeCounts() throws Exception {
        EmailActivity mail = MailTest.openMail();
        ConnectivityManager connectivity = (ConnectivityManager) mail.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored after the offline step.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openMessage(mail, "m4");
        // While offline, opening m4 leaves it unread in the mailbox; the read mark is held back.
        Host.waitFor("the read mark queued", () -> !MailTest.message("m4").getBoolean("isRead"));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Going back to the list with the network restored sends the held read mark.
        mail.getSupportFragmentManager().popBackStackImmediate();
        Host.waitFor("the read mark sent", () -> MailTest.message("m4").getBoolean("isRead"));

        Activity home = Host.launch(HomeActivity.class);
        TextView badge = home.findViewById(R.id.dash_badge_email);
        // The home screen's badge then shows one unread mail.
        Host.waitFor("the unread mail badge", () -> "1".equals(badge.getText().toString()));
    }
}
