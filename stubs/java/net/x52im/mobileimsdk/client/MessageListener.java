// Stand-in for the IM SDK's incoming-message listener; shaped on the app's app.im.ImMessageReceiver.
package net.x52im.mobileimsdk.client;

public interface MessageListener {
    /** A message from another user, or from uid "0" (the server). Each fingerprint is reported once. */
    void onReceiveMessage(String fingerPrint, String fromUid, String dataContent, int typeu);

    /** A frame from the server could not be read. */
    void onError(int errorCode, String errorMsg);
}
