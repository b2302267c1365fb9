/*
 * Robolectric tests of group features, run by a user who is already signed in when the app
 * launches. signedIn gives each test four new users with a per-test number. The first user, a, is
 * made a friend of the other three. signedIn then logs a in over HTTP and stores the token and IM
 * credentials before launch. Other members act through Peers.post and Peers.client; groupSay and
 * the reply in removeMembers rely on the order in which their connections were added to others.
 * The helpers chain screens (myGroups → openGroup → settings), and back hands a finished screen's
 * result to the screen that started it.
 */
package com.sybenex.fuxing.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dralero.ctimsdkshort.bean.IMMessage;
import com.sybenex.fuxing.FuxingApplication;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.comm.ContactorContractor;
import com.sybenex.fuxing.im.activity.GroupConfActivity;
import com.sybenex.fuxing.im.activity.RoomChatActivity;
import com.sybenex.fuxing.utils.SPUtils;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import androidx.test.platform.app.InstrumentationRegistry;

import appstart.AppHost;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Groups and group chat, as a signed-in user with friends 李四, 王五 and 赵六 does them. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {
    /**
     * Source of the per-test number n in user names, so names such as grp_a1 and grp_a2 never
     * repeat within a run; it also yields unique clientids for sent messages.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");
    private final List<XMPPConnection> others = new ArrayList<>();
    private AppHost host;
    private StandIns s;
    private Application app;
    private Activity main;
    /**
     * a is the signed-in user 张三; b, c and d are 李四, 王五 and 赵六, the order of the names array.
     */
    private String a, b, c, d;

    @Before
    public void signedIn() throws Exception {
        ContactorContractor.I().getFriendList().clear(); // a new process starts with no cached friends
        host = new AppHost();
        AppHost.grantManifestPermissions();
        s = host.servers;
        app = RuntimeEnvironment.getApplication();
        int n = SEQ.incrementAndGet();
        a = "grp_a" + n;
        b = "grp_b" + n;
        c = "grp_c" + n;
        d = "grp_d" + n;
        String[] names = {"张三", "李四", "王五", "赵六"}, users = {a, b, c, d};
        for (int i = 0; i < 4; i++) {
            // Phone is "1376600" + n + i + "0"; with n = 3 that gives 1376600300 for a (i = 0).
            // The login below builds the same number with "1376600" + n + "00".
            s.addUser(users[i], names[i], "1376600" + n + i + "0", "pw");
            // Only a is made a friend of the others; b, c and d are not friends with each other.
            if (i > 0) s.makeFriends(a, users[i]);
        }
        // signed in before: what the login screen stored
        String token = new JSONObject(Peers.post(s, null, "/app/login", "mobile", "1376600" + n + "00", "mcode", "pw",
                "loginType", "pwd")).getJSONObject("data").getJSONObject("userInfo").getString("token");
        SPUtils.saveBoolean(app, "is_first", false);
        SPUtils.saveString(app, "TOKEN", token);
        SPUtils.saveString(app, "imUsername", a);
        SPUtils.saveString(app, "imPwd", "pw");
        main = host.launch();
        // Waits up to 20 s for the DAO session, which groupChat... later counts messages through.
        assertTrue(AppHost.until(() -> FuxingApplication.getInstance().getPersonalDAOSession() != null, 20000));
    }

    @After
    public void signOut() throws Exception {
        for (XMPPConnection x : others) x.disconnect();
        // Every test signs in during setup, so logout is called unconditionally, after the other
        // users' connections are closed.
        Peers.logOut(10000);
    }

    @Test
    public void myGroupsListsTheServersGroupsAndOneOpensItsChat() throws Exception {
        // b owns the group and a is only a member, yet a's group list must show it and open a
        // RoomChatActivity.
        group(b, "读书会", a, c);
        Activity room = openGroup("读书会");
        assertEquals(RoomChatActivity.class, room.getClass());
        assertEquals("读书会", title(room));
    }

    @Test
    public void createGroupNeedsThreePeopleThenMembersHaveItAndItsChatOpens() throws Exception {
        Activity muc = myGroups();
        muc.findViewById(R.id.iv_add).performClick();
        Activity create = Ui.next(host);
        ((EditText) create.findViewById(R.id.new_muc_name)).setText("读书会");
        // Only 李四 is picked here; the create screen must refuse and show the three-person toast.
        pickMembers(create, () -> create.findViewById(R.id.psn_add).performClick(), "李四");
        create.findViewById(R.id.tv_push).performClick();
        AppHost.idle();
        assertEquals("群人数不可少于三人", ShadowToast.getTextOfLatestToast());

        // A second pick adds 王五, and the summary lists both names comma-joined.
        pickMembers(create, () -> create.findViewById(R.id.psn_add).performClick(), "王五");
        assertTrue(AppHost.texts(create).contains("李四,王五"));
        create.findViewById(R.id.tv_push).performClick();
        Activity room = Ui.next(host);
        assertEquals("读书会", title(room));
        // Both invited members must find the new group in their own server-side group lists.
        assertTrue(Peers.post(s, b, "/ctim/group/list.do", "username", b, "index", "0").contains("读书会"));
        assertTrue(Peers.post(s, c, "/ctim/group/list.do", "username", c, "index", "0").contains("读书会"));
    }

    @Test
    public void groupChatSendsAndReceivesTextPicturesVoiceWithMentionsAndEarlierOnPull() throws Exception {
        String room = group(a, "读书会", b, c);
        // b's connection is others[0] and c's is others[1]; groupSay picks the sender by this
        // order.
        BlockingQueue<Message> atB = Peers.client(s, b, others), atC = Peers.client(s, c, others);
        // Eleven messages from 李四 are stored before the chat opens; the chat shows only 10, and
        // one pull loads the oldest, "第1条".
        for (int i = 1; i <= 11; i++) groupSay(b, room, "第" + i + "条");
        assertTrue(AppHost.until(() -> FuxingApplication.getInstance().getPersonalDAOSession().getIm_msg_hisDao().count() == 11, 10000));

        Activity chat = openGroup("读书会");
        assertEquals("读书会", title(chat));
        assertEquals(10, messages(chat).size());
        pull(chat);
        assertEquals(11, messages(chat).size());
        assertEquals("第1条", messages(chat).get(0).getContent());

        // received through the fan-out: a picture and a voice from 王五
        groupSay(c, room, "<picture_YY>" + Base64.getEncoder().encodeToString(PNG) + "@null<picture_YY>");
        // After the tagged picture and voice arrive, the picture must have msgType 3 and the voice
        // msgType 5, with content "2", the field between the first two @ signs.
        groupSay(c, room, "<voice_YY>" + Base64.getEncoder().encodeToString(new byte[64]) + "@2@/v.aac<voice_YY>");
        assertTrue(AppHost.until(() -> messages(chat).size() == 13, 10000));
        assertEquals(3, messages(chat).get(11).getMsgType());
        assertEquals(5, messages(chat).get(12).getMsgType());
        assertEquals("2", messages(chat).get(12).getContent());

        // text with an @-mention of 李四
        EditText input = (EditText) chat.findViewById(R.id.et_msg);
        input.append("晚上见 ");
        // Typing "@" must open a picker listing 2 members, b and c; item 0 inserts "@李四 " after
        // the typed text.
        input.append("@");
        assertTrue(AppHost.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
        AlertDialog who = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, who.getListView().getCount());
        shadowOf(who).clickOnItem(0);
        assertEquals("晚上见 @李四 ", input.getText().toString());
        chat.findViewById(R.id.btn_send).performClick();
        // 李四's copy carries an at-tag naming b. The matching message is then read from c's queue,
        // so later reads there start after it.
        assertTrue(Peers.next(atB, "晚上见 @李四 ").contains("<at_YY>[" + b + "]"));
        Peers.next(atC, "晚上见 @李四 ");

        // a picture from the camera
        chat.findViewById(R.id.btn_more).performClick();
        chat.findViewById(R.id.ll_chatadd_camera).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test writes the picture into the EXTRA_OUTPUT URI itself, then answers RESULT_OK
        // with no data, so the app must read the photo from that URI.
        try (OutputStream out = app.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(PNG);
        }
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        Peers.next(atB, "<picture_YY>");

        // a voice held for a second
        chat.findViewById(R.id.btn_voice_mode).performClick();
        View talk = chat.findViewById(R.id.btn_hold_talk);
        long t = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The button is held for 1200 ms before release; the voice must reach c.
        Thread.sleep(1200);
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 5, 5, 0));
        Peers.next(atC, "<voice_YY>");
        // 16 = 13 earlier messages + the text + the camera picture + the voice; the last must
        // reach status 1.
        assertTrue(AppHost.until(() -> messages(chat).size() == 16 && messages(chat).get(15).getStatus() == 1, 5000));
    }

    @Test
    public void groupSettingsMembersInviteRenamePinClearAndDissolve() throws Exception {
        group(a, "读书会", b, c);
        Activity chat = openGroup("读书会");
        ((EditText) chat.findViewById(R.id.et_msg)).setText("大家好");
        chat.findViewById(R.id.btn_send).performClick();
        // Status 1 on the sent message.
        assertTrue(AppHost.until(() -> messages(chat).get(0).getStatus() == 1, 5000));

        Activity conf = settings(chat);
        assertEquals("读书会", ((TextView) conf.findViewById(R.id.roomname)).getText().toString());
        assertTrue(AppHost.texts(conf).containsAll(List.of("张三", "李四", "王五", "邀请", "删除")));
        // invite 赵六
        pickMembers(conf, () -> clickTile(conf, "邀请"), "赵六");
        assertTrue(AppHost.until(() -> AppHost.texts(conf).contains("赵六"), 5000));
        assertTrue(Peers.post(s, d, "/ctim/group/list.do", "username", d, "index", "0").contains("读书会"));
        // rename
        conf.findViewById(R.id.ll_groupname).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.ed_input)).setText("书友会");
        // This rename dialog commits its input through its BUTTON_NEGATIVE button.
        rename.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(AppHost.until(() -> "书友会".equals(((TextView) conf.findViewById(R.id.roomname)).getText().toString()), 5000));
        assertTrue(Peers.post(s, b, "/ctim/group/list.do", "username", b, "index", "0").contains("书友会"));
        // pin, clear history
        conf.findViewById(R.id.switch2).performClick();
        conf.findViewById(R.id.clearData).performClick();
        AppHost.idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // Returning from settings must retitle the chat and empty its message list.
        back(chat, conf);
        assertEquals("书友会", title(chat));
        assertEquals(0, messages(chat).size());

        // the pin stays; the owner dissolves the group and the chat closes
        Activity conf2 = settings(chat);
        // The pin must still be on when settings open again.
        assertTrue(((ToggleButton) conf2.findViewById(R.id.switch2)).isChecked());
        AppHost.until(() -> AppHost.texts(conf2).contains("赵六"), 5000);
        conf2.findViewById(R.id.delAndExit).performClick();
        assertTrue(AppHost.texts(conf2).contains("确定删除该群?"));
        // Confirming the dissolve closes settings; handing the result back must then close the
        // chat, and b's list must lose the group.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ald_confirm).performClick();
        assertTrue(AppHost.until(conf2::isFinishing, 5000));
        back(chat, conf2);
        assertTrue(chat.isFinishing());
        assertFalse(Peers.post(s, b, "/ctim/group/list.do", "username", b, "index", "0").contains("书友会"));

        // as a member: another owner's rename retitles the chat, dissolving closes it
        String other = group(b, "球友会", a, c);
        Activity memberChat = openGroup("球友会");
        Peers.post(s, b, "/ctim/group/rename.do", "name", "羽毛球", "roomid", other.split("/")[0], "roomjid", other.split("/")[1]);
        assertTrue(AppHost.until(() -> "羽毛球".equals(title(memberChat)), 5000));
        Peers.post(s, b, "/ctim/group/delete.do", "roomid", other.split("/")[0], "roomjid", other.split("/")[1]);
        assertTrue(AppHost.until(memberChat::isFinishing, 5000));
    }

    @Test
    public void removeMembersWhoThenLeaveTheGroupAndChatWithAMember() throws Exception {
        group(a, "读书会", b, c, d);
        BlockingQueue<Message> atB = Peers.client(s, b, others), atC = Peers.client(s, c, others);
        Activity conf = settings(openGroup("读书会"));
        AppHost.until(() -> AppHost.texts(conf).contains("删除"), 5000);
        clickTile(conf, "删除");
        Activity kick = Ui.next(host);
        // 王五 is ticked in the kick list and confirmed. c must get a kickout message and lose the
        // group from the server list.
        ListView members = (ListView) kick.findViewById(R.id.lv_kick);
        Ui.row(members, "王五").performClick();
        kick.findViewById(R.id.tv_push).performClick();
        assertTrue(AppHost.until(kick::isFinishing, 5000));
        assertTrue(Peers.next(atC, "kickout").contains("kickout"));
        assertFalse(Peers.post(s, c, "/ctim/group/list.do", "username", c, "index", "0").contains("读书会"));
        // Resuming settings makes the member grid reload without 王五.
        resume(conf);
        assertTrue(AppHost.until(() -> !AppHost.texts(conf).contains("王五"), 5000));

        // a member's profile opens a chat with that member, which shows the member's reply
        clickTile(conf, "李四");
        Activity profile = Ui.next(host);
        assertTrue(AppHost.until(() -> profile.findViewById(R.id.btn_chat).isShown(), 5000));
        profile.findViewById(R.id.btn_chat).performClick();
        Activity chat = Ui.next(host);
        ((EditText) chat.findViewById(R.id.et_msg)).setText("明天见");
        chat.findViewById(R.id.btn_send).performClick();
        Peers.next(atB, "明天见"); // reaches 李四's client
        // The reply goes out on others.get(0), b's connection, so it comes from 李四.
        Message reply = new Message(a + "@" + s.service(), Message.Type.chat);
        reply.setBody(new JSONObject().put("clientid", "r" + SEQ.incrementAndGet()).put("msgType", "1")
                .put("fromName", "李四").put("content", "好的").put("toJid", a).toString());
        others.get(0).sendPacket(reply);
        assertTrue(AppHost.until(() -> AppHost.texts(chat).contains("好的"), 10000));
    }

    @Test
    public void editTheGroupNoticeAndMembersGetIt() throws Exception {
        group(a, "读书会", b, c);
        BlockingQueue<Message> atB = Peers.client(s, b, others);
        Activity conf = settings(openGroup("读书会"));
        AppHost.until(() -> AppHost.texts(conf).contains("邀请"), 5000);
        conf.findViewById(R.id.ll_group_notice).performClick();
        Activity notice = Ui.next(host);
        ((EditText) notice.findViewById(R.id.ed_notice)).setText("周六下午三点读书");
        notice.findViewById(R.id.tv_push).performClick();
        assertTrue(AppHost.until(notice::isFinishing, 5000));
        // b must receive the new notice text, and settings must show it once resumed.
        assertTrue(Peers.next(atB, "notice").contains("周六下午三点读书"));
        resume(conf);
        assertTrue(AppHost.until(() -> AppHost.texts(conf).contains("周六下午三点读书"), 5000));
    }

    @Test
    public void anOnlineMeetingStartedFromAPageOpensItsGroupChat() throws Exception {
        String room = group(b, "支部会议", a, c);
        ShadowWebView home = shadowOf((android.webkit.WebView) main.findViewById(R.id.wv_index));
        Object bridge = home.getJavascriptInterface("syJsb");
        // Calls the home page's onlineMeeting bridge by reflection, as a page script would. The
        // app must open the group chat with that subject and report a:m1 to the server.
        bridge.getClass().getMethod("onlineMeeting", String.class).invoke(bridge, new JSONObject().put("roomid", room.split("/")[0])
                .put("roomname", room.split("/")[1]).put("subject", "支部会议").put("meetingId", "m1").toString());
        Activity chat = host.open(host.awaitStarted(3000));
        assertEquals(RoomChatActivity.class, chat.getClass());
        assertEquals("支部会议", title(chat));
        assertTrue(AppHost.until(() -> s.meetingUpdates().contains(a + ":m1"), 5000));
    }

    // ---- the user's steps

    /** Main screen "+" menu → 群聊. */
    private Activity myGroups() throws Exception {
        main.findViewById(R.id.iv_add).performClick();
        // The popup entry rl_search_user is the one that leads to the group list.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rl_search_user).performClick();
        return Ui.next(host);
    }

    private Activity openGroup(String subject) throws Exception {
        Activity muc = myGroups();
        ListView rooms = (ListView) muc.findViewById(R.id.muc_chat_listview);
        // Waits for the group to be listed, then opens its row by subject.
        assertTrue(AppHost.until(() -> AppHost.texts(muc).contains(subject), 5000));
        Ui.clickRow(rooms, subject);
        return Ui.next(host);
    }

    private Activity settings(Activity chat) throws Exception {
        chat.findViewById(R.id.iv_add).performClick();
        Activity conf = Ui.next(host);
        // The chat's iv_add must lead to GroupConfActivity.
        assertEquals(GroupConfActivity.class, conf.getClass());
        return conf;
    }

    /** Opens the friend picker, ticks the named friends, confirms and hands the result back. */
    private void pickMembers(Activity caller, Runnable open, String... names) throws Exception {
        // The caller supplies how to open the picker, since the create screen and settings reach
        // it differently.
        open.run();
        Activity picker = Ui.next(host);
        ListView friends = (ListView) picker.findViewById(R.id.lv_contacts);
        // Rows are ticked only after the list has drawn children.
        assertTrue(AppHost.until(() -> friends.getChildCount() > 0, 5000));
        for (String name : names) Ui.row(friends, name).performClick();
        picker.findViewById(R.id.tv_push).performClick();
        back(caller, picker);
    }

    /** The caller gets the finished screen's result. */
    private static void back(Activity caller, Activity finished) {
        // Presses back only if the screen has not already finished itself. The result is delivered
        // through the caller's next start-for-result, so each call pairs with one screen the
        // caller started that way.
        if (!finished.isFinishing()) finished.findViewById(R.id.iv_back).performClick();
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppHost.idle();
    }

    private void pull(Activity chat) throws Exception {
        PullToRefreshListView ptr = (PullToRefreshListView) chat.findViewById(R.id.lv_chat);
        // Jumps to the top and waits 100 ms, so the pull below starts from the list's first row.
        ptr.getRefreshableView().setSelection(0);
        AppHost.until(() -> false, 100);
        Ui.pull(ptr);
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_main_title)).getText().toString();
    }

    private static List<IMMessage> messages(Activity chat) {
        ListAdapter adapter = ((PullToRefreshListView) chat.findViewById(R.id.lv_chat)).getRefreshableView().getAdapter();
        List<IMMessage> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Keeps only IMMessage items and skips any other kind the adapter holds.
            if (adapter.getItem(i) instanceof IMMessage) out.add((IMMessage) adapter.getItem(i));
        }
        return out;
    }

    /** The screen comes back to the front (the one above it has closed). */
    private static void resume(Activity a) {
        // Pause then resume runs the screen's resume code, as when the screen above it closes.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    /** Taps a tile of the members grid. */
    private static void clickTile(Activity conf, String name) {
        Ui.clickRow((android.widget.GridView) conf.findViewById(R.id.gridview), name);
    }

    // ---- the other users: their own clients

    /** Creates a group as its owner's client does; returns "roomid/roomjid". */
    private String group(String owner, String subject, String... members) throws Exception {
        // The owner is listed first in members; the result joins the response's RoomID and roomjid
        // with "/".
        JSONObject r = new JSONObject(Peers.post(s, owner, "/ctim/group/create.do", "members", owner + "," + String.join(",", members),
                "subject", subject));
        return r.getString("RoomID") + "/" + r.getString("roomjid");
    }

    /** A group message from a member's client, in the body the SDK sends. */
    private void groupSay(String user, String room, String content) throws Exception {
        // b sends on others[0]; any other user sends on others[1], which holds c's connection in
        // the tests that call this.
        XMPPConnection x = others.get(user.equals(b) ? 0 : 1);
        Message m = new Message("openfire@" + s.service(), Message.Type.groupchat);
        // The subject is "roomid/roomjid/user". The fromName always uses the 读书会 prefix, whatever
        // the group is called.
        m.setBody(new JSONObject().put("subject", room + "/" + user).put("fromName", "读书会/" + (user.equals(b) ? "李四" : "王五"))
                .put("clientid", "g" + SEQ.incrementAndGet()).put("msgType", "1").put("content", content).toString());
        x.sendPacket(m);
    }
}
