/*
 * Drives the app's chat screens as a user would, under Robolectric: each test registers users
 * through s, signs one in on the login screen, and plays the other side with a Smack connection
 * whose incoming messages fill a queue. The tests build each started screen themselves from the
 * intent the app fired, so helpers move screens through pause, resume, back and activity results
 * by hand. Every peer connection and screen a test opens is recorded, so tearDown can disconnect
 * the peers, destroy the screens newest first and only then log out. Most checks wait with
 * AppHost.until instead of asserting at once.
 */
package com.sybenex.fuxing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralero.ctimsdkshort.bean.FriendBean;
import com.dralero.ctimsdkshort.bean.IMMessage;
import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.dralero.ctimsdkshort.utils.CommonUtils;
import com.sybenex.fuxing.FuxingApplication;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.activity.AddFriendActivity;
import com.sybenex.fuxing.im.activity.ImageShower;
import com.sybenex.fuxing.im.activity.MucActivity;
import com.sybenex.fuxing.im.activity.MultiSelectActivity;
import com.sybenex.fuxing.im.activity.PepSlct4MarkActivity;
import com.sybenex.fuxing.im.activity.PersonInfoActivity;
import com.sybenex.fuxing.im.activity.RoomChatActivity;
import com.sybenex.fuxing.im.activity.ShareGroupActivity;
import com.sybenex.fuxing.im.comm.ContactorContractor;
import com.sybenex.fuxing.im.utils.ChatUtil;
import com.sybenex.fuxing.utils.SPUtils;
import com.sybenex.fuxing.view.MainActivity;
import com.sybenex.fuxing.view.login.LoginActivity;
import com.sybenex.fuxing.view.webview.WebActivity;
import com.sybenex.fuxing.widget.refresh.PullToRefreshListView;
import com.sybenex.fuxing.zxing.activity.CaptureActivity;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import appstart.AppHost;
import standin.StandIns;

