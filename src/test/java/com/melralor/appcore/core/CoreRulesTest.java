/*
 * Robolectric tests of shared core rules. JsonParser returns the given default instead of
 * throwing. ModulesModel answers from a module's config or else from the app configuration.
 * NotificationCoreModel and NotificationCore count unread notifications by profile, category and
 * course and show the counts on badges.
 */
package com.melralor.appcore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.appcore.utils.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void jsonParserFallsBackInsteadOfThrowing() throws Exception {
        // The reply has a JSON null, a number and a boolean written as text, to test each
        // fallback.
        JSONObject reply = new JSONObject("{\"name\":null,\"count\":3,\"flag\":\"true\"}");
        // A null object, a JSON null value and a missing key all return the default "-".
        assertEquals("-", JsonParser.getString(null, "name", "-"));
        assertEquals("-", JsonParser.getString(reply, "name", "-"));
        assertEquals("-", JsonParser.getString(reply, "missing", "-"));
        // A number is read as its text, "3".
        assertEquals("3", JsonParser.getString(reply, "count", "-"));
        // The text "true" is read as a boolean.
        assertEquals(true, JsonParser.getBoolean(reply, "flag", false));
        // Unparseable text gives an empty object.
        assertEquals("{}", JsonParser.getJSONObject("not json", "response").toString());
        // "list" holds an object, not an array, so an empty array comes back.
        assertEquals("[]", JsonParser.getJSONArray("{\"list\":{}}", "list").toString());
        assertEquals("{}", JsonParser.createJSONObject(null).toString());
    }

    @Test
    public void modulesFallBackToTheAppConfiguration() {
        ModulesModel modules = ModulesModel.getInstance();
        // With no module, or a module without its own value, the colour comes from the app level.
        assertEquals(Color.parseColor("#FF5000"), modules.getCustomColor(null, "header_bottom_line_color"));
        assertEquals(Color.parseColor("#FF5000"), modules.getCustomColor("course", "header_bottom_line_color"));
        // An unknown colour key still gives a colour rather than failing.
        assertEquals(Color.parseColor("#333333"), modules.getCustomColor("event", "no_such_color"));
        assertEquals(DailyLoginImpl.class.getName(), modules.getClass("app", "dailyLogin"));
        // A key missing for a module gives null, not an app-level class.
        assertNull(modules.getClass("event", "activity"));
        assertEquals("com.melralor.au.torrens.app", modules.getMelralorApp());
        assertEquals(0, modules.getJSONArrayConfig("event", "roles").length());
    }

    @Test
    public void unreadCountsFollowCategoryCourseAndReadMarks() throws Exception {
        // The profile is committed synchronously so the notification model sees "student".
        RuntimeEnvironment.getApplication().getSharedPreferences("com.melralor.au.torrens", 0).edit().putString("profile", "student").commit();
        NotificationCoreModel model = NotificationCoreModel.getInstance();
        // Three notifications: two unread "ann" in courses A and B, and one read "msg" in course
        // A.
        model.setNotifications("student", new JSONArray("[{\"id\":\"1\",\"category\":\"ann\",\"read\":false,\"courseId\":\"A\"},"
                + "{\"id\":\"2\",\"category\":\"ann\",\"read\":false,\"courseId\":\"B\"},"
                + "{\"id\":\"3\",\"category\":\"msg\",\"read\":true,\"courseId\":\"A\"}]"));
        // The two unread "ann" count; the read "msg" does not.
        assertEquals(2, model.getTotalUnread("student"));
        // Counts are kept per profile, so "public" has none.
        assertEquals(0, model.getUnreadByCategory("public", "ann"));

        TextView annBadge = new TextView(RuntimeEnvironment.getApplication());
        TextView msgBadge = new TextView(RuntimeEnvironment.getApplication());
        HashMap<String, TextView> badges = new HashMap<>();
        badges.put("ann", annBadge);
        badges.put("msg", msgBadge);
        // Filtered to course A, "ann" shows 1, only id 1, and "msg" is hidden because its only
        // item is read.
        NotificationCore.highlightingIcon(badges, "A");
        assertEquals("1", annBadge.getText().toString());
        assertEquals(View.GONE, msgBadge.getVisibility());

        // Marking "ann" read in course A leaves the course B one unread.
        NotificationCore.markRead("ann", null, "A");
        assertEquals(1, model.getUnreadByCategory("student", "ann"));
        NotificationCore.markAllRead("ann");
        // After all "ann" are marked read, the unfiltered badge is hidden.
        NotificationCore.highlightingIcon(badges);
        assertEquals(View.GONE, annBadge.getVisibility());
    }
}
