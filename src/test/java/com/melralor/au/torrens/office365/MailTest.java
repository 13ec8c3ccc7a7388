/*
 * Drives the Office 365 mail screens: it lists and pages the inbox, opens a message, marks it read
 * and unread, and deletes it, first to Deleted Items and then for good. The static helpers are
 * shared with MailComposeTest. openMail signs in and waits for the first page, current runs
 * pending fragment transactions and returns the fragment on screen, message reads the student's
 * mailbox in Host.mail, and positionOf finds a row by mail id.
 */
package com.melralor.au.torrens.office365;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.melralor.au.torrens.Host;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.office365.model.EmailVO;
import com.melralor.au.torrens.office365.model.FolderVO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MailTest {

    static EmailActivity openMail() throws Exception {
        Activity home = Host.signIn();
        home.findViewById(R.id.dash_email_container).performClick();
        EmailActivity mail = Host.follow(home);
        // The first page holds three mails.
        Host.waitFor("the inbox", () -> ((ListView) mail.findViewById(R.id.email365_list)).getAdapter().getCount() == 3);
        return mail;
    }

    static Fragment current(EmailActivity mail) {
        // Pending transactions run first, so a fragment swapped in by a click is the one found.
        mail.getSupportFragmentManager().executePendingTransactions();
        return mail.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    static JSONObject message(String id) throws Exception {
        JSONArray messages = Host.mail.mailbox(Host.STUDENT).getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            if (messages.getJSONObject(i).getString("id").equals(id)) return messages.getJSONObject(i);
        }
        // Returns null when the id is gone, which the final wait uses as proof of deletion for
        // good.
        return null;
    }

    static int positionOf(ListView list, String id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows that are not EmailVO are skipped, so other items in the adapter cannot break
            // the cast.
            if (item instanceof EmailVO && id.equals(((EmailVO) item).getId())) return i;
        }
        throw new AssertionError(id + " is not listed");
    }

    @Test
    public void foldersPagesReadUnreadAndDelete() throws Exception {
        EmailActivity mail = openMail();
        ListView list = mail.findViewById(R.id.email365_list);
        // m4 is the first row of the first page.
        assertEquals("m4", ((EmailVO) list.getAdapter().getItem(0)).getId());
        // Reports rows 0 to 2 of 3 as visible, meaning the list is scrolled to its end. That asks
        // for the next page, and the wait then needs m1 from it.
        shadowOf(list).getOnScrollListener().onScroll(list, 0, 3, 3);
        Host.waitFor("the next page", () -> list.getAdapter().getCount() >= 4 && positionOf(list, "m1") >= 0);

        shadowOf(list).performItemClick(positionOf(list, "m3"));
        assertTrue(current(mail) instanceof EmailDetailFragment);
        assertEquals("Reading list", ((TextView) mail.findViewById(R.id.office365_email_subject)).getText().toString());
        WebView body = mail.findViewById(R.id.office365_email_content);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("<p>Attached is the reading list.</p>"));
        Host.waitFor("the read mark", () -> message("m3").getBoolean("isRead"));
        shadowOf(Looper.getMainLooper()).idle();
        // Marking the message unread also returns to the list.
        shadowOf(mail).clickMenuItem(R.id.menu_office365_mark_unread);
        Host.waitFor("the unread mark", () -> !message("m3").getBoolean("isRead"));
        assertTrue(current(mail) instanceof EmailListFragment);

        // The list is looked up again, since the list screen came back after the detail view.
        ListView inbox = mail.findViewById(R.id.email365_list);
        shadowOf(inbox).performItemClick(positionOf(inbox, "m3"));
        current(mail);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(mail).clickMenuItem(R.id.menu_office365_delete);
        // The first delete only moves the message to the "deleteditems" folder.
        Host.waitFor("the move to Deleted Items", () -> "deleteditems".equals(message("m3").getString("parentFolderId")));

        Host.waitFor("the inbox again", () -> current(mail) instanceof EmailListFragment);
        AppCompatSpinner folders = mail.findViewById(R.id.email365_spinner);
        // The folder is chosen by its display name, not by its position in the spinner.
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            if ("Deleted Items".equals(((FolderVO) folders.getAdapter().getItem(i)).getDisplayName())) folders.setSelection(i);
        }
        ListView deleted = mail.findViewById(R.id.email365_list);
        Host.waitFor("the deleted items", () -> deleted.getAdapter().getCount() == 1);
        shadowOf(deleted).performItemClick(0);
        current(mail);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(mail).clickMenuItem(R.id.menu_office365_delete);
        // Deleting from Deleted Items removes the message from the mailbox.
        Host.waitFor("the deletion for good", () -> message("m3") == null);
    }
}
