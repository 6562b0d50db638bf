package app.callback;

import java.util.ArrayList;

import net.x52im.mobileimsdk.client.QoSListener;
import net.x52im.mobileimsdk.server.protocal.Protocal;

/**
 * QoS of sent messages: the server's acknowledgement of one fingerprint, or the messages given up
 * after all resends.
 */
public interface MessageCallback2 extends QoSListener {
    void onMessage(String fingerPrint);

    /**
     * Delivers several lost messages in one call.
     */
    void onMessages(ArrayList<Protocal> lostMessages);
}
