package app.callback;

import net.x52im.mobileimsdk.client.ConnectionListener;
import net.x52im.mobileimsdk.server.protocal.s.PKickoutInfo;

/**
 * The IM link's base events: the result of a (re)login, the link closing, being kicked out.
 */
public interface SocketCallback extends ConnectionListener {
    void onConnectResult(int code);
    void onDisconnected(int code);
    void onKickout(PKickoutInfo kickoutInfo);
}
