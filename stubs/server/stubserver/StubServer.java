/*
 * Stand-in for the app's servers, which can't be had here: sync-main.example, sync-talk.example/SS,
 * homepage.example (its /gcmserver and the profile images) and the network check's host. One small
 * HTTP server on this machine's loopback answers them all: runs and tests point the JVM's proxy
 * settings at it (start()), so the URLs in the app's code stay as they are.
 *
 * It answers from stubs/server/data.json (lessons, devotionals, verses, notify rows, accounts and
 * broadcast messages), newer than what each request says it holds, and from what the app posted:
 * profiles and discussion messages. It keeps every request for the tests to read.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers each connection on a single daemon accept thread, one request at a time: serve reads the
 * request line, headers and a form-encoded body, logs the path and parameters in requests, and
 * then writes one response before closing the socket. For sync paths, answer filters a table down
 * to the rows whose timestamp is greater than the client's value. change and storeDiskusi stamp
 * their rows one past the newest timestamp already held, so the next sync returns them. reset
 * reloads data and clears the posted messages, the request log and brokenAnswer, and start calls
 * it every time.
 */
public class StubServer {
    private static StubServer instance;

    private final ServerSocket socket;
    private JSONObject data;
    /** The discussion messages posted, as the server keeps them. */
    public final JSONArray diskusi = new JSONArray();
    /** Every request: its path, then its parameters. */
    public final List<Object[]> requests = Collections.synchronizedList(new ArrayList<Object[]>());
    /** When set, every request is answered with this text instead of its JSON (images: not found). */
    public volatile String brokenAnswer;

