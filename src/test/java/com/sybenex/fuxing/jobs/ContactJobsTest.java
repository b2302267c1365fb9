/*
 * Robolectric tests that drive the app's contact features through its own screens, as a signed-in
 * user would. Each test first registers users and friendships on the servers object taken from
 * AppHost. It then signs in through the login screen with signIn and moves between screens with
 * the contacts and profile helpers. The other users act through Peers.post, or through XMPP
 * connections opened by Peers.client that are kept in others. tearDown closes those connections
 * and logs the app out only if its connection is still authenticated.
 */
package com.sybenex.fuxing.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.dralero.ctimsdkshort.bean.FriendBean;
import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.dralero.ctimsdkshort.utils.CommonUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.api.RevivalAPI;
import com.sybenex.fuxing.utils.SPUtils;
import com.sybenex.fuxing.view.webview.WebActivity;
import com.sybenex.fuxing.view.webview.WebJsBridge;
import com.sybenex.fuxing.widget.refresh.PullToRefreshListView;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import appstart.AppHost;
import standin.StandIns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contacts, profiles, adding friends, QR scan, friend requests, contact pushes and my avatar, as a user does them. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {
    /**
     * Decoded once and reused as raw image bytes: as album uploads (base64-encoded again) and as
     * avatars set on the server.
     */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", 0);
    private AppHost host;
    private StandIns s;
    /**
     * Connections opened for other users by Peers.client; each test adds to this list and tearDown
     * disconnects every entry.
     */
    private final List<XMPPConnection> others = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        AppHost.grantManifestPermissions();
        s = host.servers;
    }

    @After
    public void tearDown() throws Exception {
        // Other users' connections are closed first; the app is logged out only when its
        // connection is authenticated, so a test that failed before signing in skips the logout
        // wait.
        for (XMPPConnection x : others) x.disconnect();
        if (CTIMClient.getInstance().getConnection().isAuthenticated()) {
            Peers.logOut(5000);
        }
    }

    // ---- how a user gets there

    /** Signs in with phone and password on the login screen; returns the main screen. */
    private Activity signIn(String phone) throws Exception {
        // Written before host.launch(), so the launched screen already sees is_first as false.
        SPUtils.saveBoolean(RuntimeEnvironment.getApplication(), "is_first", false);
        Activity login = host.launch();
        // Switches the login screen to password mode; the idle lets that switch finish before the
        // phone and password fields are filled.
        login.findViewById(R.id.tv_login_pwd).performClick();
        AppHost.idle();
        ((EditText) login.findViewById(R.id.et_login_phonenum)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("secret1");
        login.findViewById(R.id.tv_login_login).performClick();
        // awaitStarted waits up to 15 s for the intent the login click starts, and open turns it
        // into a live activity. Tab 1 is selected because contacts and profile look up iv_back and
        // iv_search on this returned screen.
        Activity main = host.open(host.awaitStarted(15000));
        ((BottomNavigationBar) main.findViewById(R.id.bnb_main)).selectTab(1);
        AppHost.idle();
        return main;
    }

    /**
     * Taps iv_back on the main screen and returns the screen that tap starts, which the tests
     * treat as the contacts list.
     */
    private Activity contacts(Activity main) throws Exception {
        main.findViewById(R.id.iv_back).performClick();
        return Ui.next(host);
    }

    /** Searches the friend by name from the main screen and opens its profile. */
    private Activity profile(Activity main, String name) throws Exception {
        main.findViewById(R.id.iv_search).performClick();
        Activity search = Ui.next(host);
        ((EditText) search.findViewById(R.id.conactor_search)).setText(name);
        search.findViewById(R.id.btn_search).performClick();
        ListView results = search.findViewById(R.id.id_listview);
        // Requires exactly one matching row within 5 s, then opens row 0; a name matching several
        // users or none fails here.
        assertTrue(AppHost.until(() -> results.getChildCount() == 1, 5000));
        results.performItemClick(results.getChildAt(0), 0, 0);
        return Ui.next(host);
    }

    /** A user pauses: the app drops a second screen start from one screen within 800 ms (ZYSYUtils.isSerialClick). */
    private static void pause() throws InterruptedException {
        Thread.sleep(850);
    }

    private void user(String username, String name, String phone) {
        s.addUser(username, name, phone, "secret1");
    }

    private static boolean hasPicture(View image) {
        android.graphics.drawable.Drawable d = ((ImageView) image).getDrawable();
        // True only for a BitmapDrawable holding a bitmap, so initials or any other drawable type
        // count as no picture.
        return d instanceof android.graphics.drawable.BitmapDrawable && ((android.graphics.drawable.BitmapDrawable) d).getBitmap() != null;
    }

    private static boolean shows(Activity a, String text) {
        // Matches a whole text exactly, not a substring; "Bo" does not match a row reading "Bob".
        return AppHost.texts(a).contains(text);
    }

    // ---- the jobs

    @Test
    public void contactsFromServerSortedWithIndexSyncSearchAndNewFriendBadge() throws Exception {
        // Zed is never made a friend; he only sends a friend request later.
        user("ct1_me", "Mike", "13711110001");
        user("ct1_b", "Bob", "13711110002");
        user("ct1_c", "Carol", "13711110003");
        user("ct1_a", "Alice", "13711110004");
        user("ct1_z", "Zed", "13711110005");
        s.makeFriends("ct1_me", "ct1_b");
        s.makeFriends("ct1_me", "ct1_c");
        s.makeFriends("ct1_me", "ct1_a");
        Activity contacts = contacts(signIn("13711110001"));
        List<String> texts = AppHost.texts(contacts);
        // Friends were added as Bob, Carol, Alice but must appear sorted, each preceded by its
        // letter header, in the texts after the "新的朋友" entry.
        assertEquals(Arrays.asList("A", "Alice", "B", "Bob", "C", "Carol"), texts.subList(texts.indexOf("新的朋友") + 1, texts.size()));

        user("ct1_an", "Anna", "13711110006");
        s.makeFriends("ct1_me", "ct1_an");
        // tv_sync fetches the list again, so Anna, befriended after sign-in, appears without
        // signing in again.
        contacts.findViewById(R.id.tv_sync).performClick();
        assertTrue(AppHost.until(() -> shows(contacts, "Anna"), 5000));
        View index = contacts.findViewById(R.id.qiv_main);
        long t = SystemClock.uptimeMillis();
        // The index bar is treated as 26 equal slots; y = height / 26 * 1.5 lands in the middle of
        // slot 1, the letter B. With a 520-pixel bar that is y = 30, and the list must select Bob,
        // the first B friend.
        index.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, index.getHeight() / 26f * 1.5f, 0));
        ListView list = contacts.findViewById(R.id.lv_contacts);
        assertEquals("Bob", ((FriendBean) list.getItemAtPosition(list.getSelectedItemPosition())).getName());
        assertTrue(contacts.findViewById(R.id.tv_main_word).isShown()); // the big letter while the finger is down
        index.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5, 0, 0));

        // A request from Zed must raise the badge tv_pop on row 0, the header row, to "1".
        Peers.post(s, "ct1_z", "/ctim/friend.do", "action", "ask", "reciver", "ct1_me", "askername", "Zed", "remark", "");
        assertTrue(AppHost.until(() -> "1".equals(((android.widget.TextView) list.getChildAt(0).findViewById(R.id.tv_pop)).getText().toString())
                && list.getChildAt(0).findViewById(R.id.tv_pop).isShown(), 5000));

        // Row 0 also holds the search and group entries; the search screen is told its role
        // through the "mode" extra.
        list.getChildAt(0).findViewById(R.id.conactor_search).performClick();
        assertEquals("search", host.awaitStarted(2000).getStringExtra("mode"));
        pause();
        list.getChildAt(0).findViewById(R.id.ll_muc).performClick();
        assertTrue(host.awaitStarted(2000).getComponent().getClassName().endsWith(".MucActivity"));
    }

    @Test
    public void firstFriendKeepsItsLetterAfterScrollingBack() throws Exception {
        user("ct8_me", "Mona", "13788880001");
        // All 14 names start with A, so only the first friend row may carry the "A" header; reused
        // rows must not lose or duplicate it.
        String[] names = {"Aaron", "Abby", "Ada", "Adam", "Al", "Alan", "Alex", "Amos", "Andy", "Ann", "Ari", "Ava", "Axel", "Ayla"};
        for (int i = 0; i < names.length; i++) {
            // Phones run from 13788880010 to 13788880023: "137888800" followed by 10 + i.
            user("ct8_" + i, names[i], "137888800" + (10 + i));
            s.makeFriends("ct8_me", "ct8_" + i);
        }
        Activity contacts = contacts(signIn("13788880001"));
        ListView list = contacts.findViewById(R.id.lv_contacts);
        // 15 items: the 14 friends plus the header row at the top.
        assertTrue(AppHost.until(() -> list.getCount() == names.length + 1, 5000));
        // Twelve scrolls of +100 then twelve of -100 add up to zero, so the list ends back at its
        // top.
        for (int i = 0; i < 24; i++) { // down to the last friend and back up, as a finger drags it: rows are reused
            list.scrollListBy(i < 12 ? 100 : -100);
            AppHost.idle();
        }
        List<String> texts = AppHost.texts(contacts);
        assertEquals("A", texts.get(texts.indexOf("新的朋友") + 1));
    }

    @Test
    public void friendsProfileShowsPhoneBranchAlbumAndOpensChat() throws Exception {
        user("ct2_me", "Nina", "13722220001");
        // The extra key/value pair fills the party-branch field that the profile must show.
        s.addUser("ct2_d", "Dan", "13722220002", "secret1", "mPartyBranchStr", "离退休党支部");
        s.makeFriends("ct2_me", "ct2_d");
        String pic = Base64.encodeToString(PNG, Base64.NO_WRAP);
        // Dan posts two images as comma-joined lists, one for full size and one for small; they
        // fill album slots 1 and 2.
        Peers.post(s, "ct2_d", "/handler/colleagueCircle_Handler.ashx", "mode", "upload_ColleagueCircle_image_new",
                "colleagueCircle_content", "相册", "imglist", pic + "," + pic, "imgsmalllist", pic + "," + pic);
        Activity main = signIn("13722220001");
        Activity person = profile(main, "Dan");

        assertTrue(AppHost.until(() -> shows(person, "离退休党支部"), 5000));
        assertTrue(AppHost.texts(person).containsAll(Arrays.asList("详细资料", "Dan", "手机号：13722220002", "发消息")));
        assertTrue(AppHost.until(() -> hasPicture(person.findViewById(R.id.iv_xiangce_2)), 5000));
        assertTrue(hasPicture(person.findViewById(R.id.iv_xiangce_1)));
        // A friend's profile hides the add button; the non-friend case in
        // addFriendBySearchingAPhoneNumber shows it instead.
        assertTrue(!person.findViewById(R.id.btn_add).isShown());

        person.findViewById(R.id.rl_xiangce).performClick();
        Intent album = host.awaitStarted(2000);
        assertTrue(album.getComponent().getClassName().endsWith(".PersonalEstablishActivity"));
        assertEquals("ct2_d", album.getStringExtra("im_person_username"));
        pause();
        person.findViewById(R.id.btn_chat).performClick();
        Intent chat = host.awaitStarted(2000);
        assertTrue(chat.getComponent().getClassName().endsWith(".ChatActivity"));
        // Opening the chat also finishes the profile screen.
        assertTrue(person.isFinishing());
    }

    @Test
    public void addFriendBySearchingAPhoneNumber() throws Exception {
        user("ct3_me", "Olga", "13733330001");
        user("ct3_e", "Eli", "13733330002");
        Activity contacts = contacts(signIn("13733330001"));
        contacts.findViewById(R.id.iv_add).performClick();
        Activity add = Ui.next(host);
        add.findViewById(R.id.org_code).performClick();
        // The org_code entry opens a page whose "url" extra is the app's own code address.
        assertEquals(RevivalAPI.MY_CODE, host.awaitStarted(2000).getStringExtra("url"));
        pause();
        add.findViewById(R.id.conactor_search).performClick();
        Activity search = Ui.next(host);

        // Counts search requests before an empty search; the count must stay the same and no
        // dialog may be showing. until(() -> false, 500) is just a 500 ms wait.
        int searches = s.hits("/ctim/search.do");
        search.findViewById(R.id.btn_search).performClick(); // nothing typed
        AppHost.until(() -> false, 500);
        assertEquals(searches, s.hits("/ctim/search.do"));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        ((EditText) search.findViewById(R.id.conactor_search)).setText("13733330002");
        search.findViewById(R.id.btn_search).performClick();
        ListView results = search.findViewById(R.id.id_listview);
        // A result row reads name, two spaces, then phone.
        assertTrue(AppHost.until(() -> shows(search, "Eli  13733330002"), 5000));
        results.performItemClick(results.getChildAt(0), 0, 0);
        Activity person = Ui.next(host);
        // For a non-friend the add button shows and the chat button stays hidden.
        assertTrue(AppHost.until(() -> person.findViewById(R.id.btn_add).isShown(), 5000));
        assertTrue(!person.findViewById(R.id.btn_chat).isShown());
        person.findViewById(R.id.btn_add).performClick();
        assertTrue(AppHost.until(person::isFinishing, 5000));
        assertEquals("好友请求已发送", ShadowToast.getTextOfLatestToast());
        // Eli's first pending request must come from ct3_me; its id is what the accept call below
        // sends.
        JSONObject asked = new JSONObject(Peers.post(s, "ct3_e", "/ctim/friend.do", "action", "requestList")).getJSONArray("data").getJSONObject(0);
        assertEquals("ct3_me", asked.getString("asker"));
        // Eli accepts: the push puts him in my contacts
        Peers.post(s, "ct3_e", "/ctim/friend.do", "action", "recive", "id", asked.getString("id"), "asker", "ct3_me", "flag", "1");
        assertTrue(AppHost.until(() -> shows(contacts, "Eli"), 5000));
    }

    @Test
    public void scanAQrCodeAfterGrantingTheCamera() throws Exception {
        // Denying the camera first makes the scan entry request the permission instead of opening
        // the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        user("ct4_me", "Pia", "13744440001");
        Activity main = signIn("13744440001");
        ((BottomNavigationBar) main.findViewById(R.id.bnb_main)).selectTab(2);
        AppHost.idle();
        main.findViewById(R.id.rl_find_zxing).performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(ask.requestedPermissions).contains(Manifest.permission.CAMERA));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // An int array of zeros reports every permission as granted, since
        // PackageManager.PERMISSION_GRANTED is 0.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[ask.requestedPermissions.length]);
        Activity scan = Ui.next(host);
        assertTrue(shows(scan, "扫一扫"));

        // Reads the scanner's private camera field by reflection; renaming that field breaks this
        // test.
        Field field = scan.getClass().getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scan);
        shadowOf(camera).invokePreviewCallback(qrFrame(camera, "fuxing:ct4_me"));
        AppHost.idle();
        // Plain text is shown on the scan screen; tapping tv_result scans again, and an http link
        // must open a web screen carrying it as "url".
        assertTrue(shows(scan, "fuxing:ct4_me"));
        scan.findViewById(R.id.tv_result).performClick(); // scan again
        String link = s.httpUrl() + "/h5/join?id=7";
        shadowOf(camera).invokePreviewCallback(qrFrame(camera, link));
        assertEquals(link, host.awaitStarted(2000).getStringExtra("url"));
    }

    /** A camera preview frame (NV21) showing a QR code. */
    private static byte[] qrFrame(Camera camera, String text) throws Exception {
        // Builds an NV21 frame of width * height * 3 / 2 bytes: a full-size luma plane, then
        // interleaved chroma at quarter size. For 640x480 that is 460800 bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // The whole frame, chroma included, is set light (220); only luma bytes of dark modules
        // are set to 16.
        Arrays.fill(frame, (byte) 220);
        for (int y = 0; y < 240; y++) {
            // The 240x240 code is drawn at offset (40, 40), so the preview must be at least 280
            // pixels wide and 280 tall to hold it in the luma plane.
            for (int x = 0; x < 240; x++) if (code.get(x, y)) frame[(y + 40) * size.width + x + 40] = 16;
        }
        return frame;
    }

    @Test
    public void friendRequestsAcceptedAndDeclined() throws Exception {
        user("ct5_me", "Max", "13755550001");
        user("ct5_e", "Eve", "13755550002");
        user("ct5_f", "Fay", "13755550003");
        // Eve's connection queues the messages she receives, so the accept push can be checked.
        BlockingQueue<Message> eve = Peers.client(s, "ct5_e", others);
        Activity contacts = contacts(signIn("13755550001"));
        Peers.post(s, "ct5_e", "/ctim/friend.do", "action", "ask", "reciver", "ct5_me", "askername", "Eve", "remark", "我是Eve");
        Peers.post(s, "ct5_f", "/ctim/friend.do", "action", "ask", "reciver", "ct5_me", "askername", "Fay", "remark", "我是Fay");
        ListView list = contacts.findViewById(R.id.lv_contacts);
        // The badge text "2" counts the two requests from Eve and Fay.
        assertTrue(AppHost.until(() -> shows(contacts, "2"), 5000));
        list.getChildAt(0).findViewById(R.id.ll_newfriend).performClick();
        Activity requests = Ui.next(host);
        assertTrue(AppHost.until(() -> shows(requests, "我是Eve") && shows(requests, "我是Fay"), 5000));

        ListView rows = requests.findViewById(R.id.lv_new_friend);
        // Ui.row picks the request row by name, so accepting and declining do not depend on row
        // order.
        Ui.row(rows, "Eve").findViewById(R.id.btn_accept).performClick();
        assertTrue(AppHost.until(() -> shows(requests, "已添加"), 5000));
        // Waits for Eve's next message containing "recive"; it must name ct5_me.
        assertTrue(Peers.next(eve, "\"recive\"").contains("\"username\":\"ct5_me\""));
        Ui.row(rows, "Fay").findViewById(R.id.btn_decline).performClick();
        assertTrue(AppHost.until(() -> !shows(requests, "Fay"), 5000));
        // Declining must also remove Fay's request on the server, not just hide the row.
        assertTrue(!Peers.post(s, "ct5_me", "/ctim/friend.do", "action", "requestList").contains("ct5_f"));

        requests.finish(); // back to the contacts
        // Calling onResume by hand stands for coming back to contacts; that resume reloads the
        // list, shows Eve and clears the badge.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(contacts);
        assertTrue(AppHost.until(() -> shows(contacts, "Eve") && !shows(contacts, "2"), 5000));
        assertTrue(Peers.post(s, "ct5_e", "/ctim/friend.do", "action", "contactList").contains("ct5_me"));
    }

    @Test
    public void pushesRemoveDeletedFriendAndShowNewNameAndAvatar() throws Exception {
        user("ct6_me", "Meg", "13766660001");
        user("ct6_h", "Hal", "13766660002");
        user("ct6_i", "Ivy", "13766660003");
        s.makeFriends("ct6_me", "ct6_h");
        s.makeFriends("ct6_me", "ct6_i");
        // Hal's connection becomes others.get(0), which sends the chat message below.
        Peers.client(s, "ct6_h", others);
        Message hello = new Message("ct6_me@" + s.service(), Message.Type.chat);
        // The message body is JSON with the fields the app reads: clientid, msgType, content,
        // toJid and fromName.
        hello.setBody(new JSONObject().put("clientid", "ct6-1").put("msgType", "1").put("content", "在吗").put("toJid", "ct6_me").put("fromName", "Hal").toString());
        Activity main = signIn("13766660001");
        others.get(0).sendPacket(hello);
        assertTrue(AppHost.until(() -> shows(main, "在吗") && shows(main, "Hal"), 5000));
        ListView conversations = (ListView) ((PullToRefreshListView) main.findViewById(R.id.main_invite_list)).getRefreshableView();
        // With no avatar yet, the conversation icon is not a bitmap.
        assertTrue(!hasPicture(Ui.row(conversations, "Hal").findViewById(R.id.new_icon))); // no avatar yet: initials

        // A name change on the server must reach the conversation row without any action in the
        // app.
        s.setName("ct6_h", "Hank");
        assertTrue(AppHost.until(() -> shows(main, "Hank"), 5000));
        s.setAvatar("ct6_h", PNG);
        assertTrue(AppHost.until(() -> hasPicture(Ui.row(conversations, "Hank").findViewById(R.id.new_icon)), 5000));

        Activity contacts = contacts(main);
        assertTrue(shows(contacts, "Hank") && shows(contacts, "Ivy"));
        // Ivy deleting the friendship pushes her removal into the open contacts list, while Hank
        // stays.
        Peers.post(s, "ct6_i", "/ctim/friend.do", "action", "delete", "friend", "ct6_me");
        assertTrue(AppHost.until(() -> !shows(contacts, "Ivy"), 5000));
        assertTrue(shows(contacts, "Hank"));

        // Hank's profile shows his avatar while he changes it again
        pause();
        Activity person = profile(main, "Hank");
        assertTrue(hasPicture(person.findViewById(R.id.image)));
        // Keeps the bitmap the profile shows. After the next avatar change, the conversation row
        // must draw a different Bitmap object, and this one must not be recycled while the profile
        // still uses it.
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((ImageView) person.findViewById(R.id.image)).getDrawable()).getBitmap();
        s.setAvatar("ct6_h", PNG);
        assertTrue(AppHost.until(() -> ((android.graphics.drawable.BitmapDrawable) ((ImageView) Ui.row(conversations, "Hank")
                .findViewById(R.id.new_icon)).getDrawable()).getBitmap() != shown, 5000));
        assertTrue(!shown.isRecycled()); // the profile still draws it
    }

    @Test
    public void changeMyAvatarFromAWebPage() throws Exception {
        // Marks external storage as mounted, so the photo can be written under the external
        // storage directory and read from there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        user("ct7_me", "Amy", "13777770001");
        user("ct7_f", "Fox", "13777770002");
        s.makeFriends("ct7_me", "ct7_f");
        BlockingQueue<Message> fox = Peers.client(s, "ct7_f", others);
        Activity main = signIn("13777770001");
        // my profile page, opened as the mine tab's launchWebview does
        Activity web = host.open(new Intent(main, WebActivity.class).putExtra("url", s.httpUrl() + "/h5/userInfo"));
        WebView page = findWebView(web.getWindow().getDecorView());
        ((WebJsBridge) shadowOf(page).getJavascriptInterface("syJsb")).uploadFile("{\"uploadType\":\"head\",\"pNum\":1}");
        AppHost.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // 从相册选择

        // The gallery pick is answered with a file URI to a 300x300 JPEG written under DCIM.
        ShadowActivity.IntentForResult gallery = shadowOf(web).getNextStartedActivityForResult();
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/me.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(web).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // After the pick the app must start a crop intent; the crop is answered with a 150x150
        // bitmap in the "data" extra.
        ShadowActivity.IntentForResult crop = shadowOf(web).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(0xff3366cc);
        shadowOf(web).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        // The app reports back to the page by loading a javascript:setImageByUrl URL that mentions
        // "head". The server must then hold an avatar for ct7_me, and Fox must get a type 6 push
        // naming ct7_me.
        assertTrue(AppHost.until(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:setImageByUrl"), 10000));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("head"));
        assertTrue(AppHost.until(() -> s.avatar("ct7_me") != null, 10000));
        assertTrue(Peers.next(fox, "\"type\":\"6\"").contains("ct7_me"));
        HttpURLConnection download = (HttpURLConnection) new URL(s.httpUrl() + "/avatar/ct7_me.png").openConnection();
        download.setRequestMethod("POST");
        // Compares the avatar file the app saved under CommonUtils.AVATAR_PATH with what the
        // server serves, so the upload must carry exactly those bytes.
        byte[] mine = java.nio.file.Files.readAllBytes(new File(CommonUtils.AVATAR_PATH + "ct7_me").toPath());
        assertArrayEquals(mine, download.getInputStream().readAllBytes()); // the picture the app made of my photo
    }

    /**
     * Depth-first search in child order; returns the first WebView found, or null when the tree
     * has none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
