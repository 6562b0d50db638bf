/*
 * Contract for driving peer-to-peer sessions: network setup, user login and logout, per-request
 * actions toward a friend, file and message sending, switching between audio and video chat, and
 * camera setup. The action methods identify each transfer by the pair of friend id and request id,
 * which ties a request to its later receive, cancel, close, pause and resume calls. Every member
 * returns an int except the camera setter.
 */
package com.vc.sdk.iface;

public abstract interface IP2PController
{
	public abstract int setNetIPAndPort(int netType, int port);
	
	public abstract int onApnChanged(int netType);
	
	public abstract int userLogin(long userId, String userName);
	
	public abstract int userLogOut(long userId);
	
	public abstract int requestAction(long friendId, long requestId, int action, int fileType);
	
	public abstract int receiveAction(long friendId, long requestId, int action, int destType, int receiveType);
	
	public abstract int cancelAction(long friendId, long requestId, int action);
	
	public abstract int closeAction(long friendId, long requestId, int action);
	
	public abstract int pauseAction(long friendId, long requestId, int action);
	
	public abstract int resumeAction(long friendId, long requestId, int action);
	
	public abstract int sendFileToFriend(long friendId, long requestId, int fileSize, String fileName, byte[] fileType);
	
	public abstract int sendMsg(long friendId, long requestId, String msg);
	
	public abstract int switchAudioChat(long friendId);
	
	public abstract int switchVideoChat(long friendId);
	
	/**
	 * Only member with no int result.
	 */
	public abstract void setCameraAngle(int frontCamera, int cameraAngle);
}
