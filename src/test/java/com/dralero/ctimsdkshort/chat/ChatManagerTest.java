/*
 * Checks ChatManager's message building, sending, acknowledgement handling and resend queue on an
 * XMPPConnection subclass whose sendPacket appends to sent and whose addConnectionListener appends
 * to closeListeners. setUp initialises the CTIMClient singleton with the Robolectric application
 * and a user, then builds a new ChatManager for each test. Tests convert what was sent back
 * through MessageUtil, hand acknowledgements straight to chatManager.chatListener, and run the
 * main looper through Robolectric's shadow to reach posted callbacks and timed resends.
 * Thread.sleep loops wait for sends that running the looper alone does not deliver.
 */
package com.dralero.ctimsdkshort.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dralero.ctimsdkshort.bean.BaseNewBody;
import com.dralero.ctimsdkshort.bean.IMMessage;
import com.dralero.ctimsdkshort.bean.NewBodyGroup;
import com.dralero.ctimsdkshort.bean.Notice;
import com.dralero.ctimsdkshort.bean.UserConfig;
import com.dralero.ctimsdkshort.listener.SendMessageListener;
import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.dralero.ctimsdkshort.utils.MessageTypes;
import com.dralero.ctimsdkshort.utils.MessageUtil;

import java.io.EOFException;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The SDK's message building, conversion and send queue, with the wire replaced by a list (no server). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.dralero.ctimsdkshort.chat")
public class ChatManagerTest {
    /**
     * A CopyOnWriteArrayList because the polling loops read its size while sends may arrive from
     * another thread; entries keep send order, so received(i) reads the i-th send.
     */
    private final List<Packet> sent = new CopyOnWriteArrayList<>();
    private final List<ConnectionListener> closeListeners = new CopyOnWriteArrayList<>();
    private ChatManager chatManager;

