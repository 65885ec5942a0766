// Replacement for the cloud service (CMP) that the app talks to through de.brilaro.cewe.cmp2.API.
// It runs on loopback and keeps what the app pushes: accounts and sessions (checked on every call
// by the cldId header), projects with their lock, files and previews, photos with their content,
// albums and events built from the photos, and serves its own small texts, trading partners and
// locales. discoveryUrl() answers the API's discovery; the app's setting CMP_API_URL_OVERRIDE (or
// the discovery) points at serviceUrl().
package de.brilaro.cewe.cmp2.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class CmpServer {
    private static final long SESSION_MS = 24L * 60 * 60 * 1000;

    static final class User {
        final String login, userId;
        String password;
        final Map<String, Photo> photos = new LinkedHashMap<>();

        User(String login, String password) {
            this.login = login;
            this.password = password;
            this.userId = "u" + Math.abs(login.hashCode());
        }
    }

    static final class Session {
        final String cldId, deviceName, login;
        final long createdAt = System.currentTimeMillis(), validUntil = createdAt + SESSION_MS;
        final boolean uploadOnly;

        Session(String cldId, String deviceName, String login, boolean uploadOnly) {
            this.cldId = cldId;
            this.deviceName = deviceName;
            this.login = login;
            this.uploadOnly = uploadOnly;
        }
    }

    static final class Photo {
        final String id, name, mimeType, album, event;
        final int width, height;
        final long timestamp;
        final byte[] content;

        Photo(String id, String name, String mimeType, int width, int height, long timestamp, byte[] content, String album, String event) {
            this.id = id;
            this.name = name;
            this.mimeType = mimeType;
            this.width = width;
            this.height = height;
            this.timestamp = timestamp;
            this.content = content;
            this.album = album;
            this.event = event;
        }
    }

    static final class StoredFile {
        final String id, title, contentType, format, version;
        final byte[] content;
        final long created = System.currentTimeMillis();

        StoredFile(String id, String title, String contentType, String format, String version, byte[] content) {
            this.id = id;
            this.title = title;
            this.contentType = contentType;
            this.format = format;
            this.version = version;
            this.content = content;
        }
    }

    static final class Project {
        final String id, owner;
        final JSONObject fields;
        final Map<String, StoredFile> files = new LinkedHashMap<>();
        final Map<String, StoredFile> previews = new LinkedHashMap<>();
        String lockId, lockHint;
        long lockTimestamp;
        final long created = System.currentTimeMillis();
        long changed = created;

        Project(String id, String owner, JSONObject fields) {
            this.id = id;
            this.owner = owner;
            this.fields = fields;
        }
    }

    static final class Upload {
        final String id, login;
        String mimeType;
        final long expected;
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        String photoId;

        Upload(String id, String login, String mimeType, long expected) {
            this.id = id;
            this.login = login;
            this.mimeType = mimeType;
            this.expected = expected;
        }
    }

    /** An answer other than 200: status, the service's error code, a text. */
    static final class Failure extends Exception {
        final int status, code;

        Failure(int status, int code, String text) {
            super(text);
            this.status = status;
            this.code = code;
        }
    }

    final Map<String, User> users = new ConcurrentHashMap<>();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    final Map<String, Project> projects = new ConcurrentHashMap<>();
    final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    final List<String> passwordMails = new ArrayList<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private HttpServer http;

    public CmpServer() {
        User demo = new User("demo@example.com", "secret");
        users.put(demo.login, demo);
        long day = 24L * 60 * 60 * 1000, t0 = 1719792000000L; // 2024-07-01
        String[][] seed = {{"Beach", "Holidays", "Summer 2024"}, {"Harbour", "Holidays", "Summer 2024"}, {"Garden", null, "Birthday"}};
        for (int i = 0; i < seed.length; i++) {
            String id = "p" + nextId.getAndIncrement();
            demo.photos.put(id, new Photo(id, seed[i][0].toLowerCase(Locale.ROOT) + ".png", "image/png", 64 + 16 * i, 48, t0 + i * day,
                    png(64 + 16 * i, 48, 0x3366cc * (i + 1)), seed[i][1], seed[i][2]));
        }
    }

    private static byte[] png(int width, int height, int rgb) {
        try {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    public synchronized CmpServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/cmp/", this::handle);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** The service context that discovery names and CMP_API_URL_OVERRIDE can be set to. */
    public String serviceUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/cmp/api/";
    }

    public String discoveryUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/cmp/discovery/discover";
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Object answer = route(ex);
            if (answer instanceof byte[]) {
                send(ex, 200, "application/octet-stream", (byte[]) answer);
            } else if (answer == null) {
                send(ex, 204, "application/json", new byte[0]);
            } else {
                send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Failure f) {
            JSONObject error = new JSONObject();
            put(error, "code", f.code);
            put(error, "message", f.getMessage());
            send(ex, f.status, "application/json", error.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            JSONObject error = new JSONObject();
            put(error, "message", String.valueOf(e));
            send(ex, 500, "application/json", error.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static JSONObject json(byte[] body) throws Exception {
        return new JSONObject(new String(body, StandardCharsets.UTF_8));
    }

    private static JSONObject put(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                q.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return q;
    }

    private Session session(HttpExchange ex) throws Failure, IOException {
        String cldId = ex.getRequestHeaders().getFirst("cldId");
        if (cldId == null) {
            cldId = query(ex).get("cldId");
        }
        Session s = cldId == null ? null : sessions.get(cldId);
        if (s == null || s.validUntil < System.currentTimeMillis()) {
            throw new Failure(401, 0, "no valid session");
        }
        return s;
    }

    private Object route(HttpExchange ex) throws Exception {
        String method = ex.getRequestMethod();
        List<String> p = new ArrayList<>();
        for (String segment : ex.getRequestURI().getPath().split("/")) {
            if (!segment.isEmpty()) {
                p.add(URLDecoder.decode(segment, "UTF-8"));
            }
        }
        if (p.size() == 3 && p.get(1).equals("discovery")) {
            return put(new JSONObject(), "url", serviceUrl());
        }
        List<String> r = p.subList(2, p.size()); // below /cmp/api/
        String first = r.isEmpty() ? "" : r.get(0);
        switch (first) {
            case "account": return account(ex, method, r);
            case "projects": return projects(ex, method, r);
            case "photos": return photos(ex, method, r);
            case "photoAlbums": return albums(ex, r, true);
            case "photoEvents": return albums(ex, r, false);
            case "textResources": return textResources(ex, r);
            case "tradingPartners": {
                session(ex);
                JSONArray partners = new JSONArray();
                partners.put(put(put(new JSONObject(), "id", 6822), "name", "Drugstore North"));
                partners.put(put(put(new JSONObject(), "id", 3018), "name", "Photo Studio South"));
                return put(new JSONObject(), "partners", partners);
            }
            case "system":
                return put(new JSONObject(), "url", serviceUrl() + "web/" + query(ex).get("type"));
            default:
                throw new Failure(404, 0, "unknown resource " + ex.getRequestURI().getPath());
        }
    }

    // ---------------------------------------------------------------- accounts and sessions

    private JSONObject sessionJson(Session s) {
        JSONObject session = new JSONObject();
        put(session, "cldId", s.cldId);
        put(session, "deviceName", s.deviceName);
        put(session, "clientId", 1);
        put(session, "validUntil", s.validUntil);
        put(session, "createdAt", s.createdAt);
        put(session, "secure", false);
        put(session, "uploadOnly", s.uploadOnly);
        put(session, "restricted", false);
        JSONObject result = put(new JSONObject(), "session", session);
        put(result, "user", put(new JSONObject(), "login", s.login));
        return result;
    }

    /** A session answer with a new refresh token, by which the login can sign in again. */
    private JSONObject sessionJson(Session s, boolean createRefreshToken) {
        JSONObject result = sessionJson(s);
        if (createRefreshToken) {
            String id = "rt-" + UUID.randomUUID();
            refreshTokens.put(id, s.login);
            JSONObject token = put(put(new JSONObject(), "id", id), "deviceName", s.deviceName);
            put(put(put(token, "createdAt", s.createdAt), "validUntil", s.createdAt + 365 * SESSION_MS), "lastUsed", s.createdAt);
            put(result, "refreshToken", token);
        }
        return result;
    }

    private Session newSession(User u, String deviceName, boolean uploadOnly) {
        Session s = new Session(UUID.randomUUID().toString(), deviceName == null ? "device" : deviceName, u.login, uploadOnly);
        sessions.put(s.cldId, s);
        return s;
    }

    private Object account(HttpExchange ex, String method, List<String> r) throws Exception {
        String what = r.size() > 1 ? r.get(1) : "";
        if (what.equals("session") && method.equals("POST")) {
            JSONObject login = json(body(ex));
            User u = users.get(login.optString("login", "").trim().toLowerCase(Locale.ROOT));
            boolean byToken = u != null && login.has("refreshToken") && u.login.equals(refreshTokens.get(login.optString("refreshToken")));
            if (u == null || !byToken && !u.password.equals(login.optString("password", null))) {
                throw new Failure(400, 101, "invalid login");
            }
            return sessionJson(newSession(u, login.optString("deviceName", null), false), login.optBoolean("createRefreshToken", false));
        }
        if (what.equals("session") && method.equals("DELETE")) {
            sessions.remove(session(ex).cldId);
            return null;
        }
        if (what.equals("user") && r.size() == 3 && r.get(2).equals("resetPassword")) {
            String login = json(body(ex)).optString("login", "").trim().toLowerCase(Locale.ROOT);
            if (!users.containsKey(login)) {
                throw new Failure(404, 0, "no user " + login);
            }
            synchronized (passwordMails) {
                passwordMails.add(login);
            }
            return null;
        }
        if (what.equals("user") && method.equals("POST")) {
            JSONObject n = json(body(ex));
            String login = n.optString("login", "").trim().toLowerCase(Locale.ROOT);
            if (!login.contains("@")) {
                throw new Failure(400, 112, "invalid mail");
            }
            if (users.containsKey(login)) {
                throw new Failure(400, 108, "mail taken");
            }
            if (n.optString("password", "").length() < 6) {
                throw new Failure(400, 104, "password weak");
            }
            User u = new User(login, n.getString("password"));
            users.put(login, u);
            return sessionJson(newSession(u, n.optString("deviceName", null), n.optBoolean("createUploadOnlySession", false)));
        }
        if (what.equals("cmpLocales")) {
            JSONArray locales = new JSONArray();
            locales.put(put(put(put(new JSONObject(), "locale", "de_DE"), "name", "Deutschland"), "requiredAge", 16));
            locales.put(put(put(put(new JSONObject(), "locale", "en_GB"), "name", "United Kingdom"), "requiredAge", 13));
            return put(new JSONObject(), "cmpLocales", locales);
        }
        throw new Failure(404, 0, "unknown account resource " + what);
    }

    // ---------------------------------------------------------------- projects

    private JSONObject projectJson(Project pr) throws Exception {
        JSONObject o = new JSONObject(pr.fields.toString());
        put(o, "id", pr.id);
        for (String key : new String[]{"title", "productDescription", "orderTxtToken"}) {
            if (!o.has(key)) {
                put(o, key, "");
            }
        }
        put(o, "clientVersion", o.optString("clientVersion", "1"));
        put(o, "clientId", 1);
        for (String key : new String[]{"tradingPartnerId", "articleId", "articleGroupId"}) {
            put(o, key, o.optInt(key, 0));
        }
        put(o, "tsCreated", pr.created);
        put(o, "tsContentChanged", pr.changed);
        long used = 0;
        for (StoredFile f : pr.files.values()) {
            used += f.content.length;
        }
        put(o, "storageUsedInBytes", used);
        put(o, "detailPreviewAvailable", !pr.previews.isEmpty());
        o.remove("lockId");
        o.remove("lockHint");
        if (pr.lockId != null) {
            put(o, "lockId", pr.lockId);
            put(o, "lockHint", pr.lockHint);
            put(o, "lockTimestamp", pr.lockTimestamp);
        }
        put(o, "originatorUserId", users.get(pr.owner).userId);
        return o;
    }

    private static JSONObject fileJson(Project pr, StoredFile f) {
        JSONObject o = new JSONObject();
        put(o, "id", f.id);
        put(o, "projectId", pr.id);
        put(o, "title", f.title);
        put(o, "contentType", f.contentType);
        if (f.format != null) {
            put(o, "format", f.format);
        }
        if (f.version != null) {
            put(o, "version", f.version);
        }
        put(o, "tsCreated", f.created);
        put(o, "filesize", (long) f.content.length);
        return o;
    }

    private Project project(Session s, String id) throws Failure {
        Project pr = projects.get(id);
        if (pr == null || !pr.owner.equals(s.login)) {
            throw new Failure(404, 0, "no project " + id);
        }
        return pr;
    }

    /** Changes need the lock the project holds, given in the lockId header. */
    private static void checkLock(HttpExchange ex, Project pr) throws Failure {
        String lockId = ex.getRequestHeaders().getFirst("lockId");
        if (pr.lockId == null) {
            throw new Failure(400, 115, "project " + pr.id + " is not locked");
        }
        if (!pr.lockId.equals(lockId)) {
            throw new Failure(400, 114, "invalid lock for project " + pr.id);
        }
    }

    private Object projects(HttpExchange ex, String method, List<String> r) throws Exception {
        Session s = session(ex);
        if (r.size() == 1) {
            if (method.equals("POST")) {
                JSONObject fields = json(body(ex));
                Project pr = new Project("pr" + nextId.getAndIncrement(), s.login, fields);
                if (fields.has("lockId")) {
                    pr.lockId = fields.getString("lockId");
                    pr.lockHint = fields.optString("lockHint", s.deviceName);
                    pr.lockTimestamp = System.currentTimeMillis();
                }
                projects.put(pr.id, pr);
                return projectJson(pr);
            }
            JSONArray list = new JSONArray();
            for (Project pr : projects.values()) {
                if (pr.owner.equals(s.login)) {
                    list.put(projectJson(pr));
                }
            }
            return put(new JSONObject(), "projects", list);
        }
        Project pr = project(s, r.get(1));
        if (r.size() == 2) {
            switch (method) {
                case "GET":
                    return projectJson(pr);
                case "PUT": {
                    checkLock(ex, pr);
                    JSONObject changes = json(body(ex));
                    for (java.util.Iterator<String> k = changes.keys(); k.hasNext(); ) {
                        String key = k.next();
                        put(pr.fields, key, changes.get(key));
                    }
                    pr.changed = System.currentTimeMillis();
                    return projectJson(pr);
                }
                case "DELETE":
                    checkLock(ex, pr);
                    projects.remove(pr.id);
                    return null;
                default:
                    throw new Failure(405, 0, method);
            }
        }
        switch (r.get(2)) {
            case "lockHint":
                if (method.equals("POST")) { // a new lock, whoever held the project (the app's forceLock)
                    pr.lockId = UUID.randomUUID().toString();
                    pr.lockHint = json(body(ex)).optString("lockHint", s.deviceName);
                    pr.lockTimestamp = System.currentTimeMillis();
                    return projectJson(pr);
                }
                checkLock(ex, pr);
                pr.lockId = null;
                pr.lockHint = null;
                return null;
            case "files":
                return files(ex, method, r, pr);
            case "previews":
                return previews(ex, method, r, pr);
            case "photos":
                return put(new JSONObject(), "photos", new JSONArray());
            default:
                throw new Failure(404, 0, "unknown project resource " + r.get(2));
        }
    }

    private Object files(HttpExchange ex, String method, List<String> r, Project pr) throws Exception {
        if (r.size() == 3) {
            switch (method) {
                case "GET": {
                    JSONArray list = new JSONArray();
                    for (StoredFile f : pr.files.values()) {
                        list.put(fileJson(pr, f));
                    }
                    return put(new JSONObject(), "files", list);
                }
                case "POST": {
                    checkLock(ex, pr);
                    Map<String, Part> parts = multipart(ex);
                    Part file = parts.get("file");
                    if (file == null) {
                        throw new Failure(400, 4, "no file part");
                    }
                    StoredFile f = new StoredFile("f" + nextId.getAndIncrement(), text(parts, "title", file.filename),
                            text(parts, "contentType", "application/octet-stream"), text(parts, "format", null), text(parts, "version", null), file.content);
                    pr.files.put(f.id, f);
                    pr.changed = System.currentTimeMillis();
                    return fileJson(pr, f);
                }
                case "DELETE": {
                    checkLock(ex, pr);
                    String ids = query(ex).get("ids");
                    for (String id : ids == null ? new String[0] : ids.split(",")) {
                        pr.files.remove(id.trim());
                    }
                    return null;
                }
                default:
                    throw new Failure(405, 0, method);
            }
        }
        StoredFile f = pr.files.get(r.get(3));
        if (f == null) {
            throw new Failure(404, 0, "no file " + r.get(3));
        }
        return r.size() > 4 && r.get(4).equals("content") ? f.content : fileJson(pr, f);
    }

    private Object previews(HttpExchange ex, String method, List<String> r, Project pr) throws Exception {
        if (method.equals("POST")) {
            checkLock(ex, pr);
            Map<String, Part> parts = multipart(ex);
            StoredFile f = new StoredFile("pv" + nextId.getAndIncrement(), text(parts, "type", "cover"), "image/jpeg", null, null, parts.get("file").content);
            pr.previews.put(f.id, f);
            return previewJson(f);
        }
        if (r.size() > 4 && r.get(4).equals("stream")) {
            StoredFile f = pr.previews.get(r.get(3));
            if (f == null) {
                throw new Failure(404, 0, "no preview " + r.get(3));
            }
            return f.content;
        }
        String type = query(ex).get("type");
        JSONArray list = new JSONArray();
        for (StoredFile f : pr.previews.values()) {
            if (type == null || type.equals(f.title)) {
                list.put(previewJson(f));
            }
        }
        return put(new JSONObject(), "previews", list);
    }

    private static JSONObject previewJson(StoredFile f) {
        return put(put(put(new JSONObject(), "id", f.id), "type", f.title), "mimeType", f.contentType);
    }

    // ---------------------------------------------------------------- photos

    private static JSONObject photoJson(Photo ph) {
        JSONObject o = new JSONObject();
        put(o, "id", ph.id);
        put(o, "name", ph.name);
        put(o, "originalFilename", ph.name);
        put(o, "width", ph.width);
        put(o, "height", ph.height);
        put(o, "timestamp", ph.timestamp);
        put(o, "tsChanged", ph.timestamp);
        put(o, "mimeType", ph.mimeType);
        put(o, "filesize", ph.content.length);
        return o;
    }

    private Object photos(HttpExchange ex, String method, List<String> r) throws Exception {
        Session s = session(ex);
        User u = users.get(s.login);
        String second = r.size() > 1 ? r.get(1) : "";
        if (second.equals("all") || second.equals("sync")) {
            JSONArray list = new JSONArray();
            for (Photo ph : u.photos.values()) {
                list.put(photoJson(ph));
            }
            return put(new JSONObject(), "photos", list);
        }
        if (second.equals("upload")) {
            return upload(ex, method, r, u);
        }
        String name = second;
        int dot = name.lastIndexOf('.');
        Photo ph = u.photos.get(dot > 0 ? name.substring(0, dot) : name);
        if (ph == null) {
            throw new Failure(404, 0, "no photo " + name);
        }
        return dot > 0 ? ph.content : photoJson(ph);
    }

    private JSONObject uploadJson(Upload up) {
        JSONObject o = new JSONObject();
        put(o, "clientKey", up.id);
        put(o, "currentFileSizeInBytes", (long) up.received.size());
        put(o, "chunkSizeInBytes", 1024L * 1024);
        put(o, "expectedFileSizeInBytes", up.expected);
        if (up.photoId != null) {
            put(o, "id", up.photoId);
            put(o, "filesize", (long) up.received.size());
        }
        return o;
    }

    /**
     * A photo upload: POST announces it under the client's key (clientKey), each PUT to that key
     * adds a chunk; when all bytes are there the photo exists and the upload carries its id.
     */
    private Object upload(HttpExchange ex, String method, List<String> r, User u) throws Exception {
        if (r.size() == 2) {
            if (method.equals("POST")) {
                JSONObject n = json(body(ex));
                Upload up = new Upload(n.getString("clientKey"), u.login, "image/jpeg", n.optLong("expectedFileSizeInBytes", -1));
                uploads.put(up.id, up);
                return uploadJson(up);
            }
            JSONArray list = new JSONArray();
            for (Upload up : uploads.values()) {
                if (up.login.equals(u.login)) {
                    list.put(uploadJson(up));
                }
            }
            return put(new JSONObject(), "photos", list);
        }
        Upload up = uploads.get(r.get(2));
        if (up == null) {
            throw new Failure(404, 0, "no upload " + r.get(2));
        }
        if (method.equals("DELETE")) {
            uploads.remove(up.id);
            return null;
        }
        if (method.equals("PUT")) {
            Map<String, Part> parts = multipart(ex);
            up.received.write(parts.get("data").content);
            up.mimeType = text(parts, "contentType", up.mimeType);
            if (up.expected < 0 || up.received.size() >= up.expected) {
                String id = "p" + nextId.getAndIncrement();
                byte[] content = up.received.toByteArray();
                BufferedImage image = ImageIO.read(new java.io.ByteArrayInputStream(content));
                u.photos.put(id, new Photo(id, id + ".jpg", up.mimeType, image == null ? 0 : image.getWidth(), image == null ? 0 : image.getHeight(),
                        System.currentTimeMillis(), content, null, null));
                up.photoId = id;
            }
        }
        return uploadJson(up);
    }

    /** Albums or events, each made from the photos that name it. */
    private Object albums(HttpExchange ex, List<String> r, boolean albums) throws Exception {
        Session s = session(ex);
        Map<String, List<Photo>> groups = new LinkedHashMap<>();
        for (Photo ph : users.get(s.login).photos.values()) {
            String name = albums ? ph.album : ph.event;
            if (name != null) {
                groups.computeIfAbsent(name, k -> new ArrayList<>()).add(ph);
            }
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, List<Photo>> g : groups.entrySet()) {
            JSONObject a = new JSONObject();
            put(a, "id", (albums ? "a-" : "e-") + g.getKey().replace(' ', '_'));
            put(a, "name", g.getKey());
            put(a, "type", albums ? "album" : "event");
            put(a, "photoCount", g.getValue().size());
            put(a, "coverPhotoId", g.getValue().get(0).id);
            put(a, "tsCreated", g.getValue().get(0).timestamp);
            put(a, "startDate", g.getValue().get(0).timestamp);
            put(a, "linked", false);
            JSONArray ids = new JSONArray();
            g.getValue().forEach(ph -> ids.put(ph.id));
            put(a, "photoIds", ids);
            if (r.size() > 1 && a.getString("id").equals(r.get(1))) {
                if (r.size() > 2) {
                    JSONArray photos = new JSONArray();
                    g.getValue().forEach(ph -> photos.put(photoJson(ph)));
                    return put(new JSONObject(), "photos", photos);
                }
                return a;
            }
            list.put(a);
        }
        if (r.size() > 1) {
            throw new Failure(404, 0, "no " + (albums ? "album " : "event ") + r.get(1));
        }
        return put(new JSONObject(), "albums", list);
    }

    private Object textResources(HttpExchange ex, List<String> r) throws Exception {
        String kind = r.size() > 1 ? r.get(1) : "";
        if (kind.equals("formattedTexts")) {
            String type = query(ex).get("type");
            return put(new JSONObject(), "texts", put(new JSONObject(), type, "<p>" + type + " of the photo cloud (" + query(ex).get("locale") + ")</p>"));
        }
        JSONArray list = new JSONArray();
        for (String[] salutation : Arrays.asList(new String[]{"mr", "Mr"}, new String[]{"mrs", "Mrs"})) {
            list.put(put(put(new JSONObject(), "configKey", salutation[0]), "textResource", salutation[1]));
        }
        return put(new JSONObject(), "textResources", list);
    }

    // ---------------------------------------------------------------- multipart

    static final class Part {
        final String filename;
        final byte[] content;

        Part(String filename, byte[] content) {
            this.filename = filename;
            this.content = content;
        }
    }

    private static String text(Map<String, Part> parts, String name, String fallback) {
        Part p = parts.get(name);
        return p == null ? fallback : new String(p.content, StandardCharsets.UTF_8);
    }

    private static Map<String, Part> multipart(HttpExchange ex) throws Exception {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            throw new Failure(400, 4, "not multipart");
        }
        byte[] delimiter = ("--" + type.substring(b + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = body(ex);
        Map<String, Part> parts = new LinkedHashMap<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, headEnd);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            String name = attribute(head, "name"), filename = attribute(head, "filename");
            parts.put(name, new Part(filename, Arrays.copyOfRange(body, headEnd + 4, next - 2)));
            pos = next;
        }
        return parts;
    }

    private static String attribute(String head, String key) {
        int i = head.indexOf("; " + key + "=\"");
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 4;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
