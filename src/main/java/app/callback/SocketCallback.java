package app.callback;

import net.x52im.mobileimsdk.server.protocal.s.PKickoutInfo;

/**
 * Callbacks for connection status changes, being kicked out, and error codes.
 */
public interface SocketCallback {
    void onStatus(int status);
    void onKicked(PKickoutInfo kickoutInfo);
    void onError(int errorCode);
}
