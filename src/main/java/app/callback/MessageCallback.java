package app.callback;

import net.x52im.mobileimsdk.client.MessageListener;

/**
 * Incoming IM messages (from users, or from uid "0" for the server) and frames that could not be
 * read.
 */
public interface MessageCallback extends MessageListener {
    void onReceiveMessage(String fingerPrint, String fromUid, String dataContent, int typeu);

    void onError(int errorCode, String errorMsg);
}
