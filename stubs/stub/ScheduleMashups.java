package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Backend stand-in: the weekly timetable of the user's subjects (this week, or the week whose
 * Monday the request names) and the timetable of one subject.
 */
class ScheduleMashups {
    private static final String[] DAYS = {"MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY"};
    private static final int FIRST_HOUR = 8;
    private static final int LAST_HOUR = 18;
    private static final String FLEXIBLE = "FLEXIBLE/ONLINE";

    static void register(BackendServer backend) {
        backend.addMashup("scheduleGetWeeklyClient", params -> {
            JSONObject user = SubjectMashups.userById(backend, params.optString("userId"));
            if (user == null) return BackendServer.status("scheduleResponse", "NOK", "Unknown user");
            Calendar monday = monday(params.optString("input_date"));
            SimpleDateFormat token = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            SimpleDateFormat label = new SimpleDateFormat("d MMM", Locale.ENGLISH);
            Calendar sunday = (Calendar) monday.clone();
            sunday.add(Calendar.DAY_OF_MONTH, 6);
            JSONArray days = new JSONArray();
            for (int i = 0; i < DAYS.length; i++) days.put(new JSONObject().put("cellId", String.valueOf(i + 1)).put("day", DAYS[i]));
            days.put(new JSONObject().put("cellId", String.valueOf(DAYS.length + 1)).put("day", FLEXIBLE));
            JSONArray modules = new JSONArray();
            for (int hour = FIRST_HOUR; hour < LAST_HOUR; hour++) {
                modules.put(new JSONObject().put("cellId", String.valueOf(hour - FIRST_HOUR + 1)).put("module", String.format(Locale.ENGLISH, "%02d:00", hour)));
            }
            JSONObject detail = new JSONObject()
                    .put("currentweek", label.format(monday.getTime()) + " - " + label.format(sunday.getTime()))
                    .put("previousweek", token.format(shift(monday, -7).getTime()))
                    .put("nextweek", token.format(shift(monday, 7).getTime()))
                    .put("days", days).put("modules", modules)
                    .put("classes", classes(backend, SubjectMashups.subjectsOf(backend, SubjectMashups.userNC(user)), monday));
            return new JSONObject().put("scheduleResponse", new JSONObject().put("status", "OK").put("message", "").put("detail", detail));
        });
        backend.addMashup("scheduleByCourseGetListClient", params -> {
            JSONObject subject = SubjectMashups.subject(backend, params.optString("subjectCode"));
            if (subject == null) return BackendServer.status("scheduleListResponse", "NOK", "Unknown subject");
            JSONArray classes = classes(backend, java.util.Collections.singletonList(subject), monday(""));
            return new JSONObject().put("scheduleListResponse", new JSONObject().put("status", "OK").put("message", "")
                    .put("detail", new JSONObject().put("classes", classes)));
        });
    }

    /** The Monday of the week the token names, or of this week. */
    private static Calendar monday(String token) {
        Calendar day = Calendar.getInstance();
        try {
            if (!token.isEmpty()) day.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(token));
        } catch (java.text.ParseException e) {
            // an unreadable token means this week
        }
        while (day.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) day.add(Calendar.DAY_OF_MONTH, -1);
        return day;
    }

    private static Calendar shift(Calendar day, int days) {
        Calendar shifted = (Calendar) day.clone();
        shifted.add(Calendar.DAY_OF_MONTH, days);
        return shifted;
    }

    /** The classes of the subjects in the week, by day and time, each with the grid cell it takes. */
    private static JSONArray classes(BackendServer backend, List<JSONObject> subjects, Calendar monday) throws JSONException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        String week = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(monday.getTime());
        JSONArray result = new JSONArray();
        for (int d = 0; d <= DAYS.length; d++) {
            for (JSONObject subject : subjects) {
                JSONArray classes = subject.optJSONArray("classes");
                for (int i = 0; classes != null && i < classes.length(); i++) {
                    JSONObject lesson = classes.getJSONObject(i);
                    if (week.compareTo(lesson.getString("from")) < 0 || week.compareTo(lesson.getString("to")) > 0) continue;
                    int day = java.util.Arrays.asList(DAYS).indexOf(lesson.getString("day"));
                    if ((day < 0 ? DAYS.length : day) != d) continue;
                    JSONObject item = new JSONObject(lesson.toString());
                    item.remove("from");
                    item.remove("to");
                    item.put("subjectCode", subject.getString("subjectCode")).put("subjectName", subject.getString("subjectName"))
                            .put("college", "Business School").put("sectionId", subject.getString("subjectCode") + "-01").put("dueFlag", "false");
                    JSONObject professor = backend.userByNC(subject.getJSONArray("professors").getString(0));
                    item.put("professorName", professor.getJSONObject("login").getString("name"));
                    if (day >= 0) {
                        int start = Integer.parseInt(lesson.getString("timeStart").substring(0, 2));
                        int end = Integer.parseInt(lesson.getString("timeEnd").substring(0, 2));
                        item.put("date", dateFormat.format(shift(monday, day).getTime())).put("dayName", DAYS[day])
                                .put("row", String.valueOf(start - FIRST_HOUR)).put("column", day).put("modules", end - start)
                                .put("subjectHours", String.valueOf(end - start)).put("cellId", "item");
                    } else {
                        item.put("date", "").put("dayName", "FLEXIBLE / ONLINE").put("row", "0").put("column", DAYS.length)
                                .put("modules", 1).put("cellId", "item");
                    }
                    result.put(item);
                }
            }
        }
        return result;
    }
}
