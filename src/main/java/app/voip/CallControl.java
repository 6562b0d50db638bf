/*
 * Contract for starting and ending a voice call, reporting whether one is active and exposing its
 * option layout.
 */
package app.voip;

import android.view.ViewGroup;

public interface CallControl {
    void startCall(boolean receive, String sipid, int chatType);
    void endCall(boolean willDisconnect);
    ViewGroup getOptionLayout();
    boolean isInCall();
}
