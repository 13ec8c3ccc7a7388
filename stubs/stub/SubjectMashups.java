package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Backend stand-in: the user's subjects, their participants (with the blocks each user made),
 * marks, the academic record, and the contact lists of each provider.
 */
class SubjectMashups {

    static void register(BackendServer backend) {
        backend.addMashup("subjectGetListClient", params -> {
            JSONObject user = backend.user(params);
            if (user == null) return BackendServer.status("subjectListResponse", "NOK", "Unknown user");
            JSONArray list = new JSONArray();
            for (JSONObject subject : subjectsOf(backend, userNC(user))) {
                JSONObject item = new JSONObject(subject.toString());
                item.remove("students");
                item.remove("professors");
                JSONArray professors = new JSONArray();
                JSONArray names = subject.getJSONArray("professors");
                for (int i = 0; i < names.length(); i++) {
                    JSONObject login = backend.userByNC(names.getString(i)).getJSONObject("login");
                    professors.put(new JSONObject().put("professorName", login.getString("name"))
                            .put("professorEmail", login.getString("email")).put("type", "Lecturer")
                            .put("userIdBB", login.getString("userIdBB")));
                }
                list.put(item.put("professorList", professors));
            }
            return new JSONObject().put("subjectListResponse", new JSONObject().put("status", "OK").put("subjectList", list));
        });
        backend.addMashup("participantGetListClient", params -> {
            JSONObject me = userById(backend, params.optString("userId"));
            JSONObject subject = subject(backend, params.optString("subjectCode"));
            if (me == null || subject == null) return BackendServer.status("participantListResponse", "NOK", "Unknown subject");
            JSONArray blocked = me.optJSONArray("blocked");
            JSONArray list = new JSONArray();
            for (String member : members(subject)) {
                JSONObject user = backend.userByNC(member);
                JSONObject login = user.getJSONObject("login");
                boolean lecturer = "lecturer".equals(login.getString("profile"));
                list.put(new JSONObject().put("userIdBB", login.getString("userIdBB")).put("name", login.getString("name"))
                        .put("userName", member).put("emailID", login.getString("email")).put("image", "")
                        .put("lastConnection", user.optString("lastConnection", "-")).put("profile", lecturer ? "Lecturer" : "Student")
                        .put("deltaSeconds", "-1").put("type", user.optString("status", "inactive"))
                        .put("rosterData", new JSONObject().put("roster_id", user.getString("rosterId"))
                                .put("roster_name", login.getString("name")).put("roster_username", member))
                        .put("isBlocked", contains(blocked, login.getString("userIdBB"))));
            }
            return new JSONObject().put("participantListResponse", new JSONObject().put("status", "OK").put("participantList", list));
        });
        backend.addMashup("messagingBlockUnblockRecipientClient", params -> {
            JSONObject me = userById(backend, params.optString("userId"));
            if (me == null) return BackendServer.status("messagingBlockUnblockRecipientResponse", "NOK", "Unknown user");
            if (me.optJSONArray("blocked") == null) me.put("blocked", new JSONArray());
            JSONArray blocked = me.getJSONArray("blocked");
            String classmate = params.optString("classmateId");
            boolean block = "B".equals(params.optString("status"));
            for (int i = blocked.length() - 1; i >= 0; i--) {
                if (blocked.getString(i).equals(classmate)) blocked.remove(i);
            }
            if (block) blocked.put(classmate);
            return new JSONObject().put("messagingBlockUnblockRecipientResponse", new JSONObject().put("status", "OK")
                    .put("msg", block ? "User blocked" : "User unblocked"));
        });
        backend.addMashup("gradesGetGradesByCourse", params -> {
            JSONObject user = backend.userByBlackboardId(params.optString("studentId"));
            if (user == null) return BackendServer.status("gradeListByCourseResponse", "NOK", "Unknown user");
            JSONArray grades = user.optJSONObject("grades") == null ? null : user.getJSONObject("grades").optJSONArray(params.optString("courseNC"));
            return new JSONObject().put("gradeListByCourseResponse", new JSONObject().put("status", "OK")
                    .put("list", grades != null ? grades : new JSONArray()));
        });
        backend.addMashup("gradesGetAcademicRecordsClient", params -> {
            JSONObject user = userById(backend, params.optString("userId"));
            if (user == null) return BackendServer.status("output", "NOK", "Unknown user");
            List<JSONObject> records = new ArrayList<>();
            JSONArray stored = user.optJSONArray("academicRecords");
            for (int i = 0; stored != null && i < stored.length(); i++) records.add(stored.getJSONObject(i));
            records.sort((a, b) -> a.optString("courseName").compareToIgnoreCase(b.optString("courseName")));
            return new JSONObject().put("output", new JSONObject().put("status", "OK").put("list", new JSONArray(records)));
        });
        backend.addMashup("contactUsGetListClient", params -> {
            JSONArray list = backend.data.getJSONObject("contacts").optJSONArray(params.optString("providerId"));
            if (list == null) return new JSONObject().put("contactUs", new JSONObject().put("status", "NOK")
                    .put("message", "No contacts for this provider").put("list", new JSONArray()));
            return new JSONObject().put("contactUs", new JSONObject().put("status", "OK").put("list", list));
        });
    }

    static String userNC(JSONObject user) {
        return user.optJSONObject("login").optString("userNC");
    }

    static JSONObject userById(BackendServer backend, String userId) {
        JSONArray users = backend.data.optJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.optJSONObject(i).optJSONObject("login").optString("userId").equals(userId)) return users.optJSONObject(i);
        }
        return null;
    }

    static JSONObject subject(BackendServer backend, String code) {
        JSONArray subjects = backend.data.optJSONArray("subjects");
        for (int i = 0; i < subjects.length(); i++) {
            if (subjects.optJSONObject(i).optString("subjectCode").equals(code)) return subjects.optJSONObject(i);
        }
        return null;
    }

    /** The subjects the user studies or teaches. */
    static List<JSONObject> subjectsOf(BackendServer backend, String userNC) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        JSONArray subjects = backend.data.getJSONArray("subjects");
        for (int i = 0; i < subjects.length(); i++) {
            if (members(subjects.getJSONObject(i)).contains(userNC)) result.add(subjects.getJSONObject(i));
        }
        return result;
    }

    private static List<String> members(JSONObject subject) throws JSONException {
        List<String> members = new ArrayList<>();
        for (String role : new String[]{"professors", "students"}) {
            JSONArray names = subject.getJSONArray(role);
            for (int i = 0; i < names.length(); i++) members.add(names.getString(i));
        }
        return members;
    }

    private static boolean contains(JSONArray values, String value) {
        for (int i = 0; values != null && i < values.length(); i++) {
            if (values.optString(i).equals(value)) return true;
        }
        return false;
    }
}
