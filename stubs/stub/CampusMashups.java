package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backend stand-in: the classrooms of each building and plan (their images served by the
 * stand-in), and attendance: who is checked in on which campus, checked against the campus that
 * the QR code names and the location sent.
 */
class CampusMashups {

    static void register(BackendServer backend) {
        backend.addMashup("searchClassroomGetClassroomListClient", params -> {
            JSONArray list = new JSONArray();
            JSONArray classrooms = backend.data.getJSONArray("classrooms");
            for (int i = 0; i < classrooms.length(); i++) {
                JSONObject classroom = new JSONObject(classrooms.getJSONObject(i).toString());
                classroom.put("buildingPlanImage", backend.getUrl() + "/img/" + classroom.remove("planImage"));
                classroom.put("classroomImage", backend.getUrl() + "/img/" + classroom.remove("image"));
                list.put(classroom);
            }
            return new JSONObject().put("classroomListResponse", new JSONObject().put("status", "OK").put("list", list));
        });
        backend.addMashup("markAttendanceClient", params -> {
            JSONObject user = backend.user(params);
            if (user == null) return output("NOK", 8, "Unknown user");
            // checkedInAt lives on the in-memory user, so a check-in lasts until exit or a new
            // server.
            String open = user.optString("checkedInAt", "");
            if ("exit".equals(params.optString("attendanceType"))) {
                if (open.isEmpty()) return output("NOK", 2, "You are not checked in. Check in now?");
                user.remove("checkedInAt");
                return output("OK", 0, "Goodbye! You are checked out of " + open + ".");
            }
            JSONObject campus = campus(backend, params.optString("campusCode"));
            if (campus == null) return output("NOK", 4, "This QR code is not a campus code.");
            if (params.optString("latitude").isEmpty() || params.optString("longitude").isEmpty()) {
                return output("NOK", 5, "Your location is needed to check in.");
            }
            double distance = distanceInMetres(campus, Double.parseDouble(params.getString("latitude")), Double.parseDouble(params.getString("longitude")));
            if (distance > campus.getDouble("radius")) return output("NOK", 6, "You are not on the " + campus.getString("name") + " campus.");
            if (!open.isEmpty()) {
                // Error code 1 means already checked in at this campus and 3 at another; the open
                // campus code is sent back.
                return output("NOK", open.equals(campus.getString("code")) ? 1 : 3, "You are already checked in.").put("campusCode", open);
            }
            user.put("checkedInAt", campus.getString("code"));
            return output("OK", 0, "Welcome to the " + campus.getString("name") + " campus!");
        });
    }

    private static JSONObject output(String status, int errorCode, String message) throws JSONException {
        return new JSONObject().put("output", new JSONObject().put("status", status).put("errorCode", errorCode).put("message", message));
    }

    private static JSONObject campus(BackendServer backend, String code) throws JSONException {
        JSONArray campuses = backend.data.getJSONArray("campuses");
        for (int i = 0; i < campuses.length(); i++) {
            if (campuses.getJSONObject(i).getString("code").equalsIgnoreCase(code)) return campuses.getJSONObject(i);
        }
        return null;
    }

    /** Great-circle distance from the campus to the point. */
    private static double distanceInMetres(JSONObject campus, double latitude, double longitude) throws JSONException {
        double lat1 = Math.toRadians(campus.getDouble("latitude")), lat2 = Math.toRadians(latitude);
        double dLat = lat2 - lat1, dLng = Math.toRadians(longitude - campus.getDouble("longitude"));
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Haversine formula with an Earth radius of 6371000 m, so the distance and the campus
        // radius are both in metres.
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
