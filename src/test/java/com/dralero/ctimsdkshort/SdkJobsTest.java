/*
 * Drives the IM SDK end to end under Robolectric. Each test registers fresh users and logs one in
 * through CTIMClient. It then exercises chat, offline fetch, history, contact, group and reconnect
 * calls, while a second user acts through a Smack client from Peers or through the form POSTs that
 * postAs makes. Before every test the SDK's ctim_setting preferences get a local XMPP host plus
 * the port, service and HTTP URL taken from S. After every test the Smack clients in others are
 * disconnected and the SDK is logged out if it is still authenticated. SDK callbacks write into
 * volatile fields, arrays or concurrent collections, and waitFor polls those while running the
 * main looper.
 */
package com.dralero.ctimsdkshort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.dralero.ctimsdkshort.bean.BqqRoomInfo;
import com.dralero.ctimsdkshort.bean.FriendBean;
import com.dralero.ctimsdkshort.bean.IMMessage;
import com.dralero.ctimsdkshort.bean.MainPageItem;
import com.dralero.ctimsdkshort.bean.NewFriendBean;
import com.dralero.ctimsdkshort.bean.Notice;
import com.dralero.ctimsdkshort.bean.Person;
import com.dralero.ctimsdkshort.chat.ChatManager;
import com.dralero.ctimsdkshort.group.GroupManager;
import com.dralero.ctimsdkshort.listener.CTIMCallBack;
import com.dralero.ctimsdkshort.listener.CTIMContactListener;
import com.dralero.ctimsdkshort.listener.CTIMGroupListener;
import com.dralero.ctimsdkshort.listener.CreatGroupListener;
import com.dralero.ctimsdkshort.listener.GetGroupListListener;
import com.dralero.ctimsdkshort.listener.GetFriendListener;
import com.dralero.ctimsdkshort.listener.GetGroupMembersListener;
import com.dralero.ctimsdkshort.listener.GetNewFriendListener;
import com.dralero.ctimsdkshort.listener.GetOffLineMsgListener;
import com.dralero.ctimsdkshort.listener.GetOrgListener;
import com.dralero.ctimsdkshort.listener.GetPersonListener;
import com.dralero.ctimsdkshort.listener.ReceiveFriendListener;
import com.dralero.ctimsdkshort.listener.SendMessageListener;
import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.dralero.ctimsdkshort.managers.LoginSession;
import com.dralero.ctimsdkshort.utils.Md5;
import com.dralero.ctimsdkshort.utils.MessageTypes;
import com.sybenex.fuxing.jobs.Peers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.ping.PingManager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIns;

