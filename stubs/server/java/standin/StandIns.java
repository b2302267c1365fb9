// Stand-in for the IM and app servers (XMPP server, IM HTTP API, circle handler, app REST API, OSS): one in-process
// instance on free 127.0.0.1 ports, all state in memory.
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import static standin.Web.o;

public final class StandIns {
    static final String SERVICE = "cbank", APP_ID = "fuxing", APP_KEY = "fuxing-key", BUCKET = "fuxing";
    private static StandIns instance;

    final Xmpp xmpp;
    final Circle circle;
    private final HttpServer http;
    final AtomicLong ids = new AtomicLong(1000);
    /** Files served back by path: uploads under /image/, circle pictures under /circle/, OSS objects under /<bucket>/. */
    final Map<String, byte[]> blobs = new ConcurrentHashMap<>();
    /** Requests served, by path. */
    final Map<String, Integer> hits = new ConcurrentHashMap<>();
    /** Replies that stand in for the next request to a path ("": none, the connection is closed unanswered). */
    final Map<String, String> nextReplies = new ConcurrentHashMap<>();

    // state; guarded by this
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Set<String>> friends = new HashMap<>();
    final List<JsonObject> friendRequests = new ArrayList<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final List<JsonObject> chats = new ArrayList<>(), groupChats = new ArrayList<>();
    /** Per user: offline group messages ("data"), chat messages ("data1"), pushes ("data2"). */
    final Map<String, List<JsonObject>> offGroup = new HashMap<>(), offChat = new HashMap<>(), offPush = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>(), smsCodes = new HashMap<>(), imageCodes = new HashMap<>();
    final Map<String, Long> codeAsked = new HashMap<>();
    final List<String> meetingUpdates = new ArrayList<>();
    /** The newest app version the update check offers (null: the installed one is the newest). */
    JsonObject newestVersion;

    static final class User {
        String username, name, phone, password, xmppPassword, keyCode;
        byte[] avatar;
        /** Party record shown after login and on the profile (mPartyPosition, mJoinDate, mPartyBranchStr ...). */
        JsonObject party;
    }

    static final class Group {
        String roomid, roomjid, subject, owner, notice = "";
        final Set<String> members = new LinkedHashSet<>();
    }

