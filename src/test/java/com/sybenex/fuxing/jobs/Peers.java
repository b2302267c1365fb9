package com.sybenex.fuxing.jobs;

import com.dralero.ctimsdkshort.listener.CTIMCallBack;
import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.dralero.ctimsdkshort.utils.Md5;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import appstart.AppHost;
import standin.StandIns;

/** The other users' own clients (HTTP and XMPP), and the end of the app's IM session, shared by the tests. */
public final class Peers {
    private Peers() {
    }

    /** A form POST to the stand-in as a user's client makes it (keyCode from its own INIT_SDK); null user = no key. */
    public static String post(StandIns s, String user, String path, String... kv) throws Exception {
        String key = user == null ? null : new JSONObject(post(s, null, "/ctim/initSdk.do", "account", user, "appid", "fuxing",
                "pagname", "x", "secret", Md5.getMD5(user + "fuxing-key"))).getString("keyCode");
        StringBuilder form = new StringBuilder(user == null ? "" : "keyName=" + user + "&keyCode=" + key);
        for (int i = 0; i < kv.length; i += 2) form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(s.httpUrl() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A user's XMPP client (Smack 3.2.1), kept in opened; what it receives lands in the returned queue. */
    public static BlockingQueue<Message> client(StandIns s, String user, List<XMPPConnection> opened) throws Exception {
        ConnectionConfiguration cc = new ConnectionConfiguration("127.0.0.1", s.xmppPort(), s.service());
        cc.setReconnectionAllowed(false);
        XMPPConnection x = new XMPPConnection(cc);
        x.connect();
        x.login(user, s.xmppPassword(user), "test");
        opened.add(x);
        BlockingQueue<Message> in = new LinkedBlockingQueue<>();
        x.addPacketListener(p -> in.add((Message) p), new PacketTypeFilter(Message.class));
        return in;
    }

    /** The next message that reaches a client (its JSON body as read) holding the text; the app runs meanwhile. */
    public static String next(BlockingQueue<Message> in, String part) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            AppHost.idle();
            Message m = in.poll(50, TimeUnit.MILLISECONDS);
            String body = m == null || m.getBody() == null ? "" : new JSONObject(m.getBody()).toString();
            if (body.contains(part)) return body;
        }
        throw new AssertionError("nothing with " + part);
    }

    /** Logs the app's IM client out and waits for the answer (at most ms). */
    public static void logOut(long ms) throws InterruptedException {
        final boolean[] done = {false};
        CTIMClient.getInstance().logout(new CTIMCallBack() {
            public void onSuccess(String m) {
                done[0] = true;
            }

            public void onFail(int code, String m) {
                done[0] = true;
            }
        });
        AppHost.until(() -> done[0], ms);
    }
}
