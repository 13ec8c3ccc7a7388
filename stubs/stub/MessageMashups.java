package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Backend stand-in: subject messages. A message sent is kept; it shows in the sender's sent
 * folder and in each recipient's inbox, unread until that recipient reads it.
 */
class MessageMashups {

    static void register(BackendServer backend) {
        backend.addMashup("msgBBListUserClient", params -> list(backend, params, null));
        backend.addMashup("msgBBListCourseClient", params -> list(backend, params, params.optString("courseIdBB")));
        backend.addMashup("msgBBMarkReadClient", params -> {
            JSONObject user = backend.user(params);
            JSONObject message = find(backend, params.optString("messageId"));
            if (user == null || message == null) return BackendServer.status("messageMarkReadResponse", "NOK", "Unknown message");
            message.getJSONArray("readBy").put(userNC(user));
            return BackendServer.status("messageMarkReadResponse", "OK", "");
        });
        backend.addMashup("msgBBNewClient", params -> {
            JSONObject user = backend.user(params);
            if (user == null) return BackendServer.status("newMessageResponse", "NOK", "Unknown user");
            JSONArray recipients = new JSONArray();
            JSONArray users = params.optJSONArray("users");
            for (int i = 0; users != null && i < users.length(); i++) {
                JSONObject recipient = backend.userByBlackboardId(users.getJSONObject(i).optString("user"));
                if (recipient != null) recipients.put(userNC(recipient));
            }
            if (recipients.length() == 0) return BackendServer.status("newMessageResponse", "NOK", "Choose at least one recipient.");
            store(backend, user, recipients, params.optString("title"), params.optString("message"), params.optString("courseIdBB"));
            return BackendServer.status("newMessageResponse", "OK", "");
        });
        backend.addMashup("msgBBReplyClient", params -> {
            JSONObject user = backend.user(params);
            JSONObject original = find(backend, params.optString("messageId"));
            if (user == null || original == null) return BackendServer.status("newMessageResponse", "NOK", "Unknown message");
            JSONArray recipients = new JSONArray().put(original.getString("sender"));
            if ("true".equals(params.optString("replyToAll"))) {
                JSONArray others = original.getJSONArray("recipients");
                for (int i = 0; i < others.length(); i++) {
                    if (!others.getString(i).equals(userNC(user))) recipients.put(others.getString(i));
                }
            }
            store(backend, user, recipients, params.optString("title"), params.optString("content"), original.getString("courseCode"));
            return BackendServer.status("newMessageResponse", "OK", "");
        });
    }

    private static String userNC(JSONObject user) {
        return user.optJSONObject("login").optString("userNC");
    }

    private static JSONObject find(BackendServer backend, String id) {
        JSONArray messages = backend.data.optJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            if (messages.optJSONObject(i).optString("id").equals(id)) return messages.optJSONObject(i);
        }
        return null;
    }

    /** The user's inbox or sent folder (of one subject when course is set), newest first. */
    private static JSONObject list(BackendServer backend, JSONObject params, String course) throws org.json.JSONException {
        JSONObject user = backend.user(params);
        if (user == null) return BackendServer.status("messageListResponse", "NOK", "Unknown user");
        String me = userNC(user);
        boolean sent = "sent".equals(params.optString("folder"));
        int max = Integer.parseInt(params.optString("numMax", "40"));
        JSONArray messages = backend.data.getJSONArray("messages");
        JSONArray list = new JSONArray();
        for (int i = messages.length() - 1; i >= 0 && list.length() < max; i--) {
            JSONObject message = messages.getJSONObject(i);
            boolean mine = sent ? message.getString("sender").equals(me) : contains(message.getJSONArray("recipients"), me);
            if (!mine || (course != null && !course.equals(message.getString("courseCode")))) continue;
            JSONObject item = new JSONObject(message.toString());
            item.remove("readBy");
            item.remove("recipients");
            item.put("hasBeenRead", String.valueOf(sent || contains(message.getJSONArray("readBy"), me)));
            item.put("hasAttachement", String.valueOf(!message.optString("attachedURL").isEmpty()));
            item.put("recepients", recipientNames(backend, message.getJSONArray("recipients")));
            item.put("dateTimeShow", message.getString("dateTime"));
            list.put(item);
        }
        return new JSONObject().put("messageListResponse", new JSONObject().put("status", "OK").put("list", list));
    }

    private static void store(BackendServer backend, JSONObject sender, JSONArray recipients, String title, String content, String course)
            throws org.json.JSONException {
        JSONArray messages = backend.data.getJSONArray("messages");
        String courseName = "";
        for (int i = 0; i < messages.length(); i++) {
            if (messages.getJSONObject(i).getString("courseCode").equals(course)) courseName = messages.getJSONObject(i).getString("courseName");
        }
        messages.put(new JSONObject()
                .put("id", "m" + (messages.length() + 1))
                .put("courseCode", course)
                .put("courseName", courseName)
                .put("sender", userNC(sender))
                .put("senderName", sender.getJSONObject("login").getString("name"))
                .put("recipients", recipients)
                .put("desc", title)
                .put("content", content)
                .put("dateTime", new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH).format(new Date()))
                .put("attachedURL", "")
                .put("attachedFileName", "")
                .put("readBy", new JSONArray()));
    }

    private static String recipientNames(BackendServer backend, JSONArray recipients) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < recipients.length(); i++) {
            JSONObject user = backend.userByNC(recipients.optString(i));
            if (names.length() > 0) names.append(", ");
            names.append(user != null ? user.optJSONObject("login").optString("name") : recipients.optString(i));
        }
        return names.toString();
    }

    private static boolean contains(JSONArray values, String value) {
        for (int i = 0; i < values.length(); i++) {
            if (values.optString(i).equals(value)) return true;
        }
        return false;
    }
}