/** Conversations and one-to-one chat, as a user does them; the peer is a Smack 3.2.1 client. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * Static, so it keeps counting across tests in the same JVM; it makes usernames, client ids
     * and gallery file names distinct between tests as well as within one.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every Peer adds its connection here on creation; tearDown disconnects each one.
     */
    private final List<XMPPConnection> peers = new ArrayList<>();
    /**
     * Kept newest first (show inserts at index 0), so tearDown destroys the top screen before the
     * ones under it.
     */
    private final List<ActivityController<?>> shown = new ArrayList<>();
    /**
     * Maps each username made by user() to its phone number; openMain types it into the login form
     * and a profile check compares against it.
     */
    private final Map<String, String> phones = new HashMap<>();
    private AppHost host;
    private StandIns s;

    @Before
    public void setUp() throws Exception {
        ContactorContractor.I().getFriendList().clear(); // a new process starts with no cached friends
        host = new AppHost();
        s = host.servers;
        // Runs after the host is built, so the app starts with the manifest's permissions granted;
        // the voice test later denies one on purpose.
        AppHost.grantManifestPermissions();
    }

    @After
    public void tearDown() throws Exception {
        // Peers are closed first, before any screen is torn down or the app logs out.
        for (XMPPConnection x : peers) x.disconnect();
        for (ActivityController<?> c : shown) { // the screens close before the logout
            try {
                // Each controller is driven through pause, stop and destroy in turn; a screen the
                // test already finished may throw here, which is caught so the rest still close.
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        // Only an app that got as far as signing in is logged out; tests that fail before login
        // skip this step.
        if (CTIMClient.getInstance().isLoggedInBefore()) {
            Peers.logOut(10000);
        }
    }

    // ---------------------------------------------------------------- helpers

    private String user(String name) {
        // One number feeds both the username and the phone, e.g. n = 7 gives "chat_ann7" for "Ann"
        // and a phone ending in 0007, since %04d pads to four digits.
        int n = SEQ.incrementAndGet();
        String u = "chat_" + name.toLowerCase() + n;
        phones.put(u, String.format("1370000%04d", n));
        // Registers the user with display name, phone and the fixed password that openMain types
        // in.
        s.addUser(u, name, phones.get(u), "chat123");
        return u;
    }

    /** The user signs in on the login screen with phone and password; the main screen opens. */
    private MainActivity openMain(String me) throws Exception {
        // The saved is_first flag is set to false before launch; the next assertion requires that
        // the launch lands on the login screen.
        SPUtils.saveBoolean(app, "is_first", false);
        Activity login = host.launch();
        assertEquals(LoginActivity.class, login.getClass());
        // Switches the login screen to its password form by tapping the label text, before the
        // phone and password fields are filled.
        Ui.click(login.getWindow().getDecorView(), "密码登录");
        ((EditText) login.findViewById(R.id.et_login_phonenum)).setText(phones.get(me));
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("chat123");
        login.findViewById(R.id.tv_login_login).performClick();
        // Waits up to 15 s for the app to start the next screen and builds it; the cast fails the
        // test if that screen is not the main one.
        MainActivity main = (MainActivity) show(host.awaitStarted(15000));
        // The main screen alone is not enough: the test waits until the app's personal DAO session
        // exists and s reports the user online, so later messages have a live connection to arrive
        // on.
        assertTrue(AppHost.until(() -> FuxingApplication.getInstance().getPersonalDAOSession() != null
                && s.isOnline(me), 15000));
        return main;
    }

    /** The other user, signed in with Smack 3.2.1; what reaches it lands in a queue. */
    private class Peer {
        /**
         * user is the bare name used to log in and as the recipient in say; name goes into the
         * fromName field of each message.
         */
        final String user, name;
        final XMPPConnection x;
        /**
         * Filled from Smack's listener thread and drained by acks and got on the test thread; the
         * blocking queue lets the two hand messages over.
         */
        final BlockingQueue<Message> in = new LinkedBlockingQueue<>();

        Peer(String user, String name) throws Exception {
            this.user = user;
            this.name = name;
            // Connects to loopback on s's XMPP port and service name.
            ConnectionConfiguration c = new ConnectionConfiguration("127.0.0.1", s.xmppPort(), s.service());
            // Reconnection is turned off, so Smack never reconnects this peer on its own behind
            // the test's back.
            c.setReconnectionAllowed(false);
            x = new XMPPConnection(c);
            x.connect();
            // The resource "test" is fixed, so each peer has exactly one session per user.
            x.login(user, s.xmppPassword(user), "test");
            peers.add(x);
            // Only Message packets pass the filter, so the cast in the listener cannot fail; acks,
            // chats and headlines all land in the same queue and are told apart by the readers.
            x.addPacketListener(p -> in.add((Message) p), new PacketTypeFilter(Message.class));
        }

        /** Sends a chat message the way the SDK writes one. */
        void say(String to, String content) throws Exception {
            // Addressed as user@service with type chat, the form the SDK's own chat messages take.
            Message m = new Message(to + "@" + s.service(), Message.Type.chat);
            // The body is a JSON object; clientid draws on SEQ so no two messages share one, and
            // msgType is always "1" here, whatever the content holds.
            m.setBody(new JSONObject().put("clientid", "p" + SEQ.incrementAndGet()).put("msgType", "1")
                    .put("fromName", name).put("content", content).put("toJid", to).toString());
            x.sendPacket(m);
        }

        /** Waits for the server's acks of n sent messages. */
        void acks(int n) throws Exception {
            // got only advances on acks, so other messages polled meanwhile are dropped from the
            // queue.
            for (int got = 0; got < n; ) {
                Message m = in.poll(10, TimeUnit.SECONDS);
                // Each poll waits at most 10 s; a missing ack fails the test instead of hanging
                // it.
                assertNotNull(m);
                // Acks are the messages whose subject is "response".
                if ("response".equals(m.getSubject())) got++;
            }
        }

        /** The next chat or group message (not an ack) whose content holds the text; the app runs meanwhile. */
        JSONObject got(String part) throws Exception {
            // Checks for 15 s in short rounds: each round lets the app run once with AppHost.idle,
            // then waits at most 20 ms for a message, so the app keeps working while the peer
            // listens.
            for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
                AppHost.idle();
                Message m = in.poll(20, TimeUnit.MILLISECONDS);
                // Headlines and acks are skipped and discarded, as is any message whose content
                // lacks the text; the content field is parsed from the body as JSON, so a body
                // that is not JSON throws.
                if (m != null && m.getType() != Message.Type.headline && !"response".equals(m.getSubject())
                        && new JSONObject(m.getBody()).optString("content").contains(part)) {
                    return new JSONObject(m.getBody());
                }
            }
            // Reached only when 15 s pass without a match; the message names the peer and the text
            // it waited for.
            throw new AssertionError(user + " got nothing with " + part);
        }
    }

    private static void pause(Activity a) {
        // Calls the Activity's performPause by reflection, the step the framework takes when
        // another screen covers this one; nothing further in the lifecycle is run.
        ReflectionHelpers.callInstanceMethod(a, "performPause");
    }

    private static void resume(Activity a) {
        // Calls performResume(boolean, String) by reflection with false and the reason "back",
        // then lets the app run, so the screen below refreshes as on a real return.
        ReflectionHelpers.callInstanceMethod(a, "performResume", ClassParameter.from(boolean.class, false),
                ClassParameter.from(String.class, "back"));
        AppHost.idle();
    }

    /** Leaves the top screen with the back key and comes back to the one below. */
    private static void back(Activity top, Activity below) {
        // onBackPressed lets the top screen finish itself; the pause and resume that follow stand
        // in for the framework's switch between the two screens.
        top.onBackPressed();
        pause(top);
        resume(below);
    }

    /** A user's pause between taps (the app ignores a second start within 800 ms). */
    private static void userPause() throws InterruptedException {
        // 850 ms stays just over the 800 ms window in the comment above, so a following start is
        // not dropped.
        Thread.sleep(850);
    }

    private static ListView messages(Activity chat) {
        // The chat's message list sits inside a PullToRefreshListView; tests read rows from the
        // inner ListView.
        return ((PullToRefreshListView) chat.findViewById(R.id.lv_chat)).getRefreshableView();
    }

    private static ListView conversations(Activity main) {
        // The conversation list of the main screen, read the same way.
        return ((PullToRefreshListView) main.findViewById(R.id.main_invite_list)).getRefreshableView();
    }

    /** Opens the chat's settings (the title bar's right button). */
    private Activity settings(Activity chat) throws Exception {
        // The settings screen is often opened right after another start, so the pause keeps this
        // click from being ignored.
        userPause();
        chat.findViewById(R.id.iv_add).performClick();
        // The app starts settings for a result; startedForResult takes that intent and show builds
        // the screen from it.
        return show(startedForResult(chat));
    }

    /** Leaves a screen started for a result (with back unless it closed itself); the screen below gets its result. */
    private static void leave(Activity top, Activity below) {
        // A screen that finished itself (for example after a confirm) must not get another back
        // press.
        if (!top.isFinishing()) top.onBackPressed();
        pause(top);
        // The result code and data the top screen set are handed to the screen below with the
        // intent that started it, as the framework does on return, before that screen resumes.
        shadowOf(below).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
        resume(below);
    }

    /** Shows the screen of an intent the app started (as AppHost does, without waiting for quiet). */
    private Activity show(Intent intent) throws Exception {
        // Fails the test when a wait for a started screen timed out and gave null.
        assertNotNull(intent);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, resume and makes the screen visible, so views can be clicked
        // at once.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        // Added first so tearDown destroys screens in reverse order of opening.
        shown.add(0, c);
        Activity a = c.get();
        host.screens.add(a);
        // Lets the app run once so work the new screen posts on start is done before the test
        // looks at it.
        AppHost.idle();
        return a;
    }

    /** A PNG picture of the given size. */
    private static byte[] png(int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // Each pixel gets a red of 4·x and a green of 5·y (the multiplications bind tighter than
        // the shifts), e.g. x = 10, y = 3 gives red 40, green 15; for 64×48 the values stay within
        // 252 and 235, inside one byte, and each picture differs from another of a different size.
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, x * 4 << 16 | y * 5 << 8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The device's gallery (the media store) holds one picture. */
    private static File gallery(byte[] picture) throws Exception {
        // The file goes under DCIM on external storage with a SEQ number in its name, so calls in
        // different tests never overwrite each other.
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/p" + SEQ.incrementAndGet() + ".png");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), picture);
        // Registered under the authority "media", so the app's MediaStore queries reach this
        // provider.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            // Whatever the uri, columns, selection or order, the query returns one row holding the
            // file's path in the DATA column, so the album shows exactly this picture.
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                c.addRow(new Object[]{f.getAbsolutePath()});
                return c;
            }
            // Only query is used by the album; the other operations return null or 0 and change
            // nothing.
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        return f;
    }

    /** A form POST to the IM HTTP API as another user's client makes it (signed in by its own init). */
    private JSONObject post(String user, String path, String... kv) throws Exception {
        // Peers.post does the request for the given user; the reply text is parsed as one JSON
        // object, so a reply that is not JSON fails the test.
        return new JSONObject(Peers.post(s, user, path, kv));
    }

    /** A file the stand-in serves. */
    private byte[] get(String path) throws Exception {
        // Reads the whole body at s's HTTP base plus path; try-with-resources closes the stream
        // even when reading fails.
        try (InputStream in = new URL(s.httpUrl() + path).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Opens the chat with a friend as the conversation list and the contacts do. */
    private Activity openChat(Activity from, String jid, String name) throws Exception {
        // Goes through the same ChatUtil call the app's lists use, so the chat gets the extras it
        // would in use; the started intent is awaited for 3 s.
        ChatUtil.createChatActivity(from, jid, name);
        return show(host.awaitStarted(3000));
    }

    /** The screen an activity started for a result (the app's own or another app's). */
    private Intent startedForResult(Activity a) {
        // Takes the next intent this screen started for a result from its shadow; it fails with a
        // NullPointerException when there is none.
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        // The same intent must be next in the application's queue of started screens too; taking
        // it there as well keeps later waits for started screens from seeing it again.
        assertEquals(i, shadowOf(app).getNextStartedActivity());
        return i;
    }

    /** What the last message row shows of its sending: the failed mark, the spinner, or neither. */
    private static String state(ListView msgs) {
        // Builds a fresh view for the last adapter item (no recycled view), so it reflects the
        // message's current state rather than a stale row.
        View row = msgs.getAdapter().getView(msgs.getAdapter().getCount() - 1, null, msgs);
        // The failed mark wins over the spinner; when neither is visible the message counts as
        // sent.
        return row.findViewById(R.id.iv_status).getVisibility() == View.VISIBLE ? "failed"
                : row.findViewById(R.id.pb_msg_status).getVisibility() == View.VISIBLE ? "sending" : "sent";
    }

    /** The pictures drawn inside a text. */
    private static int images(TextView v) {
        CharSequence t = v.getText();
        // Only a Spanned text can carry ImageSpans; plain text counts as zero, e.g. "[/pz]" with
        // one face drawn gives 1.
        return t instanceof Spanned ? ((Spanned) t).getSpans(0, t.length(), ImageSpan.class).length : 0;
    }

    /** Taps an item of the menu (context menu or list dialog) that shows. */
    private static void pick(String item) {
        // Works on whatever dialog showed last, which must be an AlertDialog with a list, or the
        // cast fails.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are matched by their exact toString text, first match only.
            if (item.equals(items.getAdapter().getItem(i).toString())) {
                // Clicks with the child view at the same index, which assumes the menu is short
                // enough that item i is child i.
                items.performItemClick(items.getChildAt(i), i, i);
                AppHost.idle();
                return;
            }
        }
        // Reached when no item's text matched, so a renamed or missing menu entry fails loudly.
        throw new AssertionError("no menu item " + item);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void mainScreenTabsBadgeAndAddMenu() throws Exception {
        // Each test makes its own users, so friendships and conversations never leak between
        // tests.
        String me = user("Ann"), bob = user("Bob");
        s.makeFriends(me, bob);
        MainActivity main = openMain(me);
        View root = main.getWindow().getDecorView();
        TextView title = main.findViewById(R.id.tv_main_title);
        assertEquals("首页", title.getText().toString());
        Ui.click(root, "发现");
        assertEquals("发现", title.getText().toString());
        Ui.click(root, "消息");
        assertEquals("消息", title.getText().toString());
        assertTrue(main.findViewById(R.id.main_invite_list).isShown());

        // The peer is created after the main screen is up, so these messages arrive while the list
        // is shown.
        Peer b = new Peer(bob, "Bob");
        b.say(me, "在吗");
        // The badge is read from the screen's texts: one message shows "1", the second raises it
        // to "2".
        assertTrue(AppHost.texts(main).toString(), AppHost.until(() -> AppHost.texts(main).contains("1"), 10000));
        b.say(me, "开会了");
        assertTrue(AppHost.texts(main).toString(), AppHost.until(() -> AppHost.texts(main).contains("2"), 10000));
        // The main screen is paused before the row click, as it would be when the chat covers it;
        // back resumes it.
        pause(main);
        Ui.clickRow(conversations(main), "Bob");
        // Opening the conversation and returning marks its messages read, so the "2" must no
        // longer appear anywhere on the screen.
        back(show(host.awaitStarted(3000)), main); // read: the badge goes
        assertFalse(AppHost.texts(main).toString(), AppHost.texts(main).contains("2"));

        // Each of the three add-menu entries starts a screen, so a pause precedes each open of the
        // menu to stay outside the app's 800 ms window.
        userPause();
        main.findViewById(R.id.iv_add).performClick();
        // The add button shows a popup window, not a dialog; its content view holds the three
        // entries tapped below.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        Ui.click(menu.getContentView(), "群聊");
        // Ui.started checks that the tap started the named screen.
        Ui.started(host, MucActivity.class);
        userPause();
        main.findViewById(R.id.iv_add).performClick();
        Ui.click(shadowOf(app).getLatestPopupWindow().getContentView(), "添加好友");
        Ui.started(host, AddFriendActivity.class);
        userPause();
        main.findViewById(R.id.iv_add).performClick();
        Ui.click(shadowOf(app).getLatestPopupWindow().getContentView(), "扫一扫");
        Ui.started(host, CaptureActivity.class);
    }

    @Test
    public void conversationListUnreadOpenPinDeleteAndReconnect() throws Exception {
        String me = user("Cat"), bob = user("Bob"), dan = user("Dan");
        s.makeFriends(me, bob);
        s.makeFriends(me, dan);
        MainActivity main = openMain(me);
        Ui.click(main.getWindow().getDecorView(), "消息");
        ListView list = conversations(main);
        // Each message comes from a fresh peer created on the spot, so two conversations fill the
        // list.
        new Peer(bob, "Bob").say(me, "第一条");
        assertTrue(AppHost.until(() -> Ui.rows(list).size() == 1, 10000));
        new Peer(dan, "Dan").say(me, "第二条");
        assertTrue(AppHost.until(() -> Ui.rows(list).size() == 2, 10000));
        // Rows are "count|name|…|text" with an HH:MM time removed by the regex, e.g.
        // "1|Dan|12:03|第二条" becomes "1|Dan|第二条"; the newest conversation is on top.
        assertEquals("1|Dan|第二条", Ui.rows(list).get(0).replaceAll("\\|\\d\\d:\\d\\d", ""));

        // opening Bob's conversation shows his message; back on the list his count is gone
        pause(main);
        // Main is paused first since the chat will cover it.
        Ui.clickRow(list, "Bob");
        Activity chat = show(host.awaitStarted(3000));
        assertTrue(AppHost.texts(chat).contains("第一条"));
        // pin Bob's conversation in the chat settings
        Activity cfg = settings(chat);
        ((View) cfg.findViewById(R.id.switch2)).performClick();
        // Settings was started for a result but leaves here with back, so the chat just resumes
        // without a result.
        back(cfg, chat);
        back(chat, main);
        // After pinning, the older conversation comes first and has no count, since opening it
        // read it; the unpinned one keeps its count of 1 below.
        assertEquals("Bob|第一条", Ui.rows(list).get(0).replaceAll("\\|\\d\\d:\\d\\d", ""));
        assertEquals("1|Dan|第二条", Ui.rows(list).get(1).replaceAll("\\|\\d\\d:\\d\\d", ""));

        // long press Dan's row: delete
        Ui.row(list, "Dan").performLongClick();
        // Deleting from the long-press menu takes the row off at once; no confirmation is asked.
        pick("删除该聊天");
        assertEquals(1, Ui.rows(list).size());

        // the connection drops: the hint shows; pulling the list down reconnects
        View hint = main.findViewById(R.id.conn_hint);
        // The connection hint must be hidden while connected, or the later check would prove
        // nothing.
        assertFalse(hint.isShown());
        // s cuts the app's connection from its side; the app must notice by itself.
        s.dropConnection(me);
        assertTrue(AppHost.until(hint::isShown, 10000));
        Ui.pull((PullToRefreshListView) main.findViewById(R.id.main_invite_list));
        assertTrue(AppHost.until(() -> !hint.isShown(), 3000)); // Smack's own retry would take 5 s or more
        assertTrue(s.isOnline(me));
    }

    @Test
    public void chatSendReceiveEarlierAndWhileLoggedOut() throws Exception {
        // Here the peer sends before the app has ever signed in, so every message waits on the
        // server.
        String me = user("Eve"), bob = user("Bob");
        s.makeFriends(me, bob);
        Peer b = new Peer(bob, "Bob");
        for (int i = 1; i <= 12; i++) {
            // Sleeps until 5 ms past the next whole second, e.g. 300 ms into a second gives 705
            // ms, so each of the twelve messages falls in its own second and their order is kept.
            Thread.sleep(1005 - System.currentTimeMillis() % 1000); // the app orders messages by their second
            b.say(me, "离线" + i);
            // Waiting for the ack before the next send keeps the server's copies in sending order.
            b.acks(1); // kept by the server, one after the other
        }
        MainActivity main = openMain(me);
        Ui.click(main.getWindow().getDecorView(), "消息");
        ListView list = conversations(main);
        assertTrue(AppHost.until(() -> Ui.rows(list).size() == 1, 10000));
        // All twelve offline messages count as unread, and the row shows the last one.
        assertEquals("12|Bob|离线12", Ui.rows(list).get(0).replaceAll("\\|\\d\\d:\\d\\d", ""));

        Ui.clickRow(list, "Bob");
        Activity chat = show(host.awaitStarted(3000));
        ListView msgs = messages(chat);
        // The chat opens with only the latest ten messages, 离线3 to 离线12, which the next line
        // confirms by the absence of 离线2.
        assertEquals(10, Ui.rows(msgs).size());
        assertFalse(AppHost.texts(chat).contains("离线2"));
        // Pulling loads earlier messages only with the list at its top, so it is scrolled there
        // first.
        msgs.setSelection(0); // scrolled up to the first message
        AppHost.idle();
        Ui.pull(chat.findViewById(R.id.lv_chat));
        // The pull brings in the two earlier ones; the oldest, 离线1, is now first.
        assertEquals(12, Ui.rows(msgs).size());
        assertTrue(Ui.rows(msgs).get(0).endsWith("离线1"));

        b.say(me, "现在在线");
        assertTrue(AppHost.until(() -> Ui.rows(msgs).get(Ui.rows(msgs).size() - 1).endsWith("现在在线"), 10000));
        // Text that looks like a size with an x must still arrive as plain text.
        b.say(me, "尺寸20x30cm");
        assertTrue(AppHost.until(() -> Ui.rows(msgs).get(Ui.rows(msgs).size() - 1).endsWith("尺寸20x30cm"), 10000));
        // A file message is plain content between <file_YY> tags; the row must show the file's
        // name.
        b.say(me, "<file_YY>/方案.doc|2048@k1<file_YY>"); // a file, from a client that sends them
        assertTrue(AppHost.until(() -> Ui.rows(msgs).get(Ui.rows(msgs).size() - 1).contains("方案.doc"), 10000));

        EditText input = chat.findViewById(R.id.et_msg);
        input.setText("收到");
        chat.findViewById(R.id.btn_send).performClick();
        // The sent message reaches the peer carrying the peer's display name as titleName.
        assertEquals("Bob", b.got("收到").optString("titleName"));
        // The spinner must clear once the server has the message.
        assertTrue(AppHost.until(() -> "sent".equals(state(msgs)), 5000));

        // With the connection down, a send must end as failed and say so in a toast rather than
        // hang as sending.
        s.dropConnection(me);
        assertTrue(AppHost.until(() -> chat.findViewById(R.id.conn_hint).isShown(), 10000));
        input.setText("还在吗");
        chat.findViewById(R.id.btn_send).performClick();
        assertTrue(AppHost.until(() -> "failed".equals(state(msgs)), 5000));
        assertEquals("信息发送失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void picturesFromAlbumAndCameraAndReceivedOriginalSaved() throws Exception {
        String me = user("Fay"), bob = user("Bob");
        s.makeFriends(me, bob);
        Peer b = new Peer(bob, "Bob");
        // The picture goes into the gallery before the app starts, so the album finds it on first
        // load.
        byte[] photo = png(64, 48);
        gallery(photo);
        MainActivity main = openMain(me);
        Activity chat = openChat(main, bob, "Bob");

        // album: pick the gallery's picture; Bob gets it, and its original is on the server
        Ui.click(chat.getWindow().getDecorView(), "更多");
        Ui.click(chat.getWindow().getDecorView(), "图片");
        Activity album = show(startedForResult(chat));
        GridView grid = album.findViewById(R.id.gv_pictures);
        // The album grid holds just the one picture from gallery; selecting it lets the confirm
        // label read 完成(1/9).
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Ui.click(album.getWindow().getDecorView(), "完成(1/9)");
        // The album closed itself on confirm; leave hands its result to the chat, which starts the
        // upload.
        leave(album, chat);
        String sent = b.got("<picture_YY>").getString("content");
        // The content is a picture tag around fields split by "@"; field 1 is the key the server
        // stores the original under.
        String key = sent.replace("<picture_YY>", "").split("@")[1];
        // The server's copy must equal the gallery bytes exactly, so nothing was shrunk on the
        // way.
        assertTrue(Arrays.equals(photo, get("/image/" + key)));
        ListView msgs = messages(chat);
        assertTrue(AppHost.until(() -> "sent".equals(state(msgs)), 5000));

        // camera: the camera app writes its shot where the chat asked; Bob gets it
        Ui.click(chat.getWindow().getDecorView(), "更多");
        Ui.click(chat.getWindow().getDecorView(), "拍照");
        Intent shoot = startedForResult(chat);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
        byte[] shot = png(32, 32);
        // The chat names its output uri in EXTRA_OUTPUT; writing there plays the camera app's
        // part.
        try (OutputStream out = app.getContentResolver().openOutputStream(shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(shot);
        }
        // RESULT_OK with no data, since a camera that writes to EXTRA_OUTPUT returns its shot only
        // through that uri.
        shadowOf(chat).receiveResult(shoot, Activity.RESULT_OK, null);
        String sent2 = b.got("<picture_YY>").getString("content");
        // The server's copy of the camera shot must match the written bytes too.
        assertTrue(Arrays.equals(shot, get("/image/" + sent2.replace("<picture_YY>", "").split("@")[1])));

        // Bob sends the first picture back: tapping it opens the viewer, which loads the original and saves it
        b.say(me, sent);
        // Waits until the last list item's type becomes 3, so the tap below lands on a row with a
        // send_picture view.
        assertTrue(AppHost.until(() -> ((IMMessage) msgs.getItemAtPosition(msgs.getCount() - 1)).getMsgType() == 3, 10000));
        msgs.getChildAt(msgs.getChildCount() - 1).findViewById(R.id.send_picture).performClick();
        Activity viewer = show(host.awaitStarted(3000));
        assertEquals(ImageShower.class, viewer.getClass());
        Ui.click(viewer.getWindow().getDecorView(), "查看原图");
        // Tapping 查看原图 downloads the original by the same key into HQIMG_PATH.
        File original = new File(CommonUtils.HQIMG_PATH + key);
        assertTrue(AppHost.until(original::exists, 10000));
        Ui.click(viewer.getWindow().getDecorView(), "保存");
        String saved = ShadowToast.getTextOfLatestToast();
        // The toast prefix is four characters long, so substring(4) is the saved file's path,
        // which must hold data.
        assertTrue(saved, saved.startsWith("已保存至") && new File(saved.substring(4)).length() > 0);
    }

    @Test
    public void holdToTalkSendsVoiceReceivedPlaysAndNeverAskAgain() throws Exception {
        String me = user("Gus"), bob = user("Bob");
        s.makeFriends(me, bob);
        Peer b = new Peer(bob, "Bob");
        MainActivity main = openMain(me);
        Activity chat = openChat(main, bob, "Bob");
        View root = chat.getWindow().getDecorView();

        // with the microphone: hold, talk a second, let go; Bob gets a voice message of 1 s
        Ui.click(root, "语音");
        Button hold = chat.findViewById(R.id.btn_hold_talk);
        assertTrue(hold.isShown());
        // Touches go straight to the hold button; ACTION_DOWN starts recording and changes its
        // label.
        Ui.touch(hold, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals("松开 发送", hold.getText().toString());
        // The condition is never true, so this only lets the app run for 1.2 s while recording;
        // its result is ignored on purpose.
        AppHost.until(() -> false, 1200);
        Ui.touch(hold, MotionEvent.ACTION_UP, 5, 5);
        // The voice content splits on "@" into sound data, length in seconds, and file path.
        String[] voice = b.got("<voice_YY>").getString("content").replace("<voice_YY>", "").split("@");
        assertEquals("1", voice[1]);
        assertTrue(voice[2], voice[2].endsWith(".aac"));
        ListView msgs = messages(chat);
        assertTrue(AppHost.until(() -> "sent".equals(state(msgs)), 5000));

        // Bob's voice message shows its length and plays when tapped
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Four bytes encoded in base64, a length of 3 and a path make a voice message the app can
        // play.
        b.say(me, "<voice_YY>" + Base64.getEncoder().encodeToString(new byte[]{1, 2, 3, 4}) + "@3@/bob.aac<voice_YY>");
        assertTrue(AppHost.until(() -> Ui.rows(msgs).size() == 2, 10000));
        // The received voice row must end with its length, 3.
        assertTrue(Ui.rows(msgs).get(1), Ui.rows(msgs).get(1).endsWith("3"));
        AppHost.idle();
        msgs.getChildAt(msgs.getChildCount() - 1).findViewById(R.id.tv_file_info).performClick();
        // The player is read from the adapter's mMediaPlayer field by reflection, as no view shows
        // whether it plays.
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(chat, "adapter"), "mMediaPlayer");
        assertTrue(player.isPlaying());
        // one whose sound can't be read (not base64) has nothing to play: a tap does nothing
        b.say(me, "<voice_YY>=@2@/bob2.aac<voice_YY>");
        assertTrue(AppHost.until(() -> Ui.rows(msgs).size() == 3, 10000));
        AppHost.idle();
        // No assertion follows: the tap must simply not throw.
        msgs.getChildAt(msgs.getChildCount() - 1).findViewById(R.id.tv_file_info).performClick();

        // without the microphone, denied for good: the app points to the settings
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // Switching to keyboard and back to voice makes the app ask for the microphone again, now
        // denied.
        Ui.click(root, "键盘");
        Ui.click(root, "语音");
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(chat).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered by hand with the request code the app used, as the framework
        // would after the user declines.
        chat.onRequestPermissionsResult(shadowOf(chat).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        AppHost.idle();
        assertTrue(AppHost.texts(chat).contains("发送语音需要录音权限，请在设置中打开"));
        Ui.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去设置");
        // 去设置 opens the app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // Without the permission the hold button stays hidden.
        assertFalse(hold.isShown());
    }

    @Test
    public void emojiPanelInsertsCodeShownAsImage() throws Exception {
        String me = user("Hal"), bob = user("Bob");
        s.makeFriends(me, bob);
        Peer b = new Peer(bob, "Bob");
        MainActivity main = openMain(me);
        Activity chat = openChat(main, bob, "Bob");
        Ui.click(chat.getWindow().getDecorView(), "表情");
        assertTrue(chat.findViewById(R.id.ll_emoji).isShown());
        GridView faces = chat.findViewById(R.id.gridview);
        // Grid item 1 inserts its code, "[/pz]", drawn as one image in the input.
        faces.performItemClick(faces.getChildAt(1), 1, 1);
        EditText input = chat.findViewById(R.id.et_msg);
        assertEquals("[/pz]", input.getText().toString());
        assertEquals(1, images(input));

        chat.findViewById(R.id.btn_send).performClick();
        // Matching on "[/" finds the message; its content must be the bare code with no image
        // data.
        assertEquals("[/pz]", b.got("[/").getString("content"));
        b.say(me, "好的[/se]");
        ListView msgs = messages(chat);
        assertTrue(AppHost.until(() -> Ui.rows(msgs).size() == 2, 10000));
        AppHost.idle();
        // Both the sent face and the received text with a face are found by their raw codes; each
        // row must draw exactly one image.
        TextView mine = (TextView) Ui.find(msgs, "[/pz]"), his = (TextView) Ui.find(msgs, "好的[/se]");
        assertEquals(1, images(mine));
        assertEquals(1, images(his));
    }

    @Test
    public void forwardByLongPressToAPersonAndToAGroup() throws Exception {
        String me = user("Ivy"), amy = user("Amy"), bob = user("Bob"), cat = user("Cat");
        // Friends are added as Cat, Amy, Bob, but the picker must list them sorted by name.
        s.makeFriends(me, cat); // the server lists friends in this order; the picker sorts them
        s.makeFriends(me, amy);
        s.makeFriends(me, bob);
        // Cat creates the group over the HTTP API with Ivy as a member, so Ivy can forward into it
        // and Cat receives there.
        String room = post(cat, "/ctim/group/create.do", "subject", "读书会", "members", me).getString("RoomID");
        Peer b = new Peer(bob, "Bob"), c = new Peer(cat, "Cat");
        // This message waits offline and appears in the chat when it opens.
        b.say(me, "周五聚餐");
        MainActivity main = openMain(me);
        Activity chat = openChat(main, bob, "Bob");
        ListView msgs = messages(chat);

        // to a person: long press, 转发, 发送给好友, Cat, 确定
        Ui.row(msgs, "周五聚餐").performLongClick();
        pick("转发");
        Activity multi = show(startedForResult(chat));
        assertEquals(MultiSelectActivity.class, multi.getClass());
        Ui.click(multi.getWindow().getDecorView(), "发送给好友");
        Activity people = show(startedForResult(multi));
        assertEquals(PepSlct4MarkActivity.class, people.getClass());
        ListView friends = people.findViewById(R.id.lv_contacts);
        assertTrue(AppHost.until(() -> Ui.find(friends, "Cat") != null, 10000));
        View index = people.findViewById(R.id.qiv_main);
        for (String name : Arrays.asList("Amy", "Bob", "Cat")) { // a letter of the index selects its first friend
            // Touches the middle of the letter's band in a 26-band index, e.g. 'C' sits at 2.5/26
            // of the height, 50 px of 520.
            Ui.touch(index, MotionEvent.ACTION_DOWN, 5, index.getHeight() / 26f * (name.charAt(0) - 'A' + 0.5f));
            // Each touch must select the first friend under that letter.
            assertEquals(name, ((FriendBean) friends.getItemAtPosition(friends.getSelectedItemPosition())).getName());
            Ui.touch(index, MotionEvent.ACTION_UP, 5, 0);
        }
        Ui.clickRow(friends, "Cat");
        Ui.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertEquals("周五聚餐", c.got("周五聚餐").getString("content"));
        // The picker finishes itself once Cat has the message; leave passes its result down to the
        // multi-select screen, which then finishes too.
        assertTrue(AppHost.until(people::isFinishing, 5000));
        leave(people, multi);
        assertTrue(multi.isFinishing());

        // to a group: long press, 转发, 发送到群聊, 读书会, 确定; Cat, a member, gets it
        userPause();
        Ui.row(msgs, "周五聚餐").performLongClick();
        pick("转发");
        multi = show(startedForResult(chat));
        Ui.click(multi.getWindow().getDecorView(), "发送到群聊");
        Activity groups = show(startedForResult(multi));
        assertEquals(ShareGroupActivity.class, groups.getClass());
        ListView rooms = groups.findViewById(R.id.muc_chat_listview);
        assertTrue(AppHost.until(() -> Ui.find(rooms, "读书会") != null, 10000));
        Ui.clickRow(rooms, "读书会");
        Ui.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        JSONObject got = c.got("周五聚餐");
        // A group message's subject begins with the room id and a slash, so it proves the forward
        // went to that room.
        assertTrue(got.toString(), got.getString("subject").startsWith(room + "/"));
    }

    @Test
    public void chatSettingsProfileClearStartGroupAndDeleteFriend() throws Exception {
        String me = user("Jon"), bob = user("Bob"), cat = user("Cat");
        s.makeFriends(me, bob);
        s.makeFriends(me, cat);
        // The old message arrives offline so the conversation and history exist before the chat
        // opens.
        new Peer(bob, "Bob").say(me, "旧消息");
        MainActivity main = openMain(me);
        Ui.click(main.getWindow().getDecorView(), "消息");
        ListView list = conversations(main);
        assertTrue(AppHost.until(() -> Ui.rows(list).size() == 1, 10000));
        pause(main);
        Ui.clickRow(list, "Bob");
        Activity chat = show(host.awaitStarted(3000));
        ListView msgs = messages(chat);

        // the peer's profile
        Activity cfg = settings(chat);
        assertEquals("聊天信息", ((TextView) cfg.findViewById(R.id.tv_main_title)).getText().toString());
        Ui.clickRow(cfg.findViewById(R.id.gridview), "Bob");
        Activity profile = show(host.awaitStarted(3000));
        assertEquals(PersonInfoActivity.class, profile.getClass());
        // The profile loads the peer's phone from the server, so the check waits for it.
        assertTrue(AppHost.until(() -> AppHost.texts(profile).contains("手机号：" + phones.get(bob)), 10000));

        // clear the history: back in the chat the messages are gone
        Ui.click(cfg.getWindow().getDecorView(), "清空聊天记录");
        // The dialog text shown for a one-to-one chat reads as for a group; the test pins the text
        // as it is.
        assertTrue(AppHost.texts(cfg).toString(), AppHost.texts(cfg).contains("清除群聊天记录吗?"));
        Ui.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        leave(cfg, chat);
        // After leave the chat must have dropped every message from its list.
        assertEquals(0, Ui.rows(msgs).size());

        // start a group from the chat: Bob is already picked, add Cat; the group chat opens
        cfg = settings(chat);
        Ui.clickRow(cfg.findViewById(R.id.gridview), "邀请");
        // 邀请 starts a picker for a result; the peer of this chat is already picked there.
        Activity picker = show(startedForResult(cfg));
        ListView friends = picker.findViewById(R.id.lv_contacts);
        assertTrue(AppHost.until(() -> Ui.find(friends, "Cat") != null, 10000));
        Ui.click(friends, "Cat");
        Ui.click(picker.getWindow().getDecorView(), "确定");
        leave(picker, cfg);
        // Creating the group opens its chat after the picker's result reaches settings; the wait
        // is longer as the server makes the room first.
        Intent room = host.awaitStarted(10000);
        assertEquals(RoomChatActivity.class.getName(), room.getComponent().getClassName());
        assertTrue(cfg.isFinishing());
        JSONObject members = post(cat, "/ctim/group/members.do", "roomid", room.getStringExtra("roomID"));
        // The room has three members: the user, the chat's peer and the friend added in the
        // picker.
        assertEquals(3, members.getJSONArray("data").length());

        // delete the friend: the chat closes, the conversation and the friendship go
        cfg = settings(chat);
        Ui.click(cfg.getWindow().getDecorView(), "删除好友");
        Ui.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // Settings finishes itself once the server confirms; its result makes the chat finish too.
        assertTrue(AppHost.until(cfg::isFinishing, 10000));
        leave(cfg, chat);
        assertTrue(chat.isFinishing());
        back(chat, main);
        assertEquals(0, Ui.rows(list).size());
        JSONArray friendsLeft = post(me, "/ctim/friend.do", "action", "contactList", "me", me).getJSONArray("data");
        // Only the one remaining friend is left on the server's contact list.
        assertEquals(1, friendsLeft.length());
        assertEquals(cat, friendsLeft.getJSONObject(0).getString("username"));
    }

    @Test
    public void meetingInvitationCardOpensItsPage() throws Exception {
        String me = user("Kim"), org = user("Org");
        s.makeFriends(me, org);
        // The detail page is built from s's HTTP base so the web screen's load can be checked
        // against it.
        String page = s.httpUrl() + "/h5/meeting?id=77";
        // The body content is itself JSON with type "0" and a data object holding the meeting
        // fields shown on the card.
        new Peer(org, "第一党支部").say(me, new JSONObject().put("type", "0").put("data", new JSONObject()
                .put("meetingId", "77").put("inviteMessage", "邀请您参加会议").put("title", "三会一课")
                .put("startDts", "2026-12-20 09:00").put("meetingTypeStr", "支部党员大会").put("orgName", "第一党支部")
                .put("place", "三楼会议室").put("meetingType", "offline").put("meetingDetailUrl", page)).toString());
        MainActivity main = openMain(me);
        Ui.click(main.getWindow().getDecorView(), "消息");
        ListView list = conversations(main);
        assertTrue(AppHost.until(() -> Ui.rows(list).size() == 1, 10000));
        // In the conversation list the card is shown by the fixed placeholder [消息], not its
        // fields.
        assertTrue(Ui.rows(list).get(0), Ui.rows(list).get(0).endsWith("[消息]"));

        Ui.clickRow(list, "第一党支部");
        Activity chat = show(host.awaitStarted(3000));
        assertTrue(AppHost.texts(chat).containsAll(Arrays.asList("邀请您参加会议", "三会一课", "2026-12-20 09:00",
                "支部党员大会", "第一党支部", "三楼会议室")));
        // Tapping the card's title starts the web screen.
        Ui.click(chat.getWindow().getDecorView(), "三会一课");
        Intent open = host.awaitStarted(3000);
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
        Activity web = show(open);
        // The web view must load exactly the meetingDetailUrl from the card.
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
