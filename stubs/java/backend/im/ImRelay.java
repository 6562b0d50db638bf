// Stand-in for the IM server the app's IM SDK talks to: a loopback TCP relay for net.x52im.mobileimsdk.client.ImClient
// (frames: net.x52im.mobileimsdk.server.protocal.Protocal, one JSON line each). Logs users in by token, kicks a
// duplicate login (code 1), relays user-to-user messages, keeps messages for offline users until they ack them
// (unless the ServerHandler keeps them for the REST offline-message query),
// hands messages to uid "0" to the ServerHandler, and acks QoS messages by fingerprint.
package backend.im;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.x52im.mobileimsdk.server.protocal.Protocal;
import net.x52im.mobileimsdk.server.protocal.s.PKickoutInfo;

public class ImRelay {
    public interface ServerHandler {
        void onLogin(String uid);
        void onLogout(String uid);
        void onMessageToServer(String fromUid, int typeu, String dataContent);
        /** A user-to-user message whose receiver is offline; true if the server keeps it (else the relay does). */
        boolean onMessageForOffline(String fromUid, String toUid, String fingerPrint, int typeu, String dataContent);
    }

    /** Login refused: the token is unknown or belongs to another user. */
    public static final int CODE_BAD_TOKEN = 1025;

    private final int port;
    private final Function<String, String> uidForToken;
    private volatile ServerHandler serverHandler;
    private ServerSocket serverSocket;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Every open link, logged in or not (closed by stop()). */
    private final Set<Session> links = ConcurrentHashMap.newKeySet();
    /** Per user: frames sent (or kept) for them and not yet acked, by fingerprint, in sending order. */
    private final Map<String, Map<String, Protocal>> outboxes = new ConcurrentHashMap<>();
    /** "fromUid fingerprint" of recent QoS messages taken in, so a resent one is only acked again. */
    private final Set<String> taken = Collections.newSetFromMap(new LinkedHashMap<String, Boolean>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) { return size() > 10000; }
    });

    public ImRelay(int port, Function<String, String> uidForToken) {
        this.port = port;
        this.uidForToken = uidForToken;
    }

    /** Listens on 127.0.0.1:port. */
    public void start() throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    final Socket socket = serverSocket.accept();
                    Thread s = new Thread(() -> serve(new Session(socket)), "im-relay-session");
                    s.setDaemon(true);
                    s.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "im-relay-accept");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        try {
            if (serverSocket != null)
                serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Session s : links)
            s.close();
    }

    public void setServerHandler(ServerHandler h) { serverHandler = h; }

    /**
     * A message from uid "0" to a user.
     * @return true if the user is online and it went out now; false if it is kept for their next login
     */
    public boolean push(String toUid, int typeu, String dataContent) {
        return deliver(new Protocal(Protocal.TYPE_DATA, Protocal.genFingerPrint(), "0", toUid, dataContent, typeu, true));
    }

    public boolean isOnline(String uid) {
        return sessions.containsKey(uid);
    }

    private Map<String, Protocal> outbox(String uid) {
        return outboxes.computeIfAbsent(uid, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    /** Keeps the frame until its receiver acks it and sends it now if they are online. */
    private boolean deliver(Protocal frame) {
        outbox(frame.getTo()).put(frame.getFp(), frame);
        Session s = sessions.get(frame.getTo());
        return s != null && s.write(frame);
    }

    private void serve(Session session) {
        String uid = null;
        links.add(session);
        try {
            if (serverSocket.isClosed())
                return;
            BufferedReader in = new BufferedReader(new InputStreamReader(session.socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                Protocal p = Protocal.fromJson(line);
                if (uid == null) {
                    if (p.getType() != Protocal.TYPE_LOGIN)
                        break;
                    String owner = p.getDataContent() == null ? null : uidForToken.apply(p.getDataContent());
                    if (owner == null || !owner.equals(p.getFrom())) {
                        session.write(result(CODE_BAD_TOKEN));
                        break;
                    }
                    uid = owner;
                    session.write(result(0));
                    Session old = sessions.put(uid, session);
                    if (old != null) {
                        old.write(new Protocal(Protocal.TYPE_KICKOUT, null, "0", uid,
                                Protocal.toJson(new PKickoutInfo(PKickoutInfo.KICKOUT_FOR_DUPLICATE_LOGIN, "logged in elsewhere")), 0, false));
                        old.shutdownOutput();
                    }
                    Map<String, Protocal> box = outbox(uid);
                    ArrayList<Protocal> kept;
                    synchronized (box) {
                        kept = new ArrayList<>(box.values());
                    }
                    for (Protocal k : kept)
                        session.write(k);
                    ServerHandler h = serverHandler;
                    if (h != null)
                        h.onLogin(uid);
                } else if (sessions.get(uid) != session) {
                    break; // kicked out
                } else if (p.getType() == Protocal.TYPE_DATA) {
                    boolean fresh;
                    synchronized (taken) {
                        fresh = !p.isQoS() || taken.add(uid + " " + p.getFp());
                    }
                    if (fresh) {
                        if ("0".equals(p.getTo())) {
                            ServerHandler h = serverHandler;
                            if (h != null)
                                h.onMessageToServer(uid, p.getTypeu(), p.getDataContent());
                        } else if (p.getTo() != null) {
                            ServerHandler h = serverHandler;
                            if (sessions.containsKey(p.getTo()) || h == null || !h.onMessageForOffline(uid, p.getTo(), p.getFp(), p.getTypeu(), p.getDataContent()))
                                deliver(new Protocal(Protocal.TYPE_DATA, p.getFp(), uid, p.getTo(), p.getDataContent(), p.getTypeu(), true));
                        }
                    }
                    if (p.isQoS())
                        session.write(new Protocal(Protocal.TYPE_ACK, p.getFp(), "0", uid, null, 0, false));
                } else if (p.getType() == Protocal.TYPE_ACK) {
                    outbox(uid).remove(p.getFp());
                } else if (p.getType() == Protocal.TYPE_LOGOUT) {
                    break;
                }
            }
        } catch (IOException | RuntimeException e) {
            // link lost or unreadable frame: the session ends
        } finally {
            links.remove(session);
            session.close();
            if (uid != null && sessions.remove(uid, session)) {
                ServerHandler h = serverHandler;
                if (h != null)
                    h.onLogout(uid);
            }
        }
    }

    private static Protocal result(int code) {
        return new Protocal(Protocal.TYPE_LOGIN_RESULT, null, "0", null, String.valueOf(code), 0, false);
    }

    /** One client link. */
    private static class Session {
        final Socket socket;
        private Writer out;

        Session(Socket socket) {
            this.socket = socket;
        }

        synchronized boolean write(Protocal frame) {
            try {
                if (out == null)
                    out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                out.write(frame.toJson() + "\n");
                out.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        /** Ends the link after what was written (the client closes on its side). */
        synchronized void shutdownOutput() {
            try {
                socket.shutdownOutput();
            } catch (IOException ignored) {
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
