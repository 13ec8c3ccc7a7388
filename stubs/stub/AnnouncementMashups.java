package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backend stand-in: announcements of the university (no subject) and of each subject, with the
 * read marks of each user; reading one also reads its notification.
 */
class AnnouncementMashups {

    static void register(BackendServer backend) {
        backend.addMashup("annGetListByUserClient", params -> {
            JSONObject user = backend.userByBlackboardId(params.optString("userIdBB"));
            if (user == null) return BackendServer.status("annListResponse", "NOK", "Unknown user");
            return list(backend, user, null, Integer.parseInt(params.optString("numMax", "40")));
        });
        backend.addMashup("annGetListBothSourcesForCourseClient", params -> {
            JSONObject user = backend.userByBlackboardId(params.optString("userIdBB"));
            if (user == null) return BackendServer.status("annListResponse", "NOK", "Unknown user");
            return list(backend, user, params.optString("courseIdBB"), Integer.parseInt(params.optString("numMax", "40")));
        });
        backend.addMashup("markAnnouncementAsReadClient", params -> {
            JSONObject user = SubjectMashups.userById(backend, params.optString("userId"));
            JSONArray announcements = backend.data.getJSONArray("announcements");
            for (int i = 0; user != null && i < announcements.length(); i++) {
                JSONObject announcement = announcements.getJSONObject(i);
                if (announcement.getString("discussion_id").equals(params.optString("id"))) {
                    announcement.getJSONArray("readBy").put(SubjectMashups.userNC(user));
                    JSONArray notifications = user.getJSONArray("notifications");
                    for (int j = 0; j < notifications.length(); j++) {
                        if (announcement.getString("discussion_id").equals(notifications.getJSONObject(j).optString("itemId"))) {
                            notifications.getJSONObject(j).put("read", true);
                        }
                    }
                }
            }
            return BackendServer.status("annMarkReadResponse", user != null ? "OK" : "NOK", "");
        });
    }

    /** The user's announcements (those of one subject when course is set), newest first. */
    private static JSONObject list(BackendServer backend, JSONObject user, String course, int max) throws JSONException {
        String me = SubjectMashups.userNC(user);
        JSONArray announcements = backend.data.getJSONArray("announcements");
        JSONArray list = new JSONArray();
        // Walks the stored announcements from last to first, so later entries come out first, and
        // stops once max items are kept; numMax defaults to 40.
        for (int i = announcements.length() - 1; i >= 0 && list.length() < max; i--) {
            JSONObject announcement = announcements.getJSONObject(i);
            String subject = announcement.getString("courseCodeDisplay");
            boolean mine = subject.isEmpty() || SubjectMashups.subjectsOf(backend, me).contains(SubjectMashups.subject(backend, subject));
            if (!mine || (course != null && !course.equals(subject))) continue;
            JSONObject item = new JSONObject(announcement.toString());
            item.remove("readBy");
            // Status is R when readBy holds this user's userNC as a quoted string, otherwise U;
            // readBy itself is left out of the answer.
            item.put("status", announcement.getJSONArray("readBy").toString().contains("\"" + me + "\"") ? "R" : "U");
            list.put(item);
        }
        return new JSONObject().put("annListResponse", new JSONObject().put("status", "OK").put("annList", list));
    }
}
