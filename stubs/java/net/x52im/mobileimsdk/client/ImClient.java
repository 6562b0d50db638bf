// Stand-in for the IM SDK's client core (connect, login, send with QoS, listeners). Talks to backend.im.ImRelay
// over loopback TCP; the frames are net.x52im.mobileimsdk.server.protocal.Protocal (one JSON line each).
package net.x52im.mobileimsdk.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.x52im.mobileimsdk.server.protocal.Protocal;
import net.x52im.mobileimsdk.server.protocal.s.PKickoutInfo;

public class ImClient {
    public static final int CODE_OK = 0;
    public static final int CODE_BAD_TOKEN = 1025;
    public static final int CODE_NOT_LOGGED_IN = 1;
    public static final int CODE_CONNECT_FAILED = 2;
    public static final int CODE_LINK_CLOSED = 3;
    public static final int CODE_BAD_FRAME = 4;

    /** QoS and reconnect settings (plain statics that tests may change). */
    public static long resendAfterMillis = 3000;
    public static int maxResends = 2;
    public static long reconnectDelayMillis = 3000;

    private static class Pending {
        final Protocal frame;
        long sentAt = System.currentTimeMillis();
        int resends;

        Pending(Protocal frame) { this.frame = frame; }
    }

    private final String host;
    private final int port;
    private volatile ConnectionListener connectionListener;
    private volatile MessageListener messageListener;
    private volatile QoSListener qosListener;
    private volatile Executor callbackExecutor = Runnable::run;

