/*
 * Walks the settings rows: help, about, terms, performance and notification preferences. The open
 * helper clicks a row, runs the pending fragment transactions at once, and returns the fragment
 * now in main_container. Each section is therefore popped off the back stack before the next row
 * is opened. The performance section checks back-key handling for an empty and a filled maximum,
 * and the notification section checks the saved categories.
 */
package com.melralor.au.torrens.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melralor.au.torrens.Host;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.settings.model.SettingsHelpVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static Fragment open(SettingsActivity settings, int row) {
        ListView list = settings.findViewById(R.id.settings_list);
        shadowOf(list).performItemClick(row);
        // Fragment commits are asynchronous, so without this the new fragment may not be in the
        // container when it is looked up.
        settings.getSupportFragmentManager().executePendingTransactions();
        return settings.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void helpAboutTermsAndPerformance() throws Exception {
        Host.signIn();
        SettingsActivity settings = Host.launch(SettingsActivity.class);

        ListView help = open(settings, 1).getView().findViewById(R.id.settings_help_list);
        String first = ((SettingsHelpVO) help.getAdapter().getItem(0)).getName();
        String second = ((SettingsHelpVO) help.getAdapter().getItem(1)).getName();
        // There are 18 help entries, expected in name order ignoring case; only the first two are
        // compared.
        assertEquals(18, help.getAdapter().getCount());
        assertTrue(first.compareToIgnoreCase(second) <= 0);
        settings.getSupportFragmentManager().popBackStackImmediate();

        TextView version = open(settings, 2).getView().findViewById(R.id.settings_version_name);
        assertEquals("Version 3.3.0", version.getText().toString());
        settings.getSupportFragmentManager().popBackStackImmediate();

        assertTrue(open(settings, 3) instanceof SettingsTermsFragment);
        settings.getSupportFragmentManager().popBackStackImmediate();

        SettingPerformanceFragment performance = (SettingPerformanceFragment) open(settings, 4);
        EditText max = performance.getView().findViewById(R.id.settings_performance_edit_text);
        assertEquals("40", max.getText().toString());
        // Editing the Editable in place changes the shown text to the new value.
        max.getText().replace(0, 2, "25");
        assertEquals("25", max.getText().toString());
        max.setText("");
        // onKey returns true for the back key while the field is empty, and false once it holds a
        // value.
        assertTrue(performance.onKey(max, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        max.setText("25");
        assertFalse(performance.onKey(max, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        settings.getSupportFragmentManager().popBackStackImmediate();
        // Once the section is popped, the entered value is stored under numMaxList.
        assertEquals("25", settings.getSharedPreferences(settings.getPackageName(), 0).getString("numMaxList", ""));
    }

    @Test
    public void notificationPreferencesAreReadAndSaved() throws Exception {
        Host.signIn();
        SettingsActivity settings = Host.launch(SettingsActivity.class);
        open(settings, 5);
        // The preferences load asynchronously into a dialog with a list, so the test polls until
        // that list exists.
        Host.waitFor("the preferences", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView categories = dialog.getListView();
        // There are three categories: the first is checked and the third is not, and clicking the
        // third checks it.
        assertEquals(3, categories.getCount());
        assertTrue(categories.isItemChecked(0));
        assertFalse(categories.isItemChecked(2));
        shadowOf(categories).performItemClick(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling runs the save; the saved toast shows the request finished, and the backend record
        // then marks the third category as checked with "1".
        Host.waitFor("the saved toast", () -> settings.getString(R.string.settings_notif_save_changes).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", Host.backend.userByNC("ana.lopez").getJSONArray("notificationPreferences").getJSONObject(2).getString("checked"));
    }
}
