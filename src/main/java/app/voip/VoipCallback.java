package app.voip;

/**
 * The running video call screen, as the IM commands of the peer reach it (AppComponents.getCurrentCall):
 * hints, the switch between voice only and video, and the end of the call.
 */
public interface VoipCallback {
	void showHint(String text, boolean showToastAndPlaySound);

	/** isNeedRequestSwitch: true when the switch came from the peer, so the UI switch only follows it. */
	void showVoiceOnlyUi(boolean isNeedRequestSwitch);

	/**
	 * isNeedRequestSwitch has the same meaning as in showVoiceOnlyUi.
	 */
	void showVideoUi(boolean isNeedRequestSwitch);

	void finish();
}
