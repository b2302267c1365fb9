// Stand-in for the IM XMPP server as Smack 3.2.1 clients use it (JDK StAX on a ServerSocket): stream and features,
// SASL PLAIN and jabber:iq:auth, bind and session, an empty roster, presence, chat routing with the server's
// "response" ack, group fan-out of messages sent to openfire@<service>, headline receipts passed on, normal push
// messages, XEP-0199 ping; messages for users who are offline are kept for the HTTP offline fetch. A session ends a
// second after its client says it is unavailable: Smack 3.2.1's disconnect can lose the wake-up of its writer, which
// then never ends the stream, and waits on the open socket.
package standin;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import static standin.StandIns.SERVICE;
import static standin.Web.o;
import static standin.Web.str;

final class Xmpp {
    private static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    private final StandIns s;
    final ServerSocket server;
    private final Map<String, List<Session>> online = new ConcurrentHashMap<>();
    private final XMLInputFactory xif = XMLInputFactory.newDefaultFactory();

    Xmpp(StandIns s) throws IOException {
        this.s = s;
        xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon("standin-xmpp", () -> {
            while (!server.isClosed()) {
                try {
                    Socket c = server.accept();
                    daemon("standin-xmpp-" + c.getPort(), new Session(c));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    /** Writes a stanza to every session of a user; false when the user has none. */
    boolean send(String user, String xml) {
        boolean any = false;
        for (Session se : online.getOrDefault(user, List.of())) any |= se.write(xml);
        return any;
    }

    boolean online(String user) {
        return !online.getOrDefault(user, List.of()).isEmpty();
    }

    int drop(String user) {
        List<Session> list = new ArrayList<>(online.getOrDefault(user, List.of()));
        for (Session se : list) se.close();
        return list.size();
    }

    static String message(String id, String type, String from, String to, String subject, String body) {
        return "<message id='" + id + "' type='" + type + "' from='" + esc(from) + "' to='" + esc(to) + "'>"
                + (subject == null ? "" : "<subject>" + esc(subject) + "</subject>")
                + (body == null ? "" : "<body>" + esc(body) + "</body>") + "</message>";
    }

    static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;")
                .replace("\"", "&quot;");
    }

    /**
     * Keeps only the local part of the address and lowercases it, so a message to any domain
     * reaches the user of that name here, where an XMPP server would treat another domain as
     * remote.
     */
    private static String local(String jid) {
        return jid == null ? "" : jid.split("/")[0].split("@")[0].toLowerCase();
    }

    /** A parsed stanza: name, namespace, attributes, text and children. */
    static final class El {
        String name, ns;
        final Map<String, String> attrs = new LinkedHashMap<>();
        final List<El> kids = new ArrayList<>();
        final StringBuilder text = new StringBuilder();

        static El read(XMLStreamReader r) throws XMLStreamException {
            El e = new El();
            e.name = r.getLocalName();
            e.ns = r.getNamespaceURI();
            for (int i = 0; i < r.getAttributeCount(); i++) e.attrs.put(r.getAttributeLocalName(i), r.getAttributeValue(i));
            while (true) {
                int ev = r.next();
                if (ev == XMLStreamConstants.START_ELEMENT) e.kids.add(read(r));
                else if (ev == XMLStreamConstants.CHARACTERS || ev == XMLStreamConstants.CDATA) e.text.append(r.getText());
                else if (ev == XMLStreamConstants.END_ELEMENT) return e;
            }
        }

        String attr(String n) {
            return attrs.get(n);
        }

        El kid(String n) {
            for (El k : kids) if (k.name.equals(n)) return k;
            return null;
        }

        String kidText(String n) {
            El k = kid(n);
            return k == null ? null : k.text.toString();
        }

        String xml() {
            StringBuilder b = new StringBuilder("<").append(name);
            attrs.forEach((k, v) -> b.append(' ').append(k).append("='").append(esc(v)).append('\''));
            b.append('>').append(esc(text.toString()));
            for (El k : kids) b.append(k.xml());
            return b.append("</").append(name).append('>').toString();
        }
    }

    private final class Session implements Runnable {
        private final Socket sock;
        private final String streamId = UUID.randomUUID().toString().substring(0, 8);
        private Writer out;
        private String user, resource;

        Session(Socket sock) {
            this.sock = sock;
        }

        @Override
        public void run() {
            try {
                sock.setTcpNoDelay(true);
                out = new OutputStreamWriter(sock.getOutputStream(), StandardCharsets.UTF_8);
                XMLStreamReader r = xif.createXMLStreamReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8));
                int depth = 0, stanza = -1;
                while (r.hasNext()) {
                    int ev = r.next();
                    if (ev == XMLStreamConstants.START_ELEMENT) {
                        depth++;
                        if ("stream".equals(r.getLocalName())) {
                            stanza = depth + 1;
                            open();
                        } else if (depth == stanza) {
                            El e = El.read(r);
                            depth--;
                            handle(e);
                        }
                    } else if (ev == XMLStreamConstants.END_ELEMENT && --depth < stanza - 1) {
                        write("</stream:stream>");
                        break;
                    }
                }
            } catch (Exception e) {
                // the client went away
            } finally {
                close();
            }
        }

        synchronized boolean write(String xml) {
            try {
                out.write(xml);
                out.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        void close() {
            if (user != null) online.getOrDefault(user, new ArrayList<>()).remove(this);
            try {
                sock.close();
            } catch (IOException ignored) {
            }
        }

        private String jid() {
            return user + "@" + SERVICE + "/" + resource;
        }

        private void open() {
            String features = user == null
                    ? "<mechanisms xmlns='" + SASL + "'><mechanism>PLAIN</mechanism></mechanisms>"
                    + "<auth xmlns='http://jabber.org/features/iq-auth'/>"
                    : "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>";
            write("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client' "
                    + "xmlns:stream='http://etherx.jabber.org/streams' from='" + SERVICE + "' id='" + streamId
                    + "' version='1.0'><stream:features>" + features + "</stream:features>");
        }

        private void handle(El e) {
            if ("auth".equals(e.name) && SASL.equals(e.ns)) {
                String[] p = new String(Base64.getDecoder().decode(e.text.toString().trim()), StandardCharsets.UTF_8).split("\0", -1);
                // The authorization identity in the first field is ignored, so any value is
                // accepted, where a PLAIN server is to check that the user may act as that
                // identity or refuse the request.
                if ("PLAIN".equals(e.attr("mechanism")) && p.length == 3 && s.xmppLogin(p[1], p[2])) {
                    user = p[1].toLowerCase();
                    write("<success xmlns='" + SASL + "'/>");
                } else {
                    write("<failure xmlns='" + SASL + "'><not-authorized/></failure>");
                }
            } else if ("iq".equals(e.name)) {
                iq(e);
            } else if ("message".equals(e.name) && resource != null) {
                route(e);
            } else if ("presence".equals(e.name) && "unavailable".equals(e.attr("type"))) {
                daemon("standin-xmpp-bye", () -> {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ignored) {
                    }
                    close();
                });
            }
        }

        private void iq(El e) {
            String id = e.attr("id"), type = e.attr("type");
            El q = e.kids.isEmpty() ? null : e.kids.get(0);
            String ns = q == null ? "" : q.ns;
            // Result and error iqs are dropped even when they carry a 'to' address, where an XMPP
            // server would deliver them to that user.
            if ("result".equals(type) || "error".equals(type)) return;
            String result = "<iq type='result' id='" + esc(String.valueOf(id)) + "'>";
            if ("jabber:iq:auth".equals(ns)) {
                if ("get".equals(type)) {
                    write(result + "<query xmlns='jabber:iq:auth'><username>" + esc(String.valueOf(q.kidText("username")))
                            + "</username><password/><digest/><resource/></query></iq>");
                    return;
                }
                String u = String.valueOf(q.kidText("username")).toLowerCase(), pw = q.kidText("password"), dg = q.kidText("digest");
                String known = s.xmppLogin(u, null) ? s.xmppPassword(u) : null;
                boolean ok = known != null && (known.equals(pw)
                        || StandIns.hex("SHA-1", (streamId + known).getBytes(StandardCharsets.UTF_8)).equalsIgnoreCase(String.valueOf(dg)));
                if (!ok) {
                    write("<iq type='error' id='" + esc(String.valueOf(id)) + "'><error code='401' type='auth'>"
                            + "<not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
                    return;
                }
                user = u;
                bind(q.kidText("resource"));
                write(result + "</iq>");
            } else if (user != null && "urn:ietf:params:xml:ns:xmpp-bind".equals(ns)) {
                bind(q.kidText("resource"));
                write(result + "<bind xmlns='" + ns + "'><jid>" + esc(jid()) + "</jid></bind></iq>");
            } else if (user != null && "jabber:iq:roster".equals(ns)) {
                write(result + "<query xmlns='jabber:iq:roster'/></iq>");
            } else if (user != null && ("urn:ietf:params:xml:ns:xmpp-session".equals(ns) || "urn:xmpp:ping".equals(ns))) {
                write(result + "</iq>");
            } else {
                write("<iq type='error' id='" + esc(String.valueOf(id)) + "'><error type='cancel'>"
                        + "<service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
            }
        }

        private void bind(String res) {
            resource = res == null || res.isEmpty() ? "mobile" : res;
            online.computeIfAbsent(user, k -> new CopyOnWriteArrayList<>()).add(this);
            StandIns.log("xmpp online: " + jid());
        }

        private void route(El e) {
            String type = String.valueOf(e.attr("type")), to = local(e.attr("to")), body = e.kidText("body");
            JsonObject b = body == null ? null : Web.parse(body);
            String clientid = String.valueOf(str(b, "clientid"));
            if ("chat".equals(type) && body != null) {
                JsonObject row = s.chat(user, to, b, body);
                if (row.remove("fresh") != null && !send(to, message("m" + str(row, "id"), "chat", jid(), to + "@" + SERVICE, null, body))
                        && s.xmppLogin(to, null)) {
                    s.keep(s.offChat, to, row);
                }
                ack("chat", clientid, str(row, "id"));
            } else if ("groupchat".equals(type) && "openfire".equals(to) && b != null) {
                StandIns.Group g;
                String[] subject = String.valueOf(str(b, "subject")).split("/");
                synchronized (s) {
                    g = s.groups.get(subject[0]);
                    if (g == null || !g.members.contains(user)) return;
                }
                JsonObject row = s.groupChat(g, user, b);
                if (row.remove("fresh") != null) {
                    for (String m : g.members) {
                        if (!m.equals(user) && !send(m, message("g" + str(row, "id"), "groupchat", jid(), m + "@" + SERVICE, null, body))) {
                            s.keep(s.offGroup, m, row);
                        }
                    }
                }
                ack("groupchat", clientid, str(row, "id"));
            } else if (!"groupchat".equals(type) && !"error".equals(type) && !to.equals(SERVICE)) {
                e.attrs.put("from", jid()); // headline receipts and other messages go on to the addressee
                send(to, e.xml());
            }
        }

        private void ack(String type, String clientid, String msgid) {
            write(message("r" + s.ids.incrementAndGet(), type, SERVICE, jid(), "response",
                    o("clientid", clientid, "msgid", msgid).toString()));
        }
    }
}
