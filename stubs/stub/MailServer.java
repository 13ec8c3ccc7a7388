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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;

/**
 * Stand-in for the Office 365 mail service (Microsoft Graph can't be reached here): an HTTP server
 * on 127.0.0.1 that answers the /v1.0/me requests the app makes, from a mailbox per user read
 * from mail.json and kept in memory. Mail sent lands in the sender's Sent Items and each known
 * recipient's Inbox. A request without a token the sign-in stand-in issued gets 401.
 */
public class MailServer {
    /**
     * Pages of messages always hold three here, where Graph's default page for a message list is
     * ten.
     */
    private static final int PAGE = 3;
    private final HttpServer server;
    private final JSONObject mailboxes;
    private int nextId = 100;

    public MailServer() throws IOException, JSONException {
        try (InputStream in = MailServer.class.getResourceAsStream("/mail.json");
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            mailboxes = new JSONObject(scanner.next());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1.0/me/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The mailbox of the user (by address), or null. */
    public JSONObject mailbox(String address) {
        return mailboxes.optJSONObject(address.toLowerCase());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String user = auth == null ? null : Tokens.userOf(auth.replace("Bearer ", ""));
        JSONObject box = user == null ? null : mailbox(user);
        int code;
        String body;
        try {
            if (box == null) {
                code = 401;
                body = "{\"error\":{\"code\":\"InvalidAuthenticationToken\"}}";
            } else {
                String path = exchange.getRequestURI().getPath().substring("/v1.0/me/".length());
                String query = exchange.getRequestURI().getRawQuery();
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Object[] reply = answer(user, box, exchange.getRequestMethod(), path.split("/"), query == null ? "" : URLDecoder.decode(query, "UTF-8"), text);
                code = (Integer) reply[0];
                body = reply[1] == null ? "" : reply[1].toString();
            }
        } catch (JSONException | RuntimeException e) {
            code = 400;
            // Any JSON or runtime failure, such as a missing field or a path too short, answers
            // 400 with the exception message, where Graph answers with the status and error code
            // proper to each case.
            body = "{\"error\":{\"message\":\"" + e.getMessage() + "\"}}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object[] answer(String user, JSONObject box, String method, String[] path, String query, String text) throws JSONException {
        JSONArray messages = box.getJSONArray("messages");
        if (path[0].equals("mailFolders") && path.length == 1) {
            JSONArray folders = new JSONArray();
            JSONArray names = box.getJSONArray("folders");
            for (int i = 0; i < names.length(); i++) {
                String id = names.getString(i);
                int total = 0, unread = 0;
                for (int j = 0; j < messages.length(); j++) {
                    if (messages.getJSONObject(j).getString("parentFolderId").equals(id)) {
                        total++;
                        if (!messages.getJSONObject(j).getBoolean("isRead")) unread++;
                    }
                }
                // Folder ids here are the well-known names themselves, the parent is always the
                // fixed "root" and childFolderCount is always 0, whereas Graph gives opaque ids
                // and counts real child folders.
                folders.put(new JSONObject().put("id", id).put("displayName", displayName(id)).put("parentFolderId", "root")
                        .put("childFolderCount", 0).put("totalItemCount", total).put("unreadItemCount", unread));
            }
            return ok(new JSONObject().put("value", folders));
        }
        if (path[0].equals("mailFolders")) {
            String folder = folderId(box, path[1]);
            // Only $skip is read from the query; $top, $filter, $orderby and $select are ignored
            // here, unlike Graph.
            int skip = query.contains("$skip=") ? Integer.parseInt(query.replaceAll(".*\\$skip=(\\d+).*", "$1")) : 0;
            JSONArray page = new JSONArray();
            int seen = 0;
            for (int i = messages.length() - 1; i >= 0; i--) {
                JSONObject message = messages.getJSONObject(i);
                if (!message.getString("parentFolderId").equals(folder)) continue;
                if (seen >= skip && page.length() < PAGE) page.put(summary(message));
                seen++;
            }
            JSONObject list = new JSONObject().put("value", page);
            if (skip + PAGE < seen) list.put("@odata.nextLink", "https://graph.microsoft.com/v1.0/me/mailFolders/" + path[1] + "/messages?$skip=" + (skip + PAGE));
            return ok(list);
        }
        if (path[0].equals("contacts")) {
            return ok(new JSONObject().put("value", box.getJSONArray("contacts")));
        }
        if (path[0].equals("sendMail")) {
            JSONObject message = new JSONObject(text).getJSONObject("message");
            deliver(user, box, message);
            // The sent mail is always filed in Sent Items; Graph's saveToSentItems flag in the
            // request body is not read.
            return new Object[]{202, null};
        }
        JSONObject message = find(messages, path[1]);
        if (message == null) return new Object[]{404, "{\"error\":{\"code\":\"ErrorItemNotFound\"}}"};
        String action = path.length > 2 ? path[2] : "";
        switch (method + " " + action) {
            case "PATCH ":
                // As Graph's update of a message: the properties below only, no attachments.
                JSONObject changes = new JSONObject(text);
                for (String key : new String[]{"isRead", "subject", "body", "toRecipients", "ccRecipients", "bccRecipients"}) {
                    if (changes.has(key)) message.put(key, changes.get(key));
                }
                return ok(summary(message));
            case "DELETE ":
                for (int i = 0; i < messages.length(); i++) {
                    if (messages.getJSONObject(i) == message) messages.remove(i);
                }
                return new Object[]{204, null};
            case "POST move":
                // A destination that names no folder gives an empty folder id and a 201 here,
                // where Graph rejects the move with an error.
                message.put("parentFolderId", folderId(box, new JSONObject(text).getString("destinationId")));
                return new Object[]{201, summary(message)};
            case "GET attachments":
                // An attachment id that is not found gives 200 with an empty body in this stub,
                // unlike Graph, which answers 404.
                if (path.length > 3) return ok(find(message.getJSONArray("attachments"), path[3]));
                JSONArray attachments = new JSONArray();
                for (int i = 0; i < message.getJSONArray("attachments").length(); i++) {
                    JSONObject attachment = new JSONObject(message.getJSONArray("attachments").getJSONObject(i).toString());
                    // Any $select drops only contentBytes, whatever properties it names, unlike
                    // Graph, which returns just the selected ones.
                    if (query.contains("$select")) attachment.remove("contentBytes");
                    attachments.put(attachment);
                }
                return ok(new JSONObject().put("value", attachments));
            case "POST attachments":
                addAttachments(message, new JSONArray().put(new JSONObject(text)));
                // Graph answers an added attachment with the created attachment; this stub answers
                // an empty object.
                return new Object[]{201, "{}"};
            case "POST createReply":
            case "POST createReplyAll":
            case "POST createForward":
                // The request body, where Graph takes an optional comment or message, is not read,
                // and the answer holds only id, hasAttachments and body, not the whole draft as
                // Graph returns it.
                return new Object[]{201, draft(user, box, message, action)};
            case "POST send":
                messages.remove(indexOf(messages, message));
                deliver(user, box, message);
                return new Object[]{202, null};
            default:
                return new Object[]{405, null};
        }
    }

    private static Object[] ok(JSONObject body) {
        return new Object[]{200, body};
    }

    private static String displayName(String folder) {
        switch (folder) {
            case "inbox": return "Inbox";
            case "sentitems": return "Sent Items";
            case "deleteditems": return "Deleted Items";
            default: return "Drafts";
        }
    }

    /** The folder that the id or well-known name names. */
    private static String folderId(JSONObject box, String name) throws JSONException {
        JSONArray folders = box.getJSONArray("folders");
        for (int i = 0; i < folders.length(); i++) {
            String id = folders.getString(i);
            if (id.equalsIgnoreCase(name) || displayName(id).equalsIgnoreCase(name)) return id;
        }
        return "";
    }

    private static JSONObject find(JSONArray items, String id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals(id)) return items.getJSONObject(i);
        }
        return null;
    }

    private static int indexOf(JSONArray items, JSONObject item) {
        for (int i = 0; i < items.length(); i++) {
            if (items.opt(i) == item) return i;
        }
        return -1;
    }

    /**
     * The message as the lists give it: its attachments named by hasAttachments only, and its
     * body a whole HTML document, as Graph hands it back.
     */
    private static JSONObject summary(JSONObject message) throws JSONException {
        JSONObject copy = new JSONObject(message.toString());
        copy.remove("attachments");
        String html = message.getJSONObject("body").getString("content");
        if (!html.trim().toLowerCase(Locale.ENGLISH).startsWith("<html")) {
            copy.getJSONObject("body").put("content", "<html><head></head><body>" + html + "</body></html>");
        }
        String content = html.replaceAll("<[^>]*>", " ").trim();
        // isDraft is the string "false" rather than a boolean, inferenceClassification is always
        // "focused", conversationId is the message id and bodyPreview stops at 80 characters,
        // where Graph gives a boolean, a real classification and conversation, and up to 255
        // characters.
        return copy.put("hasAttachments", message.getJSONArray("attachments").length() > 0)
                .put("bodyPreview", content.length() > 80 ? content.substring(0, 80) : content)
                .put("conversationId", message.getString("id")).put("inferenceClassification", "focused").put("isDraft", "false");
    }

    private void addAttachments(JSONObject message, JSONArray files) throws JSONException {
        for (int i = 0; i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            message.getJSONArray("attachments").put(new JSONObject().put("id", "a" + (nextId++)).put("name", file.getString("name"))
                    .put("contentType", file.optString("contentType", "application/octet-stream"))
                    .put("size", file.getString("contentBytes").length() * 3 / 4).put("isInline", false)
                    .put("contentBytes", file.getString("contentBytes")));
        }
    }

    /** A draft reply or forward of the message, in Drafts, quoting it. */
    private String draft(String user, JSONObject box, JSONObject original, String kind) throws JSONException {
        JSONObject me = new JSONObject().put("emailAddress", new JSONObject().put("name", box.getString("name")).put("address", user));
        JSONArray to = new JSONArray();
        if (!kind.equals("createForward")) to.put(original.getJSONObject("from"));
        JSONArray cc = new JSONArray();
        if (kind.equals("createReplyAll")) {
            for (String field : new String[]{"toRecipients", "ccRecipients"}) {
                JSONArray others = original.optJSONArray(field);
                for (int i = 0; others != null && i < others.length(); i++) {
                    if (!others.getJSONObject(i).getJSONObject("emailAddress").getString("address").equalsIgnoreCase(user)) cc.put(others.getJSONObject(i));
                }
            }
        }
        String prefix = kind.equals("createForward") ? "FW: " : "RE: ";
        String quote = "<html><head></head><body><div><br></div><hr><font face=\"Calibri\"><b>From:</b> "
                + original.getJSONObject("from").getJSONObject("emailAddress").getString("name") + "<br><b>Sent:</b> "
                + original.getString("sentDateTime") + "<br><b>Subject:</b> " + original.getString("subject") + "<br></font>"
                + original.getJSONObject("body").getString("content") + "</body></html>";
        JSONObject draft = message("m" + (nextId++), "drafts", me, to, prefix + original.getString("subject"), quote);
        draft.put("ccRecipients", cc).put("isRead", true);
        if (kind.equals("createForward")) draft.put("attachments", new JSONArray(original.getJSONArray("attachments").toString()));
        box.getJSONArray("messages").put(draft);
        return new JSONObject().put("id", draft.getString("id")).put("hasAttachments", draft.getJSONArray("attachments").length() > 0)
                .put("body", draft.getJSONObject("body")).toString();
    }

    /** Files the sent mail in the sender's Sent Items and a copy in each known recipient's Inbox. */
    private void deliver(String user, JSONObject box, JSONObject sent) throws JSONException {
        JSONObject from = new JSONObject().put("emailAddress", new JSONObject().put("name", box.getString("name")).put("address", user));
        JSONObject copy = message("m" + (nextId++), "sentitems", from, sent.optJSONArray("toRecipients"), sent.optString("subject"),
                sent.getJSONObject("body").getString("content"));
        copy.put("ccRecipients", sent.optJSONArray("ccRecipients") != null ? sent.getJSONArray("ccRecipients") : new JSONArray())
                .put("isRead", true).put("attachments", sent.optJSONArray("attachments") != null ? sent.getJSONArray("attachments") : new JSONArray());
        box.getJSONArray("messages").put(copy);
        for (String field : new String[]{"toRecipients", "ccRecipients", "bccRecipients"}) {
            JSONArray recipients = sent.optJSONArray(field);
            for (int i = 0; recipients != null && i < recipients.length(); i++) {
                JSONObject inbox = mailbox(recipients.getJSONObject(i).getJSONObject("emailAddress").getString("address"));
                if (inbox != null) {
                    inbox.getJSONArray("messages").put(new JSONObject(copy.toString()).put("id", "m" + (nextId++))
                            .put("parentFolderId", "inbox").put("isRead", false));
                }
            }
        }
    }

    private static JSONObject message(String id, String folder, JSONObject from, JSONArray to, String subject, String html) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String now = format.format(new Date());
        return new JSONObject().put("id", id).put("parentFolderId", folder).put("from", from)
                .put("toRecipients", to != null ? to : new JSONArray()).put("ccRecipients", new JSONArray()).put("bccRecipients", new JSONArray())
                .put("subject", subject).put("body", new JSONObject().put("contentType", "html").put("content", html))
                .put("createdDateTime", now).put("lastModifiedDateTime", now).put("receivedDateTime", now).put("sentDateTime", now)
                .put("isRead", false).put("attachments", new JSONArray());
    }
}