    public static synchronized StandIns get() {
        if (instance == null) {
            try {
                instance = new StandIns();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    private StandIns() throws IOException {
        xmpp = new Xmpp(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        Web web = new Web(this);
        ImApi.routes(this, web);
        RestApi.routes(this, web);
        circle = Circle.routes(this, web);
        http.createContext("/", web);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        log("http " + httpUrl() + ", xmpp 127.0.0.1:" + xmppPort());
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int xmppPort() {
        return xmpp.server.getLocalPort();
    }

    public String httpUrl() {
        return "http://127.0.0.1:" + httpPort();
    }

    public String service() {
        return SERVICE;
    }

    /**
     * Adds (or updates) a user known to the REST login and the IM init; password null = no password set yet. party:
     * name/value pairs of the user's party record, as the login's userInfo names them (e.g. "mPartyBranchStr", "第一党支部").
     */
    public synchronized void addUser(String username, String name, String phone, String password, String... party) {
        User u = users.computeIfAbsent(username.toLowerCase(), k -> new User());
        u.username = username.toLowerCase();
        u.name = name;
        u.phone = phone;
        u.password = password;
        u.party = o((Object[]) party);
        if (u.xmppPassword == null) {
            u.xmppPassword = UUID.randomUUID().toString().substring(0, 12);
            u.keyCode = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public synchronized void makeFriends(String a, String b) {
        friendsOf(a.toLowerCase()).add(b.toLowerCase());
        friendsOf(b.toLowerCase()).add(a.toLowerCase());
    }

    /** Changes a user's display name and tells the friends (push type "13"). */
    public void setName(String username, String name) {
        List<String> to;
        synchronized (this) {
            User u = users.get(username.toLowerCase());
            u.name = name;
            to = new ArrayList<>(friendsOf(u.username));
        }
        for (String f : to) {
            push(f, o("type", "13", "username", username.toLowerCase(), "name", name,
                    "firstLetters", letters(name, true), "fullLetters", letters(name, false)));
        }
    }

    /** Changes a user's avatar (PNG bytes) and tells the friends (push type "6"), as avatarbrocast.do does. */
    public void setAvatar(String username, byte[] png) {
        List<String> to;
        synchronized (this) {
            User u = users.get(username.toLowerCase());
            u.avatar = png;
            to = new ArrayList<>(friendsOf(u.username));
        }
        for (String f : to) push(f, o("type", "6", "username", username.toLowerCase()));
    }

    /** A user's avatar as last uploaded (null when none). */
    public synchronized byte[] avatar(String username) {
        return users.get(username.toLowerCase()).avatar;
    }

    /** The last SMS code "sent" to a mobile (logged, never sent). */
    public synchronized String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The text of the last image captcha made for a mobile. */
    public synchronized String lastImageCode(String mobile) {
        return imageCodes.get(mobile);
    }

    /** The XMPP password INIT_SDK hands out for a user (for a second client made in a test). */
    public synchronized String xmppPassword(String username) {
        return users.get(username.toLowerCase()).xmppPassword;
    }

    public boolean isOnline(String username) {
        return xmpp.online(username.toLowerCase());
    }

    /** Drops every XMPP connection of a user without closing the stream, as a network loss would. */
    public int dropConnection(String username) {
        return xmpp.drop(username.toLowerCase());
    }

    /**
     * Publishes the newest app version, its APK served at the returned URL; the update check offers it to any older
     * app. A null apk withdraws it: the installed version is the newest again.
     */
    public String setNewestVersion(int code, String name, String notes, byte[] apk) {
        String path = "/apk/fuxing-" + code + ".apk";
        if (apk != null) blobs.put(path, apk);
        synchronized (this) {
            newestVersion = apk == null ? null : o("versionCode", code, "versionName", name, "content", notes, "url", httpUrl() + path);
        }
        return httpUrl() + path;
    }

    /** Meeting ids reported through MEETING_UPDATE, as "user:meetingId". */
    public synchronized List<String> meetingUpdates() {
        return new ArrayList<>(meetingUpdates);
    }

    /** True while a token handed out by the REST login is valid (LOGOUT ends it). */
    public synchronized boolean tokenValid(String token) {
        return tokens.containsKey(token);
    }

    /** A user's app password as the REST API knows it (null until one is set). */
    public synchronized String password(String username) {
        return users.get(username.toLowerCase()).password;
    }

    /**
     * The next request to a path (e.g. "/ctim/search.do") gets this text as its reply; with "" it gets no reply at all,
     * its connection closed as a network loss would.
     */
    public void replyNext(String path, String reply) {
        nextReplies.put(path, reply);
    }

    /** How many requests have reached a path (e.g. "/ctim/search.do"). */
    public int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    // ---- shared helpers for the handlers

    /** The signed-in user named by the common params keyName + keyCode (else a 401 reply). */
    synchronized User signedIn(Web.Req r) {
        User u = users.get(r.p("keyName", "").toLowerCase());
        if (u == null || !u.keyCode.equals(r.p("keyCode"))) throw new Web.Denied("keyCode无效，请重新登录");
        return u;
    }

    /** True when the user exists and (unless pw is null) pw is its XMPP password. */
    synchronized boolean xmppLogin(String user, String pw) {
        User u = users.get(user.toLowerCase());
        return u != null && (pw == null || pw.equals(u.xmppPassword));
    }

    /** Keeps a chat message; a resend (same sender and clientid) gets the first row back, without "fresh". */
    synchronized JsonObject chat(String from, String to, JsonObject b, String raw) {
        String clientid = Web.str(b, "clientid");
        for (JsonObject c : chats) {
            if (clientid != null && clientid.equals(Web.str(c, "clientid")) && from.equals(Web.str(c, "msgfrom"))) return c.deepCopy();
        }
        String fname = Web.str(b, "fromName");
        JsonObject row = o("id", String.valueOf(ids.incrementAndGet()), "msgfrom", from, "msgto", to,
                "msgfname", fname != null ? fname : users.get(from).name, "content", b == null ? raw : Web.str(b, "content"),
                "time", System.currentTimeMillis(), "clientid", clientid);
        chats.add(row);
        JsonObject copy = row.deepCopy();
        copy.addProperty("fresh", true);
        return copy;
    }

    /** Keeps a group message in the shape of the offline and history rows ("roomname" = roomid/roomjid). */
    synchronized JsonObject groupChat(Group g, String from, JsonObject b) {
        String clientid = Web.str(b, "clientid");
        for (JsonObject c : groupChats) {
            if (clientid != null && clientid.equals(Web.str(c, "clientid")) && from.equals(Web.str(c, "from"))) return c.deepCopy();
        }
        String[] subject = String.valueOf(Web.str(b, "subject")).split("/");
        String fromName = String.valueOf(Web.str(b, "fromName"));
        JsonObject row = o("id", String.valueOf(ids.incrementAndGet()), "roomid", g.roomid,
                "roomname", g.roomid + "/" + (subject.length > 1 ? subject[1] : g.roomjid), "from", from,
                "fromname", from + "," + fromName, "body", Web.str(b, "content"), "toname", fromName.split("/")[0],
                "logtime", System.currentTimeMillis(), "clientid", clientid);
        groupChats.add(row);
        JsonObject copy = row.deepCopy();
        copy.addProperty("fresh", true);
        return copy;
    }

    /** A user's friends, in the order they became friends (as the contact list answers them). */
    synchronized Set<String> friendsOf(String user) {
        return friends.computeIfAbsent(user, k -> new LinkedHashSet<>());
    }

    /** Sends a push (XMPP message of type normal) or keeps it for the offline fetch. */
    void push(String user, JsonObject body) {
        String id = String.valueOf(ids.incrementAndGet());
        String content = body.toString();
        if (!xmpp.send(user, Xmpp.message("p" + id, "normal", SERVICE, user + "@" + SERVICE, null, content))) {
            keep(offPush, user, o("id", id, "content", content));
        }
        log("push to " + user + ": " + content);
    }

    synchronized void keep(Map<String, List<JsonObject>> box, String user, JsonObject row) {
        box.computeIfAbsent(user, k -> new ArrayList<>()).add(row);
    }

    synchronized JsonObject friendBean(User u, String viewer) {
        return o("username", u.username, "name", u.name, "phone", u.phone, "firstLetters", letters(u.name, true),
                "fullLetters", letters(u.name, false), "isfriend", friendsOf(viewer).contains(u.username) ? "1" : "0");
    }

    /** Latin letters of a name (initials or all); names without Latin letters fall back to their first character. */
    static String letters(String name, boolean initials) {
        StringBuilder b = new StringBuilder();
        boolean start = true;
        for (char c : name.toLowerCase().toCharArray()) {
            boolean letter = c >= 'a' && c <= 'z';
            if (letter && (!initials || start)) b.append(c);
            start = !letter;
        }
        return b.length() > 0 ? b.toString() : name.isEmpty() ? "#" : name.substring(0, 1);
    }

    static String hex(String algorithm, byte[] data) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance(algorithm).digest(data)) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void log(String s) {
        System.out.println("[standin] " + s);
    }
}
