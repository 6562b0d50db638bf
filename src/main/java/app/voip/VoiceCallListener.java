/*
 * Callbacks for call start, end, speaker toggle and finish events.
 */
package app.voip;

public interface VoiceCallListener {
    void onStart(String sipid, boolean willDisconnect);
    void onEnd(boolean b);
    void onSpeaker(boolean checked);
    void finish();
}
