// Stand-in for the IM SDK's base (connection) event listener; shaped on the app's app.im.ConnectionEventHandler.
package net.x52im.mobileimsdk.client;

import net.x52im.mobileimsdk.server.protocal.s.PKickoutInfo;

public interface ConnectionListener {
    /** Result of a login or re-login: 0 ok, 1025 bad token, ImClient.CODE_CONNECT_FAILED when the server can't be reached. */
    void onConnectResult(int code);

    /** The link of a logged-in session closed (the client keeps re-logging in). */
    void onDisconnected(int code);

    /** The server closed this session (code 1 = same account logged in elsewhere); no re-login follows. */
    void onKickout(PKickoutInfo kickoutInfo);
}
