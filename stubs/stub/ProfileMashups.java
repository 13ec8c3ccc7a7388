package stub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backend stand-in: the user's profile and notification preferences (kept per user).
 */
class ProfileMashups {

    static void register(BackendServer backend) {
        backend.addMashup("profileGetListClient", params -> {
            JSONObject user = backend.user(params);
            if (user == null) return BackendServer.status("userInfoResponse", "NOK", "Unknown user");
            return new JSONObject().put("userInfoResponse", new JSONObject(user.getJSONObject("profile").toString()).put("status", "OK"));
        });
        backend.addMashup("notifGetUserPreference", params -> {
            JSONObject user = backend.user(params);
            if (user == null) return BackendServer.status("catNotification", "NOK", "Unknown user");
            return new JSONObject().put("catNotification", new JSONObject().put("status", "OK").put("list", user.getJSONArray("notificationPreferences")));
        });
        backend.addMashup("notifSaveUserPreference", params -> {
            JSONObject user = backend.user(params);
            if (user == null) return BackendServer.status("catNotification", "NOK", "Unknown user");
            JSONArray stored = user.getJSONArray("notificationPreferences");
            JSONArray sent = params.optJSONArray("preferences");
            for (int i = 0; sent != null && i < sent.length(); i++) {
                for (int j = 0; j < stored.length(); j++) {
                    if (stored.getJSONObject(j).getString("id").equals(sent.getJSONObject(i).optString("id"))) {
                        stored.getJSONObject(j).put("checked", sent.getJSONObject(i).optString("checked", "0"));
                    }
                }
            }
            return BackendServer.status("catNotification", "OK", "");
        });
    }
}
