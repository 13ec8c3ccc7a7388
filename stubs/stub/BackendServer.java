package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app's backend (it can't be reached here): a small HTTP server on 127.0.0.1 that
 * speaks the Zubron protocol (form POSTs to /melralor-rt/invoke and /melralor-rt/push/register)
 * and answers each mashup from the data in backend.json, keeping what the app writes. A session
 * opened by authLoginClient can be expired; a call that then carries its userToken gets HTTP 401.
 */
public class BackendServer {
    public interface Mashup {
        JSONObject answer(JSONObject params) throws JSONException;
    }

    private final HttpServer server;
    private final Map<String, Mashup> mashups = new HashMap<>();
    private final Set<String> sessions = new HashSet<>();
    public final Set<String> registeredDevices = new HashSet<>();
    /** The mashups called, in order. */
    public final List<String> calls = new ArrayList<>();
    public final JSONObject data;

    public BackendServer() throws IOException, JSONException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend.json");
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            data = new JSONObject(scanner.next());
        }
        // Port 0 lets the system pick a free port, and getUrl reads the chosen one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/melralor-rt/", this::handle);
        server.createContext("/img/", this::image);
        addMashups();
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Ends every open session, as the backend does when they expire. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    /**
     * Synchronized with expireSessions, so requests are answered one at a time and a session ends
     * between calls, never during one.
     */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(exchange.getRequestBody());
        int code = 200;
        String body;
        try {
            if (exchange.getRequestURI().getPath().endsWith("/push/register")) {
                registeredDevices.add(form.get("uuid"));
                body = new JSONObject().put("response", new JSONObject().put("status", "OK")).toString();
            } else {
                JSONObject params = new JSONObject(form.containsKey("params") ? form.get("params") : "{}");
                Mashup mashup = mashups.get(form.get("methodName"));
                calls.add(form.get("methodName"));
                String token = params.optString("userToken", "");
                // Only tokens that start with session- are checked, so a call with no userToken
                // still reaches its mashup; an ended session gets 401 before the mashup is looked
                // up, though the call is still recorded in calls.
                if (token.startsWith("session-") && !sessions.contains(token)) {
                    code = 401;
                    body = "Session expired";
                } else if (mashup == null) {
                    code = 404;
                    body = "Unknown mashup " + form.get("methodName");
                } else {
                    body = new JSONObject().put("response", mashup.answer(params)).toString();
                }
            }
        } catch (JSONException e) {
            code = 400;
            body = "Bad request: " + e.getMessage();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Every image asked for is the one plan picture. */
    private void image(HttpExchange exchange) throws IOException {
        byte[] png;
        try (InputStream in = BackendServer.class.getResourceAsStream("/plan.png")) {
            png = in.readAllBytes();
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(png);
        }
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<>();
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs with no name or no equals sign are skipped, and a repeated name keeps its last
            // value.
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** Registers the answer to a mashup; each module's mashups are added beside these. */
    public void addMashup(String name, Mashup mashup) {
        mashups.put(name, mashup);
    }

    /** The user that the request's userNC names, or null. */
    public JSONObject user(JSONObject params) {
        return userByNC(params.optString("userNC", "-"));
    }

    /** The user whose sign-in data has this userNC, or null. */
    public JSONObject userByNC(String userNC) {
        JSONArray users = data.optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            if (user.optJSONObject("login").optString("userNC").equals(userNC)) return user;
        }
        return null;
    }

    /** The user whose Blackboard id (or a roster id of theirs) this is, or null. */
    public JSONObject userByBlackboardId(String id) {
        JSONArray users = data.optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            if (user.optJSONObject("login").optString("userIdBB").equals(id) || user.optString("rosterId").equals(id)) return user;
        }
        return null;
    }

    /** {key: {"status": status, "message": message}} */
    public static JSONObject status(String key, String status, String message) throws JSONException {
        return new JSONObject().put(key, new JSONObject().put("status", status).put("message", message));
    }

    private void addMashups() {
        ProfileMashups.register(this);
        MessageMashups.register(this);
        SubjectMashups.register(this);
        AnnouncementMashups.register(this);
        ScheduleMashups.register(this);
        CampusMashups.register(this);
        SurveyMashups.register(this);
        addMashup("authLoginClient", params -> {
            String email = Tokens.userOf(params.optString("token", null));
            if (email == null) return status("loginResponse", "NOK", "Your sign-in could not be verified.");
            JSONArray users = data.getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                if (email.equalsIgnoreCase(users.getJSONObject(i).optString("email"))) {
                    // The login data is copied, so adding the status and token leaves the stored
                    // user unchanged.
                    JSONObject login = new JSONObject(users.getJSONObject(i).getJSONObject("login").toString());
                    // Each sign-in opens a new session, so signing in again after expireSessions
                    // gives a token that is accepted.
                    String session = "session-" + UUID.randomUUID();
                    sessions.add(session);
                    return new JSONObject().put("loginResponse", login.put("status", "OK").put("userToken", session));
                }
            }
            return status("loginResponse", "NOK", "This account is not enrolled at the university.");
        });
        addMashup("deviceConfigGetClient", params -> new JSONObject().put("deviceConfigResponse",
                new JSONObject(data.getJSONObject("deviceConfig").toString()).put("status", "OK")));
        addMashup("notificationGetListClient", params -> {
            JSONObject user = user(params);
            if (user == null) return status("notificationResponse", "NOK", "Unknown user");
            return new JSONObject().put("notificationResponse", new JSONObject().put("status", "OK")
                    .put("list", user.optJSONArray("notifications") != null ? user.getJSONArray("notifications") : new JSONArray()));
        });
        addMashup("notificationMarkReadClient", params -> {
            JSONObject user = user(params);
            if (user == null) return status("notificationResponse", "NOK", "Unknown user");
            JSONArray ids = params.optJSONArray("ids");
            JSONArray notifications = user.optJSONArray("notifications");
            for (int i = 0; ids != null && notifications != null && i < notifications.length(); i++) {
                JSONObject item = notifications.getJSONObject(i);
                for (int j = 0; j < ids.length(); j++) {
                    if (ids.getString(j).equals(item.optString("id"))) item.put("read", true);
                }
            }
            return status("notificationResponse", "OK", "");
        });
    }
}
