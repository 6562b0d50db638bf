package backend.im;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.x52im.mobileimsdk.client.ConnectionListener;
import net.x52im.mobileimsdk.client.ImClient;
import net.x52im.mobileimsdk.client.MessageListener;
import net.x52im.mobileimsdk.client.QoSListener;
import net.x52im.mobileimsdk.server.protocal.Protocal;
import net.x52im.mobileimsdk.server.protocal.s.PKickoutInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ImRelayTest {
    private ImRelay relay;
    private int port;
    private final BlockingQueue<String> toServer = new LinkedBlockingQueue<>();

    /** An ImClient whose listener calls land in one queue as text. */
    private static class Peer implements ConnectionListener, MessageListener, QoSListener {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        final ImClient client;

        Peer(int port) {
            client = new ImClient("127.0.0.1", port);
            client.setConnectionListener(this);
            client.setMessageListener(this);
            client.setQoSListener(this);
        }

        public void onConnectResult(int code) { events.add("connect " + code); }
        public void onDisconnected(int code) { events.add("closed"); }
        public void onKickout(PKickoutInfo info) { events.add("kickout " + info.getCode()); }
        public void onReceiveMessage(String fp, String fromUid, String dataContent, int typeu) { events.add("message " + fromUid + " " + typeu + " " + dataContent); }
        public void onError(int errorCode, String errorMsg) { events.add("error " + errorCode); }
        public void onMessage(String fingerPrint) { events.add("ack " + fingerPrint); }
        public void onMessages(java.util.ArrayList<Protocal> lost) { events.add("lost " + lost.size()); }

        String next() throws InterruptedException { return events.poll(5, TimeUnit.SECONDS); }
    }

    @Before
    public void setUp() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        relay = new ImRelay(port, token -> token.startsWith("t-") ? token.substring(2) : null);
        relay.setServerHandler(new ImRelay.ServerHandler() {
            public void onLogin(String uid) { }
            public void onLogout(String uid) { }
            public void onMessageToServer(String fromUid, int typeu, String dataContent) { toServer.add(fromUid + " " + typeu + " " + dataContent); }
        });
        relay.start();
    }

    @After
    public void tearDown() {
        relay.stop();
    }

    private Peer login(String uid) throws InterruptedException {
        Peer p = new Peer(port);
        p.client.login(uid, "t-" + uid);
        assertEquals("connect 0", p.next());
        return p;
    }

    @Test
    public void relaysBetweenUsersAndToServerWithAcks() throws Exception {
        Peer a = login("101"), b = login("102");
        String fp = Protocal.genFingerPrint();
        assertEquals(ImClient.CODE_OK, a.client.send("hello", "102", true, fp, 3));
        assertEquals("message 101 3 hello", b.next());
        assertEquals("ack " + fp, a.next());

        String fp2 = Protocal.genFingerPrint();
        a.client.send("{request}", "0", true, fp2, 5);
        assertEquals("101 5 {request}", toServer.poll(5, TimeUnit.SECONDS));
        assertEquals("ack " + fp2, a.next());
    }

    @Test
    public void secondLoginKicksTheFirst() throws Exception {
        Peer first = login("101");
        Peer second = login("101");
        assertEquals("kickout 1", first.next());
        assertEquals(ImClient.CODE_NOT_LOGGED_IN, first.client.send("x", "102", true, null, 3));
        assertEquals(true, second.client.isLoggedIn());
    }

    @Test
    public void keptMessagesAreDeliveredAtLogin() throws Exception {
        Peer a = login("101");
        a.client.send("while away", "102", true, "fp-1", 3);
        assertEquals("ack fp-1", a.next());
        assertEquals(false, relay.push("102", 10, "{friend}"));

        Peer b = login("102");
        assertEquals("message 101 3 while away", b.next());
        assertEquals("message 0 10 {friend}", b.next());
    }

    @Test
    public void badTokenIsRefused() throws Exception {
        Peer p = new Peer(port);
        p.client.login("101", "t-102");
        assertEquals("connect " + ImClient.CODE_BAD_TOKEN, p.next());
        assertEquals(false, relay.isOnline("101"));
    }
}
