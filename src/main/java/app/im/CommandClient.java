package app.im;

import android.os.Handler;
import android.os.Looper;

import app.config.FileLimits;

import com.selsatec.chat.MyApplication;

import net.x52im.mobileimsdk.client.ImClient;

/**
 * The app's one IM client (server address from FileLimits) and the single path every IM command
 * and chat message is sent by. Listener calls of the client run on the main thread; the QoS
 * results go to MessageQoSHandler.
 */
public class CommandClient {

    /**
     * Created lazily and only once. The synchronized getClient guards it.
     */
    private static ImClient client = null;

    public static synchronized ImClient getClient() {
        if (client == null) {
            // Host and port are read only when the client is first created. Later changes in
            // FileLimits do not reach this client.
            client = new ImClient(FileLimits.serverHost, FileLimits.imPort);
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            // Every listener callback is posted to the main looper, so UI can be touched from the
            // listeners directly.
            client.setCallbackExecutor(mainHandler::post);
            client.setQoSListener(new MessageQoSHandler(MyApplication.getInstance()));
        }
        return client;
    }

    /**
     * Sends dataContent to toUid ("0" = the server) as IM type typeu; with qos the server's
     * acknowledgement is awaited (a null fingerPrint gets a new one).
     *
     * @return 0 when the message went out, otherwise the IM client's error code
     */
    public static int sendCommand(String toUid, String dataContent, boolean qos, String fingerPrint, int typeu) {
        return getClient().send(dataContent, toUid, qos, fingerPrint, typeu);
    }
}
