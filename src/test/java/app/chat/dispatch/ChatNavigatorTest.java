/*
 * Runs a real login against a local ImRelay: the app's CommandClient logs in as u1 and a separate
 * ImClient logs in as u2. A text sent with ChatNavigator must reach u2 with the expected sender,
 * type and body, and then the cached outgoing message must turn to beReceived. tearDown logs out
 * the shared client and stops the relay after each test.
 */
package app.chat.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.config.FileLimits;
import app.im.CommandClient;
import backend.im.ImRelay;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.app.YourApplication;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.chat.im.dto.MsgBodyRoot;

import net.x52im.mobileimsdk.client.ImClient;
import net.x52im.mobileimsdk.client.MessageListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = YourApplication.class)
public class ChatNavigatorTest {

    private ImRelay relay;

    @After
    public void tearDown() {
        CommandClient.getClient().logout();
        relay.stop();
    }

    /**
     * Polls up to 100 times with 50 ms sleeps, about 5 s in all, and idles the main looper each
     * round so that callbacks posted there run. It fails if the condition still does not hold at
     * the end.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void friendTextGoesToTheFriendAndTurnsReceivedOnTheServersAck() throws Exception {
        // Port 0 lets the system pick a free port; the socket is closed again before the relay
        // binds to that port.
        try (ServerSocket free = new ServerSocket(0)) {
            FileLimits.imPort = free.getLocalPort();
        }
        // the app built its IM client for the configured port at start: let it be built again for this one
        java.lang.reflect.Field client = CommandClient.class.getDeclaredField("client");
        client.setAccessible(true);
        // Clearing the static field makes the next getClient build a client for the new port.
        client.set(null, null);
        // Tokens of the form t-<uid> authenticate as that uid, so t-u1 gives u1; any other token
        // maps to null.
        relay = new ImRelay(FileLimits.imPort, token -> token.startsWith("t-") ? token.substring(2) : null);
        relay.start();

        Context ctx = MyApplication.getInstance();
        UserEntity me = new UserEntity();
        me.setUser_uid("u1");
        MyApplication.getInstance().getAppComponent().setLocalUserInfo(me);
        CommandClient.getClient().login("u1", "t-u1");

        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        ImClient friend = new ImClient("127.0.0.1", FileLimits.imPort);
        friend.setMessageListener(new MessageListener() {
            public void onReceiveMessage(String fp, String fromUid, String dataContent, int typeu) { received.add(fromUid + " " + typeu + " " + dataContent); }
            public void onError(int errorCode, String errorMsg) { }
        });
        friend.login("u2", "t-u2");
        waitFor(() -> CommandClient.getClient().isLoggedIn() && friend.isLoggedIn());

        ChatNavigator.sendTextMessage(ctx, 0, "u2", null, "hello", null, null, null);

        String got = received.poll(5, TimeUnit.SECONDS);
        // A limit of 3 keeps any spaces inside the data content in the third part.
        String[] parts = got.split(" ", 3);
        assertEquals("u1", parts[0]);
        assertEquals("3", parts[1]);
        MsgBodyRoot body = MsgBodyRoot.parseFromSender(parts[2]);
        assertEquals("hello", body.getM());
        assertEquals("u2", body.getT());

        Message sent = (Message) ChatMessageBuilder.getMessageCache(ctx, 0).getObservable(ctx, "u2").get(0);
        // Polls the same Message object the cache holds until the server's ack changes its status.
        waitFor(() -> sent.getSendStatus() == Message.SendStatus.beReceived);
        friend.logout();
    }
}
