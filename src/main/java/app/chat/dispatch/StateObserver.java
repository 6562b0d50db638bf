package app.chat.dispatch;

import app.common.BaseObserver;

import java.util.Observable;

public abstract class StateObserver extends BaseObserver {
	
	@Override
	public void onUpdate(Observable o, Object arg) {
		if (arg != null) {
			// arg must be a String array of at least three items: nickname, state flag, user uid.
			String[] stateMsg = (String[]) arg;
			// Only "1" and "0" trigger a callback; any other flag is ignored.
			if("1".equals(stateMsg[1])) {
				onStateOn(stateMsg[0], stateMsg[2]);
			} else if("0".equals(stateMsg[1])) {
				onStateOff(stateMsg[0], stateMsg[2]);
			}
		}
	}

	/**
	 *
	 * @param nickname 状态发生变化的用户昵称
	 * @param userUid 状态发生变化的用户ID
	 */
	protected abstract void onStateOff(String nickname, String userUid);

	/**
	 *
	 * @param nickname 状态发生变化的用户昵称
	 * @param userUid 状态发生变化的用户ID
	 */
	protected abstract void onStateOn(String nickname, String userUid);
}
