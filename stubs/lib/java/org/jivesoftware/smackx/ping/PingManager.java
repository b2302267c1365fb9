// Stand-in for Smack's org.jivesoftware.smackx.ping.PingManager (Smack 3.2.1 has none): XEP-0199 ping over a Smack 3.2.1 Connection.
package org.jivesoftware.smackx.ping;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class PingManager {
    private static final Map<Connection, PingManager> INSTANCES = new WeakHashMap<Connection, PingManager>();

    private final Connection connection;
    private final Set<PingFailedListener> pingFailedListeners = new CopyOnWriteArraySet<PingFailedListener>();

    private PingManager(Connection connection) {
        this.connection = connection;
    }

    public static synchronized PingManager getInstanceFor(Connection connection) {
        PingManager manager = INSTANCES.get(connection);
        if (manager == null) {
            manager = new PingManager(connection);
            INSTANCES.put(connection, manager);
        }
        return manager;
    }

    public void registerPingFailedListener(PingFailedListener listener) {
        if (listener != null) {
            pingFailedListeners.add(listener);
        }
    }

    public void unregisterPingFailedListener(PingFailedListener listener) {
        if (listener != null) {
            pingFailedListeners.remove(listener);
        }
    }

    /**
     * Sends a ping IQ to the server and blocks until it answers or the packet reply timeout passes.
     * Any answer counts, an error too (XEP-0199: the server is reachable). Without one, or when
     * the connection is not logged in, the ping failed listeners are told and false is returned.
     */
    public boolean pingMyServer() {
        boolean answered = false;
        if (connection.isAuthenticated()) {
            Ping ping = new Ping(connection.getServiceName());
            PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(ping.getPacketID()));
            try {
                connection.sendPacket(ping);
                answered = collector.nextResult(SmackConfiguration.getPacketReplyTimeout()) != null;
            } catch (IllegalStateException e) {
                answered = false;
            } finally {
                collector.cancel();
            }
        }
        if (!answered) {
            for (PingFailedListener l : pingFailedListeners) {
                l.pingFailed();
            }
        }
        return answered;
    }

    private static class Ping extends IQ {
        Ping(String to) {
            setType(IQ.Type.GET);
            setTo(to);
        }

        @Override
        public String getChildElementXML() {
            return "<ping xmlns=\"urn:xmpp:ping\"/>";
        }
    }
}