    @Before
    public void setUp() {
        // The client gets an application and a user before ChatManager is built; the text test
        // expects this user's username and name as the sender fields.
        CTIMClient client = CTIMClient.getInstance();
        client.init(RuntimeEnvironment.getApplication());
        UserConfig user = new UserConfig();
        user.setUsername("alice");
        user.setName("Alice");
        client.setNewUserInfo(user);
        // Only sendPacket and addConnectionListener are overridden; connect is never called in
        // this class.
        XMPPConnection wire = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "cbank")) {
            @Override
            public void sendPacket(Packet packet) {
                sent.add(packet);
            }

            @Override
            public void addConnectionListener(ConnectionListener l) {
                closeListeners.add(l);
            }
        };
        chatManager = new ChatManager(wire, client.getModuleManager().getSetting());
    }

    /**
     * Fails unless the i-th packet went to bob@cbank, although the sends name the recipient only
     * as "bob", then converts it as a received chat message.
     */
    private IMMessage received(int i) {
        Message m = (Message) sent.get(i);
        assertEquals("bob@cbank", m.getTo());
        return MessageUtil.message2IMMessage4chat(m, false);
    }

    @Test
    public void textPictureAndVoiceComeBackThroughMessageUtil() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        byte[] picBytes = {1, 2, 3, 4, 5, 6, 7};
        byte[] voiceBytes = {9, 8, 7};
        File pic = new File(dir, "a.png");
        File voice = new File(dir, "v.aac");
        Files.write(pic.toPath(), picBytes);
        Files.write(voice.toPath(), voiceBytes);

        chatManager.sendMessage(chatManager.creatTextMessge("1", "bob", "Bob", "你好 hello"), null);
        chatManager.sendMessage(chatManager.creatPicMessage("2", "bob", "Bob", pic.getPath(), null), null);
        chatManager.sendMessage(chatManager.creatVoiceMessge("3", "bob", "Bob", voice.getPath(), 12500), null);
        // Written with &quot; entities; the final assertion expects plain quote characters after
        // the round trip.
        chatManager.sendMessage(chatManager.creatTextMessge("4", "bob", "Bob", "say &quot;hi&quot;"), null);

        IMMessage text = received(0);
        assertEquals(MessageTypes.TYPE_WORD_IN, text.getMsgType());
        assertEquals("你好 hello", text.getContent());
        assertEquals("alice", text.getFromSubJid());
        assertEquals("Alice", text.getFname());
        // 23 is the length of yyyy-MM-dd HH:mm:ss.SSS: 10 for the date, 1 space, 8 for the time
        // and 4 for the dot and milliseconds; parse throws ParseException if the start of the
        // stamp does not fit.
        assertEquals(23, text.getTime().length());
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(text.getTime());

        IMMessage picture = received(1);
        assertEquals(MessageTypes.TYPE_PIC_IN, picture.getMsgType());
        assertTrue(picture.getContent().endsWith(".png"));
        assertArrayEquals(picBytes, Files.readAllBytes(new File(picture.getPath()).toPath()));

        IMMessage voiceMessage = received(2);
        assertEquals(MessageTypes.TYPE_VOC_IN, voiceMessage.getMsgType());
        // Voice content is whole seconds: 12500 given at creation comes back as "12", with the
        // remaining 500 dropped.
        assertEquals("12", voiceMessage.getContent());
        assertArrayEquals(voiceBytes, Files.readAllBytes(new File(voiceMessage.getPath()).toPath()));

        assertEquals("say \"hi\"", received(3).getContent());
    }

    @Test
    public void groupTextComesBackThroughMessageUtil() throws Exception {
        chatManager.sendGroupMessage(chatManager.creatGroupTextMessge("5", "room1", "Room", "Team", "say &quot;hi&quot;", null), null);
        IMMessage text = MessageUtil.message2IMMessage4groupchat((Message) sent.get(0), false);
        assertEquals("say \"hi\"", text.getContent());
        assertEquals("Team", text.getSubject());

        // a body without fromName
        Message bare = new Message("alice@cbank", Message.Type.groupchat);
        bare.setFrom("bob@cbank/mobile");
        bare.setBody("{\"clientid\":\"6\",\"content\":\"hi\",\"subject\":\"room1/Room/bob\"}");
        IMMessage noName = MessageUtil.message2IMMessage4groupchat(bare, false);
        assertEquals("hi", noName.getContent());
        // With fromName missing, the expected name is "bob", a comma, then the text the converter
        // puts in place of the absent name.
        assertEquals("bob,空", noName.getFname());
    }

    @Test
    public void moreThanFiftyMessagesAreTrackedAndResent() throws Exception {
        List<String> acked = new CopyOnWriteArrayList<>();
        SendMessageListener listener = new SendMessageListener() {
            @Override
            public void onSuccess(String tid, String msgId) {
                acked.add(tid);
            }

            @Override
            public void onError(int code, String message, String tid) {
            }
        };
        // Unsent r1 to r51 with their listener, in insertion order, for
        // resendHistorySendingStateMessage; only the m messages go out in the loop.
        Map<BaseNewBody, SendMessageListener> sending = new LinkedHashMap<>();
        for (int i = 1; i <= 51; i++) {
            chatManager.sendMessage(chatManager.creatTextMessge("" + i, "bob", "Bob", "m" + i), listener);
            sending.put(chatManager.creatTextMessge("r" + i, "bob", "Bob", "r" + i), listener);
        }
        Message ack = new Message("alice@cbank", Message.Type.chat);
        ack.setSubject("response");
        // A chat message with subject "response" and a body naming clientid and msgid acts as the
        // acknowledgement; this one confirms the 51st send.
        ack.setBody("{\"clientid\":\"51\",\"msgid\":\"m51\"}");
        chatManager.chatListener.processPacket(ack);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("51"), acked);

        // messages still marked as sending are all sent again
        chatManager.resendHistorySendingStateMessage(sending);
        // Up to 50 × 100 ms, about five seconds, for the 51 resends to join the 51 first sends: 51
        // + 51 = 102.
        for (int i = 0; i < 50 && sent.size() < 102; i++) {
            Thread.sleep(100);
        }
        assertEquals(102, sent.size());
    }

    @Test
    public void connectionClosedOnAnErrorWithoutMessage() {
        chatManager.initConnectionListener();
        // EOFException built without arguments has a null getMessage(), the case this test covers.
        closeListeners.get(0).connectionClosedOnError(new EOFException());
        shadowOf(Looper.getMainLooper()).idle(); // the closing runs on the main thread and must not throw
    }

    @Test
    public void messageWithoutAckIsSentAgainAfterSixtySeconds() throws Exception {
        final String[] acked = new String[2];
        chatManager.sendMessage(chatManager.creatTextMessge("7", "bob", "Bob", "hi"), new SendMessageListener() {
            @Override
            public void onSuccess(String tid, String msgId) {
                acked[0] = tid;
                acked[1] = msgId;
            }

            @Override
            public void onError(int code, String message, String tid) {
            }
        });
        // 58 seconds of looper time stays under the 60-second resend delay; the sleep lets a send
        // from another thread land before the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
        Thread.sleep(200);
        assertEquals(1, sent.size());

        // Three more seconds take the looper clock to 61 seconds, past 60, so the resend falls
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (int i = 0; i < 50 && sent.size() < 2; i++) {
            Thread.sleep(100);
        }
        assertEquals(2, sent.size());
        Message again = (Message) sent.get(1);
        assertEquals("bob@cbank", again.getTo());
        // The repeat keeps clientid "7", so the ack for "7" below matches the queued message.
        assertTrue(again.getBody().contains("\"isresendmsg\":\"1\""));
        assertTrue(again.getBody().contains("\"clientid\":\"7\""));

        // the server's ack takes it off the queue and reaches the listener
        Message ack = new Message("alice@cbank", Message.Type.chat);
        ack.setSubject("response");
        ack.setBody("{\"clientid\":\"7\",\"msgid\":\"m1\"}");
        chatManager.chatListener.processPacket(ack);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{"7", "m1"}, acked);
    }

    @Test
    public void dateDefaultsForTheEmptyAndNullPatterns() throws Exception {
        // NewBodyGroup stamps its time with pattern ""
        NewBodyGroup group = new NewBodyGroup.Builder().subject("room1", "Room").fromName("Room").clientid("5").build();
        assertEquals(23, group.getTime().length());
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(group.getTime());

        // Notice sorts newest first: "" for two 23-character times, null for times cut to 19
        assertEquals(1, notice("2020-01-02 10:00:00.100").compareTo(notice("2020-01-02 10:00:00.200")));
        assertEquals(-1, notice("2020-01-02 10:00:00.200").compareTo(notice("2020-01-02 10:00:00.100")));
        // 00.900 (23 characters) against whole second 01 (19 characters) is still older, so the
        // result is 1.
        assertEquals(1, notice("2020-01-02 10:00:00.900").compareTo(notice("2020-01-02 10:00:01")));
    }

    private static Notice notice(String time) {
        Notice n = new Notice();
        n.setNoticeTime(time);
        return n;
    }
}
