package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Backend stand-in: surveys with each user's answers (kept as they are synced, with whether the
 * app hides the question), closed for a user once sent; and the social-network links of each
 * college.
 */
class SurveyMashups {
    private static final String NULL_ANSWER = "MelralorNull";

    static void register(BackendServer backend) {
        backend.addMashup("surveyGetListClient", params -> {
            JSONObject user = backend.user(params);
            if (user == null) return BackendServer.status("surveyListClient", "NOK", "Unknown user");
            JSONArray list = new JSONArray();
            JSONArray surveys = backend.data.getJSONArray("surveys");
            for (int i = 0; i < surveys.length(); i++) {
                JSONObject survey = new JSONObject(surveys.getJSONObject(i).toString());
                survey.remove("questionList");
                String status = state(user, survey.getString("id")).optString("status", "not answered");
                list.put(survey.put("userStatus", status).put("statusDisplay", status.toUpperCase()));
            }
            return new JSONObject().put("surveyListClient", new JSONObject().put("status", "OK").put("list", list));
        });
        backend.addMashup("surveyQuestionGetListClient", params -> {
            JSONObject user = backend.user(params);
            JSONObject survey = survey(backend, params.optString("surveyId"));
            if (user == null || survey == null) return BackendServer.status("questionClient", "NOK", "Unknown survey");
            JSONObject answers = state(user, survey.getString("id")).optJSONObject("answers");
            JSONArray list = new JSONArray();
            int startIndex = -1;
            JSONArray questions = survey.getJSONArray("questionList");
            for (int i = 0; i < questions.length(); i++) {
                JSONObject question = new JSONObject(questions.getJSONObject(i).toString());
                JSONObject answer = answers == null ? null : answers.optJSONObject(question.getString("id"));
                String text = answer == null ? "" : answer.getString("answer");
                if (answer != null && answer.has("hidden")) question.put("hidden", answer.getString("hidden"));
                if (text.isEmpty() && startIndex < 0) startIndex = i;
                JSONArray options = question.optJSONArray("options") == null ? new JSONArray() : question.getJSONArray("options");
                JSONArray withSelection = new JSONArray();
                for (int j = 0; j < options.length(); j++) {
                    String name = options.getString(j);
                    withSelection.put(new JSONObject().put("optionName", name)
                            .put("optionSelected", String.valueOf(("|" + text + "|").contains("|" + name + "|"))));
                }
                list.put(question.put("questionId", question.getString("id")).put("surveyId", survey.getString("id"))
                        .put("order", String.valueOf(i)).put("answer", text).put("sync", true)
                        .put("timestamp", answer == null ? "0" : answer.getString("timestamp")).put("options", withSelection));
            }
            return new JSONObject().put("questionClient", new JSONObject().put("status", "OK")
                    .put("startIndex", String.valueOf(Math.max(startIndex, 0))).put("timestamp", String.valueOf(now())).put("list", list));
        });
        backend.addMashup("surveySyncQuestionsClient", params -> {
            JSONObject user = backend.user(params);
            JSONObject survey = survey(backend, params.optString("surveyId"));
            if (user == null || survey == null) return BackendServer.status("syncClient", "NOK", "Unknown survey");
            JSONObject state = state(user, survey.getString("id"));
            if ("answered".equals(state.optString("status"))) {
                return BackendServer.status("syncClient", "surveyClosed", "This survey has already been sent.");
            }
            store(user, survey.getString("id"), params.optJSONArray("answers"), "answering");
            return new JSONObject().put("syncClient", new JSONObject().put("status", "upToDate").put("timestampLastUpdate", String.valueOf(now())));
        });
        backend.addMashup("surveySendSurveyClient", params -> {
            JSONObject user = backend.user(params);
            JSONObject survey = survey(backend, params.optString("surveyId"));
            if (user == null || survey == null) return BackendServer.status("sendSurveyClient", "NOK", "Unknown survey");
            store(user, survey.getString("id"), params.optJSONArray("answers"), "answered");
            return BackendServer.status("sendSurveyClient", "OK", "Thank you for your answers.");
        });
        backend.addMashup("socialGetListClient", params -> {
            List<JSONObject> links = new ArrayList<>();
            JSONArray social = backend.data.getJSONArray("social");
            for (int i = 0; i < social.length(); i++) {
                JSONObject link = social.getJSONObject(i);
                if (params.optString("providerId").isEmpty() || link.getString("providerId").equals(params.optString("providerId"))) links.add(link);
            }
            links.sort((a, b) -> a.optString("college").compareToIgnoreCase(b.optString("college")));
            return new JSONObject().put("socialResponse", new JSONObject().put("status", "OK").put("list", new JSONArray(links)));
        });
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JSONObject survey(BackendServer backend, String id) throws JSONException {
        JSONArray surveys = backend.data.getJSONArray("surveys");
        for (int i = 0; i < surveys.length(); i++) {
            if (surveys.getJSONObject(i).getString("id").equals(id)) return surveys.getJSONObject(i);
        }
        return null;
    }

    /** The user's state of the survey: status and answers by question. */
    private static JSONObject state(JSONObject user, String surveyId) throws JSONException {
        if (user.optJSONObject("surveys") == null) user.put("surveys", new JSONObject());
        JSONObject surveys = user.getJSONObject("surveys");
        if (surveys.optJSONObject(surveyId) == null) surveys.put(surveyId, new JSONObject().put("answers", new JSONObject()));
        return surveys.getJSONObject(surveyId);
    }

    private static void store(JSONObject user, String surveyId, JSONArray answers, String status) throws JSONException {
        JSONObject state = state(user, surveyId).put("status", status);
        for (int i = 0; answers != null && i < answers.length(); i++) {
            JSONObject answer = answers.getJSONObject(i);
            String text = answer.optString("answer");
            JSONObject kept = new JSONObject().put("answer", NULL_ANSWER.equals(text) ? "" : text)
                    .put("timestamp", answer.optString("timestamp", String.valueOf(now())));
            if (answer.has("hidden")) kept.put("hidden", answer.getString("hidden"));
            state.getJSONObject("answers").put(answer.getString("id"), kept);
        }
    }
}