/** The SDK's jobs through its public calls, against the stand-in XMPP and HTTP servers; the other user is a Smack client. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
    /**
     * Static, so one instance serves every test in this class and users must get unique names; see
     * SEQ.
     */
    private static final StandIns S = StandIns.get();
    /**
     * Shared counter for user numbers, phone numbers and message clientids. If it stands at 2,
     * newUser("Ann") yields sdkann3 with phone 13900000003, and each chat call also advances it.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();
    /**
     * Smack connections for the other users, filled by passing this list to Peers.client; chat
     * sends on the last one, and logOut disconnects them all.
     */
    private final List<XMPPConnection> others = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    /** A CTIMCallBack that keeps what it was told. */
    static class Result implements CTIMCallBack {
        /**
         * Null until a callback arrives, so waitFor(() -> r.ok != null) waits for either outcome;
         * volatile because the SDK may call back from another thread.
         */
        volatile Boolean ok;
        volatile int code;
        /**
         * Holds the success text or the failure message; tests use it as assertion text.
         */
        volatile String msg;

        @Override
        public void onSuccess(String result) {
            msg = result;
            // Written last: a volatile write after msg, so a thread that sees ok as non-null also
            // sees msg.
            ok = true;
        }

        @Override
        public void onFail(int code, String message) {
            this.code = code;
            msg = message;
            // Also written last, so code and msg are visible once ok reads false.
            ok = false;
        }
    }

    /** Only the callbacks a test names count; the rest of each listener does nothing. */
    abstract static class Groups implements GetGroupListListener, GetGroupMembersListener, CreatGroupListener {
        public void onGetGroupListFailed(int code, String message) {
        }

        public void onGetGroupListSuccess(List<BqqRoomInfo> groups) {
        }

        public void onGetGroupMembersSuccess(List<MainPageItem> list, boolean owner) {
        }

        /**
         * Of the two member-list callbacks, the member query in
         * groupListMembersRenameNoticeKickAndDissolve is answered through this one, with the
         * notice text.
         */
        public void onGetGroupMembersSuccess(String notice, List<MainPageItem> list, boolean owner) {
        }

        public void onGetGroupMembersFailed(int code, String message) {
        }

        public void onSuccess(String subject, String roomjid, String roomid) {
        }

        public void onFail(int code, String message) {
        }
    }

    /**
     * Gives empty bodies to every callback except onGetChatOffLineMsg, which stays abstract, so
     * each anonymous Offline must supply it.
     */
    abstract static class Offline implements GetOffLineMsgListener {
        public void onGetPushOfflineMsg(List<String> pushes) {
        }

        public void onGetGroupOffLineMsg(List<IMMessage> group, List<Notice> rooms) {
        }

        public void onGetOffLineMsgFailed(int code, String message) {
        }
    }

    @Before
    public void pointAtStandIns() {
        // commit writes synchronously, so the endpoints are stored before any SDK call in the
        // test.
        app.getSharedPreferences("ctim_setting", Context.MODE_PRIVATE).edit()
                .putString("xmpp_host", "127.0.0.1").putInt("xmpp_port", S.xmppPort()).putString("xmpp_service", S.service())
                .putString("main_server_url", S.httpUrl()).putString("biz_server_url", S.httpUrl()).commit();
    }

    @After
    public void logOut() {
        for (XMPPConnection x : others) x.disconnect();
        // Logs out only while still authenticated (not, for example, after logInAndOut has already
        // logged out), then waits for the callback so the next test starts with no session.
        if (CTIMClient.getInstance().getConnection().isAuthenticated()) {
            Result r = new Result();
            CTIMClient.getInstance().logout(r);
            waitFor(() -> r.ok != null);
        }
    }

    private static void waitFor(BooleanSupplier done) {
        // A 40-second deadline covers each wait; going past it fails the test.
        long end = System.currentTimeMillis() + 40_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Idling runs tasks posted to the main looper, such as callbacks and local broadcasts,
            // which would not run while this thread sleeps.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // 20 ms between checks, so the 40 s deadline allows about 2000 polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than being ignored.
                throw new AssertionError(e);
            }
        }
    }

    private static String newUser(String name) {
        int n = SEQ.incrementAndGet();
        // Lower-cased display name plus the counter value, e.g. "Ann" with n = 5 gives sdkann5.
        String user = "sdk" + name.toLowerCase() + n;
        // The phone pads n to four digits after 1390000, e.g. 13900000005, so no two users share
        // one.
        S.addUser(user, name, String.format("1390000%04d", n), null);
        return user;
    }

    private static void login(String user) {
        Result r = new Result();
        // Every user is logged in with the same placeholder password.
        CTIMClient.getInstance().login(user, "unused", r);
        waitFor(() -> r.ok != null);
        // If login reported onFail, the SDK's message becomes the assertion text.
        assertTrue(r.msg, r.ok);
    }

    /** Sends a chat message from a Smack client as the SDK would (NewBody JSON). */
    private void chat(String to, String content) throws Exception {
        // Addressed to the full JID, user@service.
        Message m = new Message(to + "@" + S.service(), Message.Type.chat);
        // Each body gets a fresh clientid, e.g. c7, so no two messages share one.
        m.setBody(new JSONObject().put("clientid", "c" + SEQ.incrementAndGet()).put("msgType", "1")
                .put("content", content).put("toJid", to).toString());
        // Sent from the most recently opened Smack client, so the sender is the last user given to
        // Peers.client.
        others.get(others.size() - 1).sendPacket(m);
    }

    private static Message next(BlockingQueue<Message> in, String bodyPart) throws Exception {
        // Each poll waits up to 20 s. Messages that lack bodyPart are consumed and dropped, and
        // the loop ends after the first 20 s with no message at all.
        for (Message m = in.poll(20, TimeUnit.SECONDS); m != null; m = in.poll(20, TimeUnit.SECONDS)) {
            if (m.getBody() != null && m.getBody().contains(bodyPart)) return m;
        }
        throw new AssertionError("no message with " + bodyPart);
    }

    /** A form POST to the IM HTTP API as another user would make it (keyCode from its own INIT_SDK). */
    private static JSONObject postAs(String user, String path, String... kv) throws Exception {
        // With a user, an initSdk call made without credentials supplies the keyCode. Its secret
        // is Md5.getMD5 of the user name plus a fixed suffix. With a null user no credentials are
        // added, and that is how this inner call runs.
        String key = user == null ? null : postAs(null, "/ctim/initSdk.do", "account", user, "appid", "fuxing",
                "pagname", "x", "secret", Md5.getMD5(user + "fuxing-key")).getString("keyCode");
        // With a user the body starts with keyName and keyCode; without one it starts empty, so
        // the first pair then begins with '&', e.g. "&account=sdkann1&appid=...".
        StringBuilder form = new StringBuilder(user == null ? "" : "keyName=" + user + "&keyCode=" + key);
        // kv must alternate names and values; only the values are URL-encoded.
        for (int i = 0; i < kv.length; i += 2) {
            form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(S.httpUrl() + path).openConnection();
        // setDoOutput makes HttpURLConnection send a POST carrying the written body.
        c.setDoOutput(true);
        // Closing the stream finishes the request body before the reply is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole reply as UTF-8 and parses it as one JSON object; a non-JSON reply throws
        // JSONException, and an HTTP error status makes getInputStream throw IOException.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private List<Intent> localBroadcasts(String action) {
        // Copy-on-write because the receiver adds while waitFor reads on the test thread.
        List<Intent> got = new CopyOnWriteArrayList<>();
        // The receiver stays registered for the rest of the test and records every intent matching
        // the action.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(action));
        return got;
    }

    @Test
    public void logInAndOut() {
        String ann = newUser("Ann");
        login(ann);
        assertTrue(CTIMClient.getInstance().isConnected());
        assertEquals(ann, CTIMClient.getInstance().getCurrentUser());
        // Checks that the server side sees Ann's session, not just the client's own flag.
        assertTrue(S.isOnline(ann));
        String pw = S.xmppPassword(ann); // kept in memory only
        // LoginSession's private context is read because the default preferences checked next
        // belong to that context.
        Context session = ReflectionHelpers.getField(LoginSession.getInstance(), "context"); // the app it first saw
        assertFalse(PreferenceManager.getDefaultSharedPreferences(session).getAll().containsValue(pw));
        assertFalse(app.getSharedPreferences("loginInfo", 0).getString("eip_and_userinfo", "").contains(pw));
        // isLoggedInBefore is true here and must turn false after the logout below.
        assertTrue(CTIMClient.getInstance().isLoggedInBefore());

        Result out = new Result();
        CTIMClient.getInstance().logout(out);
        waitFor(() -> out.ok != null);
        assertTrue(out.ok);
        assertFalse(CTIMClient.getInstance().isLoggedInBefore());
        // The server may notice the session end after the callback, so this waits instead of
        // asserting at once.
        waitFor(() -> !S.isOnline(ann));
    }

    @Test
    public void unknownAccountFails() {
        Result r = new Result();
        CTIMClient.getInstance().login("nobody", "unused", r);
        waitFor(() -> r.ok != null);
        assertFalse(r.ok);
        // An unknown account gives code -1 and the message 账号不存在.
        assertEquals(-1, r.code);
        assertEquals("账号不存在", r.msg);

        // Even a registered user must fail when the initSdk reply is an HTML page instead of JSON.
        S.replyNext("/ctim/initSdk.do", "<html>系统维护中</html>"); // a reply that holds no user info
        Result r2 = new Result();
        CTIMClient.getInstance().login(newUser("Ann"), "unused", r2);
        waitFor(() -> r2.ok != null);
        assertFalse(r2.ok);
    }

    @Test
    public void textReachesTheOtherUserAndTheAckReachesTheSender() throws Exception {
        String ann = newUser("Ann"), ben = newUser("Ben");
        login(ann);
        BlockingQueue<Message> benIn = Peers.client(S, ben, others);
        ChatManager cm = CTIMClient.getInstance().chatManager();
        // acked[0] receives the tid given at creation, acked[1] the message id from the server's
        // ack.
        String[] acked = new String[2];
        // "41" is the tid, and the final assertion expects it back in onSuccess.
        cm.sendMessage(cm.creatTextMessge("41", ben, "Ben", "你好 Ben"), new SendMessageListener() {
            @Override
            public void onSuccess(String tid, String msgId) {
                acked[0] = tid;
                acked[1] = msgId;
            }

            @Override
            public void onError(int code, String message, String tid) {
            }
        });
        Message got = next(benIn, "你好 Ben");
        assertEquals(Message.Type.chat, got.getType());
        // The sender's user name is the part of the from JID before '@'.
        assertEquals(ann, got.getFrom().split("@")[0]);
        // The ack may arrive after Ben's copy, so it is awaited on its own.
        waitFor(() -> acked[0] != null);
        assertEquals("41", acked[0]);
    }

    @Test
    public void receivedMessageIsBroadcastAsRosterNewmessage() throws Exception {
        String ann = newUser("Ann"), ben = newUser("Ben");
        login(ann);
        // Registered before Ben connects and chats, so the broadcast cannot be missed.
        List<Intent> got = localBroadcasts("roster.newmessage");
        Peers.client(S, ben, others);
        chat(ann, "hello Ann");
        waitFor(() -> !got.isEmpty());
        // The received IMMessage travels as a parcelable extra under the key immessage.keycbank.
        IMMessage m = got.get(0).getParcelableExtra("immessage.keycbank");
        assertEquals("hello Ann", m.getContent());
        assertEquals(ben, m.getFromSubJid());
        assertEquals(MessageTypes.TYPE_WORD_IN, m.getMsgType());
    }

    @Test
    public void offlineMessagesAreFetchedAfterLoginAndAckedAway() throws Exception {
        String ann = newUser("Ann"), ben = newUser("Ben");
        BlockingQueue<Message> benIn = Peers.client(S, ben, others);
        // Ann is not logged in yet, so the server keeps this chat for her.
        chat(ann, "while you were away");
        next(benIn, "msgid"); // the server's ack: stored
        login(ann);
        // One entry per fetch, so both the number of fetches and what each returned can be
        // checked.
        List<List<IMMessage>> fetched = new CopyOnWriteArrayList<>();
        Offline listener = new Offline() {
            @Override
            public void onGetChatOffLineMsg(List<IMMessage> chats, List<Notice> notices) {
                fetched.add(chats);
            }
        };
        ChatManager.getAllOfflineMsg(listener);
        // The first fetch after login brings exactly the one stored message.
        waitFor(() -> fetched.size() == 1);
        assertEquals(1, fetched.get(0).size());
        assertEquals("while you were away", fetched.get(0).get(0).getContent());
        assertEquals(ben, fetched.get(0).get(0).getFromSubJid());

        // Fetches repeat until one comes back empty, which shows the server dropped the message
        // after the SDK acked it. n = 1 checks the first fetch, n = 2 the second, and so on; more
        // than 19 further fetches fail the test.
        for (int n = 1; !fetched.get(n - 1).isEmpty(); n++) { // the ack went out after the first fetch
            assertTrue(n < 20);
            ChatManager.getAllOfflineMsg(listener);
            // An effectively final copy of n for the lambda.
            int before = n;
            waitFor(() -> fetched.size() > before);
        }
    }

    @Test
    public void offlineBatchFromAUserWhoseNameHoldsMineComesInAndAFailureIsReported() throws Exception {
        // The sender's name begins with Ann's, e.g. sdkann7 and sdkann7b.
        String ann = newUser("Ann"), annb = ann + "b";
        // Added directly so the name is exactly ann + "b"; the 1391000 prefix keeps its phone
        // apart from every newUser number.
        S.addUser(annb, "Annb", String.format("1391000%04d", SEQ.incrementAndGet()), null);
        BlockingQueue<Message> in = Peers.client(S, annb, others);
        // Annb creates, over HTTP, a room that includes Ann, and its RoomID is kept for the group
        // message.
        String roomid = postAs(annb, "/ctim/group/create.do", "subject", "Team", "members", ann).getString("RoomID");
        // The subject packs the room id, "room" plus the id, and the sender, e.g.
        // 12/room12/sdkann7b.
        Message group = new Message("openfire@" + S.service(), Message.Type.groupchat);
        group.setBody(new JSONObject().put("clientid", "g1").put("content", "to the team")
                .put("subject", roomid + "/room" + roomid + "/" + annb).put("fromName", "Team/Annb").toString());
        // others holds a single client here, so index 0 is Annb's.
        others.get(0).sendPacket(group);
        next(in, "msgid");
        // Each chat waits for its ack, so all 80 are stored before Ann logs in; together with the
        // group message that makes 81.
        for (int i = 0; i < 80; i++) { // a batch of 80 is also logged to a file
            chat(ann, "note " + i);
            next(in, "msgid");
        }
        login(ann);
        List<IMMessage> fetched = new CopyOnWriteArrayList<>();
        String[] failed = new String[1];
        Offline listener = new Offline() {
            @Override
            public void onGetGroupOffLineMsg(List<IMMessage> groupMessages, List<Notice> rooms) {
                fetched.addAll(groupMessages);
            }

            @Override
            public void onGetChatOffLineMsg(List<IMMessage> chats, List<Notice> notices) {
                fetched.addAll(chats);
            }

            @Override
            public void onGetOffLineMsgFailed(int code, String message) {
                failed[0] = message;
            }
        };
        ChatManager.getAllOfflineMsg(listener);
        // 80 chats plus one group message, whether they arrive through the chat or the group
        // callback.
        waitFor(() -> fetched.size() == 81);
        for (IMMessage m : fetched) assertEquals(m.getContent(), MessageTypes.TYPE_WORD_IN, m.getMsgType());
        // The entry at index 80 must still name Annb as sender, not Ann.
        assertEquals(annb, fetched.get(80).getFromSubJid());
        assertEquals(0, android.os.Environment.getExternalStorageDirectory().list((d, n) -> n.startsWith("getOfflineLog")).length);

        Result out = new Result();
        CTIMClient.getInstance().logout(out);
        // Waits for both the callback and the server seeing Ann offline, so the next chat is
        // stored rather than delivered.
        waitFor(() -> out.ok != null && !S.isOnline(ann));
        chat(ann, "<picture_YY>abc<picture_YY>"); // a picture without its "@" part
        next(in, "msgid");
        login(ann);
        ChatManager.getAllOfflineMsg(listener);
        // Fetching that single malformed picture message must end in onGetOffLineMsgFailed.
        waitFor(() -> failed[0] != null);
    }

    @Test
    public void chatHistoryHoldsBothSides() throws Exception {
        String ann = newUser("Ann"), ben = newUser("Ben");
        login(ann);
        BlockingQueue<Message> benIn = Peers.client(S, ben, others);
        chat(ann, "first from Ben");
        next(benIn, "msgid");
        ChatManager cm = CTIMClient.getInstance().chatManager();
        // No listener is passed; delivery is checked through Ben's queue rather than through the
        // ack.
        cm.sendMessage(cm.creatTextMessge("42", ben, "Ben", "reply from Ann"), null);
        next(benIn, "reply from Ann");
        List<IMMessage> history = new CopyOnWriteArrayList<>();
        cm.getChatHistoryMsg(ben, "Ann", null, 0, new Offline() {
            @Override
            public void onGetChatOffLineMsg(List<IMMessage> chats, List<Notice> notices) {
                history.addAll(chats);
            }
        });
        // Expects the oldest first: Ben's incoming message, then Ann's outgoing reply.
        waitFor(() -> history.size() == 2);
        assertEquals("first from Ben", history.get(0).getContent());
        assertEquals(MessageTypes.TYPE_WORD_IN, history.get(0).getMsgType());
        assertEquals("reply from Ann", history.get(1).getContent());
        assertEquals(MessageTypes.TYPE_WORD_OUT, history.get(1).getMsgType());
    }

    @Test
    public void friendRequestAcceptAndDeleteReachTheContactListener() throws Exception {
        String ann = newUser("Ann"), ben = newUser("Ben");
        login(ann);
        BlockingQueue<Message> benIn = Peers.client(S, ben, others);
        List<String> events = new CopyOnWriteArrayList<>();
        CTIMClient.getInstance().contactManager().setContactListener(new CTIMContactListener() {
            public void onContactAgreed(FriendBean friendBean) {
            }

            public void onContactInvited(String username, String content, String time) {
                events.add("invited " + username);
            }

            public void onContactDeleted(String username) {
                events.add("deleted " + username);
            }
        });
        // Ben sends the request over HTTP with his own keyCode, and Ann must learn of it as a push
        // to her contact listener.
        postAs(ben, "/ctim/friend.do", "action", "ask", "asker", ben, "askername", "Ben", "reciver", ann,
                "recivername", "Ann", "remark", "");
        waitFor(() -> events.contains("invited " + ben));

        List<NewFriendBean> requests = new CopyOnWriteArrayList<>();
        // Ann's pending requests are fetched to get the request id that acceptInvitation needs.
        CTIMClient.getInstance().contactManager().getNewFriendListFromServer(0, 10, new GetNewFriendListener() {
            public void onGetNewFriendSuccess(List<NewFriendBean> list) {
                requests.addAll(list);
            }

            public void onGetNewFriendFailed(int code, String message) {
            }
        });
        waitFor(() -> !requests.isEmpty());
        FriendBean[] accepted = new FriendBean[1];
        CTIMClient.getInstance().contactManager().acceptInvitation(requests.get(0).getId(), ben, "Ben", new ReceiveFriendListener() {
            public void onDeclineFriendSuccess() {
            }

            public void onAcceptFriendSuccess(FriendBean friendBean) {
                accepted[0] = friendBean;
            }

            public void onReplyFriendFailed(int code, String message) {
            }
        });
        waitFor(() -> accepted[0] != null);
        assertEquals(ben, accepted[0].getUsername());
        assertTrue(next(benIn, "\"recive\"").getBody().contains(ann)); // the asker is told

        // A deletion made by Ben over HTTP must reach Ann's listener as "deleted" plus Ben's name.
        postAs(ben, "/ctim/friend.do", "action", "delete", "me", ben, "friend", ann);
        waitFor(() -> events.contains("deleted " + ben));
    }

    /**
     * Ann creates a room with one other member, and the call blocks until the callback fires; it
     * returns {roomid, roomjid}.
     */
    private String[] createGroupWith(String member, String subject) {
        FriendBean f = new FriendBean();
        f.setUsername(member);
        String[] room = new String[2];
        CTIMClient.getInstance().groupManager().creatGroup(Arrays.asList(f), subject, new Groups() {
            @Override
            public void onSuccess(String subject, String roomjid, String roomid) {
                room[0] = roomid;
                room[1] = roomjid;
            }
        });
        waitFor(() -> room[0] != null);
        return room;
    }

    @Test
    public void groupMessageFansOutToTheOtherMembers() throws Exception {
        String ann = newUser("Ann"), ben = newUser("Ben");
        login(ann);
        BlockingQueue<Message> benIn = Peers.client(S, ben, others);
        String[] room = createGroupWith(ben, "Team");
        ChatManager cm = CTIMClient.getInstance().chatManager();
        String[] acked = new String[1];
        cm.sendGroupMessage(cm.creatGroupTextMessge("51", room[0], room[1], "Team", "大家好", null), new SendMessageListener() {
            public void onSuccess(String tid, String msgId) {
                acked[0] = tid;
            }

            public void onError(int code, String message, String tid) {
            }
        });
        Message got = next(benIn, "大家好");
        assertEquals(Message.Type.groupchat, got.getType());
        // The body's subject begins with the room id followed by '/'.
        assertTrue(new JSONObject(got.getBody()).getString("subject").startsWith(room[0] + "/"));
        waitFor(() -> acked[0] != null);
        assertEquals("51", acked[0]);
    }

    @Test
    public void groupListMembersRenameNoticeKickAndDissolve() throws Exception {
        String ann = newUser("Ann"), ben = newUser("Ben");
        login(ann);
        BlockingQueue<Message> benIn = Peers.client(S, ben, others);
        String[] room = createGroupWith(ben, "Team");
        GroupManager gm = CTIMClient.getInstance().groupManager();
        // Concurrent because callbacks and the test thread share it; keys are removed after
        // reading so a later wait only sees fresh results.
        Map<String, Object> seen = new ConcurrentHashMap<>();
        gm.setGroupListerner(new CTIMGroupListener() {
            public void onGroupDestory(String groupId, String groupName) {
            }

            public void onMemberKickout(String groupId, String msg) {
            }

            public void onAnnouncementChanged() {
            }

            public void onGroupRename(String roomid, String roomjid, String name) {
                seen.put("renamed", name);
            }
        });
        // Ann created the room, but the rename comes from Ben, so Ann only learns of it through
        // her group listener.
        postAs(ben, "/ctim/group/rename.do", "name", "Team 2", "roomid", room[0], "roomjid", room[1]);
        waitFor(() -> "Team 2".equals(seen.get("renamed"))); // Ben's rename reaches Ann as a push

        Groups groups = new Groups() {
            @Override
            public void onGetGroupListSuccess(List<BqqRoomInfo> list) {
                seen.put("list", list);
            }

            @Override
            public void onGetGroupMembersSuccess(String notice, List<MainPageItem> list, boolean owner) {
                seen.put("members", list);
                seen.put("notice", notice + (owner ? " (owner)" : ""));
            }
        };
        gm.getGroupListFromServer(0, groups);
        waitFor(() -> seen.containsKey("list"));
        // Removing the key lets the second getGroupListFromServer below wait for a new list.
        BqqRoomInfo info = ((List<BqqRoomInfo>) seen.remove("list")).get(0);
        assertEquals("Team 2", info.getSubject());
        // The room info's room name holds the room JID returned at creation.
        assertEquals(room[1], info.getRoomname());

        Result notice = new Result();
        gm.updateGroupAnnouncement(room[0], "明天开会", notice);
        waitFor(() -> notice.ok != null);
        gm.queryGroupMember(room[0], groups);
        waitFor(() -> seen.containsKey("members"));
        // The notice text gets " (owner)" appended because Ann created the room.
        assertEquals("明天开会 (owner)", seen.get("notice"));
        List<MainPageItem> members = (List<MainPageItem>) seen.remove("members");
        // Ann and Ben.
        assertEquals(2, members.size());

        Result kick = new Result();
        // subList(1, 2) takes the second member, which must be Ben since the kickout is expected
        // on his client; it is copied into its own ArrayList.
        gm.removeUserFromGroup(new ArrayList<>(members.subList(1, 2)), room[0], room[1], kick);
        waitFor(() -> kick.ok != null);
        assertTrue(kick.msg, kick.ok);
        next(benIn, "kickout");

        Result dissolve = new Result();
        gm.destoryGroup(room[0], room[1], dissolve);
        waitFor(() -> dissolve.ok != null);
        assertTrue(dissolve.msg, dissolve.ok);
        gm.getGroupListFromServer(0, groups);
        waitFor(() -> seen.containsKey("list"));
        // After dissolving, Ann's group list comes back empty.
        assertTrue(((List<?>) seen.get("list")).isEmpty());
    }

    @Test
    public void pingAnswersAndTheConnectionComesBackAfterTheServerDropsIt() {
        String ann = newUser("Ann");
        login(ann);
        // A ping sent over the SDK's own connection must be answered.
        assertTrue(PingManager.getInstanceFor(CTIMClient.getInstance().getConnection()).pingMyServer());
        List<Intent> states = localBroadcasts("action_reconnect_state");

        // Exactly one server-side connection of Ann's is dropped.
        assertEquals(1, S.dropConnection(ann));
        // Waits for the latest reconnect-state broadcast to carry reconnect_state true; earlier
        // false ones are allowed.
        waitFor(() -> !states.isEmpty() && states.get(states.size() - 1).getBooleanExtra("reconnect_state", false));
        assertTrue(S.isOnline(ann));
        assertTrue(CTIMClient.getInstance().isConnected());
    }

    /** Records the failures the group and contact queries report. */
    static class Failures extends Groups implements GetOrgListener, GetPersonListener, GetFriendListener {
        /**
         * Each failing query adds its own label, so the test can wait for each label in turn.
         */
        final List<String> seen = new CopyOnWriteArrayList<>();

        public void onGetGroupListFailed(int code, String message) {
            seen.add("groups");
        }

        public void onGetGroupMembersFailed(int code, String message) {
            seen.add("members");
        }

        public void onGetOrgSuccess(List<Person> orgs) {
        }

        public void onGetOrgFailed(int code, String message) {
            seen.add("orgs");
        }

        public void onGetPersonSuccess(List<Person> people) {
        }

        public void onGetPersonFailed(int code, String message) {
            seen.add("people");
        }

        public void onGetFriendSuccess(FriendBean friendBean) {
        }

        public void onGetFriendFailed(int code, String message) {
            // Person-info failures arrive through GetFriendListener, hence the label "person".
            seen.add("person");
        }
    }

    @Test
    public void groupAndContactQueriesThatGetNoReplyFail() {
        String ann = newUser("Ann");
        login(ann);
        Failures failures = new Failures();
        // Scripted replies are set before each call and again before the second org.do query,
        // which both the org and the people lookups use.
        S.replyNext("/ctim/group/list.do", ""); // the connection closes unanswered
        CTIMClient.getInstance().groupManager().getGroupListFromServer(0, failures);
        waitFor(() -> failures.seen.contains("groups"));
        S.replyNext("/ctim/group/members.do", "");
        // Any room id works here because the reply never comes.
        CTIMClient.getInstance().groupManager().queryGroupMember("1", failures);
        waitFor(() -> failures.seen.contains("members"));
        S.replyNext("/ctim/org.do", "");
        CTIMClient.getInstance().contactManager().getAllOrgsFromServer(failures);
        waitFor(() -> failures.seen.contains("orgs"));
        S.replyNext("/ctim/org.do", "");
        CTIMClient.getInstance().contactManager().getPersonInOrgFromServer("1", failures);
        waitFor(() -> failures.seen.contains("people"));
        S.replyNext("/ctim/friend.do", "");
        CTIMClient.getInstance().contactManager().getPersonInfoFromServer(ann, failures);
        waitFor(() -> failures.seen.contains("person"));
    }
}
