/*
 * Feeds three received chat messages into FuxingApplication.onReceiveChatMessage with a personal
 * database opened for one user, then checks the local broadcast for each, the per-sender history
 * and the recent-contacts list. The DAO session is set on the application before the first
 * message, and the main looper is run before the broadcasts are counted.
 */
package com.sybenex.fuxing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dralero.ctimsdkshort.bean.IMMessage;
import com.sybenex.fuxing.im.db.DaoMaster;
import com.sybenex.fuxing.im.db.PersonalOpenHelper;
import com.sybenex.fuxing.im.model.ChartHisBean;
import com.sybenex.fuxing.im.utils.NewMessageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's foundation as the SDK and the screens use it: message storage. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    private static IMMessage chat(String from, String serverId, String time, String text) {
        IMMessage m = new IMMessage();
        m.setFromSubJid(from);
        // fname is the local part, a slash and the first letter upper-cased: "bob@cbank" gives
        // "bob/B"; msgType 1 and noticeType 3 are the same for all three messages.
        m.setFname(from.split("@")[0] + "/" + from.substring(0, 1).toUpperCase());
        m.setServerid(serverId);
        m.setTime(time);
        m.setContent(text);
        m.setMsgType(1);
        m.setNoticeType(3);
        return m;
    }

    @Test
    public void receivedMessagesAreStoredAndConversationsListNewestFirst() {
        FuxingApplication app = (FuxingApplication) RuntimeEnvironment.getApplication();
        app.setPersonalDAOSession(new DaoMaster(new PersonalOpenHelper(app, "alice", null).getWritableDb()).newSession());
        final List<IMMessage> broadcast = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each message is read back from the extra "immessage.keycbank" of a
                // "roster.newmessage" broadcast.
                broadcast.add((IMMessage) intent.getParcelableExtra("immessage.keycbank"));
            }
        }, new IntentFilter("roster.newmessage"));

        app.onReceiveChatMessage(chat("bob@cbank", "101", "2024-05-01 10:00:00.000", "早"));
        app.onReceiveChatMessage(chat("carol@cbank", "102", "2024-05-01 10:05:00.000", "hi"));
        app.onReceiveChatMessage(chat("bob@cbank", "103", "2024-05-01 10:10:00.000", "在吗"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, broadcast.size());
        // Newest first: the 10:10 message precedes the 10:00 one, and the carol@cbank message is
        // not in this sender's history.
        List<IMMessage> history = NewMessageManager.getInstance().getMessageListByFrom("bob@cbank", 0);
        assertEquals("在吗", history.get(0).getContent());
        assertEquals(2, history.size());
        List<ChartHisBean> recent = NewMessageManager.getInstance().getRecentContacts();
        // Sorting then reversing puts bob@cbank's 10:10 conversation ahead of carol@cbank's 10:05
        // one.
        Collections.sort(recent);
        Collections.reverse(recent);
        assertEquals("bob@cbank", recent.get(0).getFrom());
        // Here getStatus matches the number of messages from that sender: 2 for bob@cbank, 1 for
        // carol@cbank.
        assertEquals(2, recent.get(0).getStatus());
        assertEquals("在吗", recent.get(0).getContent());
        assertEquals("carol@cbank", recent.get(1).getFrom());
        assertEquals(1, recent.get(1).getStatus());
    }
}