    private volatile String uid;
    private volatile String token;
    /** Raised by login(), dropped by logout, kickout or a refused login; the worker re-logs in while it is up. */
    private volatile boolean wanted;
    private volatile boolean loggedIn;
    private volatile int generation;
    private Socket socket;
    private Writer writer;
    private final Map<String, Pending> pending = new ConcurrentHashMap<>();
    /** Fingerprints of recent incoming QoS messages, so a resent one is reported once. */
    private final Set<String> seen = Collections.newSetFromMap(new LinkedHashMap<String, Boolean>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) { return size() > 1000; }
    });
    /** Writes frames and closes links in order, off the caller's thread, and runs the QoS check. */
    private final ScheduledExecutorService output = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "im-output");
        t.setDaemon(true);
        return t;
    });

    public ImClient(String host, int port) {
        this.host = host;
        this.port = port;
        output.scheduleWithFixedDelay(this::checkPending, 250, 250, TimeUnit.MILLISECONDS);
    }

    public void setConnectionListener(ConnectionListener l) { connectionListener = l; }

    public void setMessageListener(MessageListener l) { messageListener = l; }

    public void setQoSListener(QoSListener l) { qosListener = l; }

    /** Where listener calls run (e.g. the main thread's Handler::post); by default on the client's own threads. */
    public void setCallbackExecutor(Executor e) { callbackExecutor = e; }

    public boolean isLoggedIn() { return loggedIn; }

    /** Connects and logs in on a background thread; the result comes to ConnectionListener.onConnectResult. */
    public synchronized void login(String uid, String token) {
        closeLink();
        this.uid = uid;
        this.token = token;
        wanted = true;
        final int myGeneration = ++generation;
        Thread t = new Thread(() -> runLink(myGeneration), "im-link-" + uid);
        t.setDaemon(true);
        t.start();
    }

    public synchronized void logout() {
        if (loggedIn)
            write(new Protocal(Protocal.TYPE_LOGOUT, null, uid, "0", null, 0, false));
        generation++;
        closeLink();
    }

    /**
     * Sends dataContent to toUid ("0" = the server); the frame is written on the client's output thread. With qos
     * the message waits for the server's ack by fingerPrint (a null one gets a new one), is resent a few times,
     * and ends in QoSListener.onMessage (acked) or onMessages (lost).
     * @return CODE_OK, or CODE_NOT_LOGGED_IN
     */
    public int send(String dataContent, String toUid, boolean qos, String fingerPrint, int typeu) {
        if (!loggedIn)
            return CODE_NOT_LOGGED_IN;
        if (fingerPrint == null)
            fingerPrint = Protocal.genFingerPrint();
        Protocal frame = new Protocal(Protocal.TYPE_DATA, fingerPrint, uid, toUid, dataContent, typeu, qos);
        if (qos)
            pending.put(fingerPrint, new Pending(frame));
        return write(frame) ? CODE_OK : CODE_NOT_LOGGED_IN;
    }

    private synchronized void closeLink() {
        wanted = false;
        loggedIn = false;
        final Socket s = socket;
        if (s != null)
            output.execute(() -> close(s));
        socket = null;
        writer = null;
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    /** Queues the frame for the current link; false when there is none. */
    private synchronized boolean write(Protocal frame) {
        final Writer w = writer;
        if (w == null)
            return false;
        final String line = frame.toJson() + "\n";
        output.execute(() -> {
            try {
                w.write(line);
                w.flush();
            } catch (IOException ignored) {
                // the reading side sees the link close
            }
        });
        return true;
    }

    private void runLink(int myGeneration) {
        boolean reportFailure = true;
        while (wanted && myGeneration == generation) {
            Socket s = new Socket();
            boolean wasLoggedIn = false;
            try {
                s.connect(new InetSocketAddress(host, port), 5000);
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                synchronized (this) {
                    if (myGeneration != generation)
                        break;
                    socket = s;
                    writer = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
                }
                write(new Protocal(Protocal.TYPE_LOGIN, null, uid, "0", token, 0, false));
                String line;
                while ((line = in.readLine()) != null) {
                    handle(line);
                    wasLoggedIn |= loggedIn;
                }
            } catch (IOException ignored) {
            } finally {
                close(s);
            }
            synchronized (this) {
                if (myGeneration != generation)
                    break;
                loggedIn = false;
                writer = null;
                socket = null;
            }
            if (wasLoggedIn && wanted) {
                reportFailure = false;
                fire(connectionListener, l -> l.onDisconnected(CODE_LINK_CLOSED));
            } else if (!wasLoggedIn && wanted && reportFailure) {
                reportFailure = false;
                fire(connectionListener, l -> l.onConnectResult(CODE_CONNECT_FAILED));
            }
            try {
                Thread.sleep(reconnectDelayMillis);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void handle(String line) {
        final Protocal p;
        try {
            p = Protocal.fromJson(line);
        } catch (RuntimeException e) {
            fire(messageListener, l -> l.onError(CODE_BAD_FRAME, line));
            return;
        }
        switch (p.getType()) {
            case Protocal.TYPE_LOGIN_RESULT: {
                final int code = Integer.parseInt(p.getDataContent());
                if (code == CODE_OK) {
                    loggedIn = true;
                    for (Pending m : pending.values())
                        write(m.frame);
                } else {
                    wanted = false;
                }
                fire(connectionListener, l -> l.onConnectResult(code));
                break;
            }
            case Protocal.TYPE_DATA: {
                if (p.isQoS()) {
                    write(new Protocal(Protocal.TYPE_ACK, p.getFp(), uid, p.getFrom(), null, 0, false));
                    synchronized (seen) {
                        if (!seen.add(p.getFp()))
                            break;
                    }
                }
                fire(messageListener, l -> l.onReceiveMessage(p.getFp(), p.getFrom(), p.getDataContent(), p.getTypeu()));
                break;
            }
            case Protocal.TYPE_ACK:
                if (pending.remove(p.getFp()) != null)
                    fire(qosListener, l -> l.onMessage(p.getFp()));
                break;
            case Protocal.TYPE_KICKOUT: {
                wanted = false;
                loggedIn = false;
                final PKickoutInfo info = Protocal.fromJson(p.getDataContent(), PKickoutInfo.class);
                fire(connectionListener, l -> l.onKickout(info));
                break;
            }
            default:
                break;
        }
    }

    private void checkPending() {
        long now = System.currentTimeMillis();
        final ArrayList<Protocal> lost = new ArrayList<>();
        for (Iterator<Pending> it = pending.values().iterator(); it.hasNext(); ) {
            Pending m = it.next();
            if (now - m.sentAt < resendAfterMillis)
                continue;
            if (m.resends >= maxResends) {
                it.remove();
                lost.add(m.frame);
            } else {
                m.resends++;
                m.sentAt = now;
                if (loggedIn)
                    write(m.frame);
            }
        }
        if (!lost.isEmpty())
            fire(qosListener, l -> l.onMessages(lost));
    }

    /** Runs a listener call on the callback executor if that listener is set. */
    private <L> void fire(L listener, Consumer<L> call) {
        if (listener != null)
            callbackExecutor.execute(() -> call.accept(listener));
    }
}