    /** Starts the server (once per JVM), loads its data anew and points the JVM's proxy at it. */
    public static synchronized StubServer start() throws IOException {
        if (instance == null) {
            instance = new StubServer();
        }
        instance.reset();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(instance.socket.getLocalPort()));
        return instance;
    }

    private StubServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        serve(socket.accept());
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "StubServer");
        accept.setDaemon(true);
        accept.start();
    }

    public synchronized void reset() throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(
                    System.getProperty("stubserver.data", "stubs/server/data.json"))), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        while (diskusi.length() > 0) diskusi.remove(0);
        requests.clear();
        brokenAnswer = null;
    }

    /** Changes one field of a row of a table of data.json, as an editor on the server would. */
    public synchronized void change(String table, String id, String field, Object value) throws JSONException {
        JSONArray rows = data.getJSONArray(table);
        long newest = 0;
        for (int i = 0; i < rows.length(); i++) {
            newest = Math.max(newest, rows.getJSONObject(i).getLong("modifiedon"));
        }
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getString("_id").equals(id)) {
                row.put(field, value).put("modifiedon", newest + 1);
            }
        }
    }

    /** Adds a discussion message as another member's phone would post it. */
    public void postDiskusi(JSONObject message) throws JSONException {
        storeDiskusi(new JSONArray().put(message));
    }

    private void serve(Socket connection) {
        try (Socket c = connection) {
            InputStream in = c.getInputStream();
            String[] requestLine = readLine(in).split(" ");
            int length = 0;
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            byte[] body = new byte[length];
            for (int n = 0; n < length; ) {
                int r = in.read(body, n, length - n);
                if (r < 0) break;
                n += r;
            }
            String path = new URI(requestLine[1]).getPath();
            Map<String, String> params = form(new String(body, StandardCharsets.UTF_8));
            requests.add(new Object[] {path, params});
            String type = "application/json";
            byte[] answer;
            if (path.contains("profileimage")) {
                type = "image/png";
                answer = brokenAnswer != null ? null
                        : Files.readAllBytes(Paths.get(System.getProperty("stubserver.image", "stubs/server/placeholder.png")));
            } else {
                String text = brokenAnswer != null ? brokenAnswer : answer(path, params);
                answer = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
            }
            OutputStream out = c.getOutputStream();
            String status = answer == null ? "404 Not Found" : "200 OK";
            if (answer == null) answer = new byte[0];
            out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + answer.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(answer);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized String answer(String path, Map<String, String> params) throws JSONException {
        if (path.isEmpty() || path.equals("/")) return "OK";
        if (path.startsWith("/gcmserver")) return "OK";
        long newer = params.containsKey("newer_modifiedon") ? Long.parseLong(params.get("newer_modifiedon")) : 0;
        switch (path) {
            case "/androidSyncNewerSSLessonsContentURL/":
                return rows("alldata", data.getJSONArray("lessons"), "modifiedon", newer, null, null).toString();
            case "/androidSyncNewerRenunganpagiURL/":
                return rows("alldata", data.getJSONArray("renunganpagi"), "modifiedon", newer, null, null).toString();
            case "/androidSyncNewerAlkitabURL/":
                return rows("alldata", data.getJSONArray("alkitab"), "modifiedon", newer, null, null).toString();
            case "/androidSyncNewerNotifyURL/":
                return rows("alldata", data.getJSONArray("notify"), "modifiedon", newer, null, null).toString();
            case "/androidSyncNewerAkunkuURL/":
                return rows("alldata", data.getJSONArray("accounts"), "updatedon", newer, "email", params.get("email")).toString();
            case "/androidsyncmessage/":
                return rows("new_message", data.getJSONArray("messages"), "msg_createdon",
                        Long.parseLong(params.get("createdon")), null, null).toString();
            case "/androidSubmitDataProfileURL/":
                return submitProfile(params).toString();
            case "/SS/androidSubmitDataDiskusiMessageURL":
                storeDiskusi(new JSONArray(params.get("data")));
                return new JSONObject().put("status", "OK").toString();
            case "/SS/androidSyncNewerDiskusiURL/":
                String lesson = params.get("current_lesson_id");
                return rows("alldata", diskusi, "modifiedon", newer, "lesson_id",
                        lesson == null || lesson.isEmpty() ? null : lesson).toString();
            default:
                return null;
        }
    }

    /** The rows whose field is newer than the given value (and whose key matches, if one is given). */
    private static JSONObject rows(String name, JSONArray table, String field, long newer, String key, String value)
            throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < table.length(); i++) {
            JSONObject row = table.getJSONObject(i);
            if (row.getLong(field) > newer && (key == null || value == null || value.equals(row.optString(key)))) {
                found.put(row);
            }
        }
        return new JSONObject().put(name, found);
    }

    private JSONObject submitProfile(Map<String, String> params) throws JSONException {
        String email = params.get("email");
        if (email == null || email.isEmpty() || email.equals("null")) {
            return new JSONObject().put("status", "ERROR").put("error_msg", "Email tidak dikenal.")
                    .put("data", new JSONObject());
        }
        JSONArray accounts = data.getJSONArray("accounts");
        JSONObject account = null;
        long newest = 0;
        for (int i = 0; i < accounts.length(); i++) {
            newest = Math.max(newest, accounts.getJSONObject(i).getLong("updatedon"));
            if (email.equals(accounts.getJSONObject(i).getString("email"))) account = accounts.getJSONObject(i);
        }
        long now = Math.max(System.currentTimeMillis() / 1000, newest + 1);
        if (account == null) {
            account = new JSONObject().put("_id", "akun-" + (accounts.length() + 1)).put("reff", "" + (accounts.length() + 1))
                    .put("email", email).put("user", email.split("@")[0]).put("msisdn", "")
                    .put("createdon", now).put("status", 1);
            accounts.put(account);
        }
        account.put("name", params.get("name")).put("lname", params.get("lname")).put("jemaat", params.get("jemaat"))
                .put("pass", params.get("pass")).put("pincode", params.get("pass")).put("updatedon", now);
        return new JSONObject().put("status", "OK").put("error_msg", "").put("data", account);
    }

    /** Keeps posted messages with a server _id, status 2 (on the server), modifiedon and time. */
    private synchronized void storeDiskusi(JSONArray posted) throws JSONException {
        long newest = 0;
        for (int i = 0; i < diskusi.length(); i++) {
            newest = Math.max(newest, diskusi.getJSONObject(i).getLong("modifiedon"));
        }
        for (int i = 0; i < posted.length(); i++) {
            JSONObject message = new JSONObject(posted.getJSONObject(i).toString());
            long now = Math.max(System.currentTimeMillis(), newest + 1);
            newest = now;
            message.put("_id", "diskusi-" + (diskusi.length() + 1)).put("status", 2)
                    .put("modifiedon", now).put("time", now);
            if (!message.has("sqlite_id")) message.put("sqlite_id", 0);
            diskusi.put(message);
        }
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') line.write(b);
        }
        return line.toString("UTF-8");
    }
}
