// Stand-in for the IM SDK's QoS listener; shaped on the app's app.callback.MessageCallback2.
package net.x52im.mobileimsdk.client;

import java.util.ArrayList;

import net.x52im.mobileimsdk.server.protocal.Protocal;

public interface QoSListener {
    /** The server acknowledged the QoS message with this fingerprint. */
    void onMessage(String fingerPrint);

    /** These QoS messages got no acknowledgement after all resends and are given up. */
    void onMessages(ArrayList<Protocal> lostMessages);
}
