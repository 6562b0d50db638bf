/*
 * Holds the shared settings and integer codes used by both the Java and native sides. The server
 * endpoint, forwarding switch and timeout are passed to native init. The network-type codes gate
 * onApnChanged. The event ids are the values callbackOnEvent routes. The file progress codes
 * become Message.what values. Call-type and packet-size values round out the set.
 */
package com.vc.core;

public class VcConstants {
	
	public static final boolean isColorLog = false;
	
	public static final boolean IS_FORWARD = false;
	/**
	 * Not final, so it can be changed at runtime. initNet reads it only when it runs native init,
	 * so a change after that reaches the native side only after uinit and another initNet.
	 */
	public static String SERVER_IP = "ws2.chatserver.example";
	public static final int SERVER_PORT = 10000;
	
	/**
	 * onApnChanged forwards only 1 and 2. NET_NONE and any other value return 0 before reaching
	 * native code.
	 */
	public static final int NET_NONE = 0;
	public static final int NET_WIFI = 1;
	public static final int NET_MOBILE = 2;
	
	
	//通信类型
	public static final int TYPE_ERROR = -1;
	//连接到P2P失败
	public static final int TYPE_CONNECT_P2P_FAILED = -2;
	//超时没响应
	public static final int TYPE_REQUEST_TIMEOUT = -3;
	//摄像头错误
	public static final int TYPE_CAMERA_ERRO = -4;
	//连接服务器失败
	public static final int TYPE_CONNECT_SERVER_FAILED = -5;
	
	/**
	 * callbackOnEvent only logs this id and does not pass it to listeners.
	 */
	public static final int TYPE_CONNECT_TCP_FAILED = -6;
	
	
	//------------------------------------
	public static final int TYPE_REQUEST_VIDEO_BY_FRIEND = 1;
	public static final int TYPE_REQUEST_AUDIO_BY_FRIEND = 2;
	public static final int TYPE_REQUEST_FILE_BY_FRIEND = 3;
	public static final int TYPE_CANCEL_REQUEST_VIDEO_BY_FRIEND = 4;
	public static final int TYPE_CANCEL_REQUEST_AUDIO_BY_FRIEND = 5;
	public static final int TYPE_CANCEL_REQUEST_FILE_BY_FRIEND = 6;
	//接受请求
	public static final int TYPE_ACCEPT_VIDEO_BY_FRIEND = 7;
	public static final int TYPE_ACCEPT_AUDIO_BY_FRIEND = 8;
	public static final int TYPE_ACCEPT_FILE_BY_FRIEND = 9;
	//拒绝请求
	public static final int TYPE_REJECT_VIDEO_BY_FRIEND = 10;
	public static final int TYPE_REJECT_AUDIO_BY_FRIEND = 11;
	public static final int TYPE_REJECT_FILE_BY_FRIEND = 12;
	// 暂停视频
	public static final int TYPE_PAUSE_VIDEO_BY_FRIEND = 13;
	// 重连视频
	public static final int TYPE_RESUME_VIDEO_BY_FRIEND = 14;
	// 关闭视频
	public static final int TYPE_CLOSED_VIDEO_BY_FRIEND = 15;
	// 连接到P2P成功
	public static final int TYPE_CONNECT_P2P_SUCC = 20;
	// 关闭音频
	public static final int TYPE_CLOSED_AUDIO_BY_FRIEND = 18;
	// 不支持该SDK
	public static final int TYPE_SDK_NOT_SUPPORT_BY_FRIEND = 19;
	//发送文件中
	public static final int TYPE_FILE_SEND_ING = 100;
	//接受文件中
	public static final int TYPE_FILE_RECV_ING = 102;
	//终止发送文件
	public static final int TYPE_CLOSED_FILE_BY_FRIEND = 21;
	//MAD发送消息
	public static final int TYPE_MSG_FRIEND=22;
	
	/**
	 * Together with TYPE_REPORT_FAIL, this is routed to the login listener instead of the request
	 * listeners.
	 */
	public static final int TYPE_REPORT_SUCC=23;
	
	public static final int TYPE_REPORT_FAIL=-9;
	
	/**
	 * Like -6, this is logged by callbackOnEvent and never dispatched to listeners.
	 */
	public static final int TYPE_TCP_CONN_SUCC=24;
	
	/**
	 * These switch notifications fall into the generic branch of callbackOnEvent, so every
	 * registered listener receives them.
	 */
	public static final int TYPE_SWITCH_AUDIO_FRIEND=29;
	public static final int TYPE_SWITCH_VIDIO_FRIEND=30;
	
	//指令
	public static final int VIDEO=2;
	public static final int AUDIO=1;
	public static final int FILE=3;
	
	//包长度
	public static final int FILE_PACKET_LEN=1024;
	
	/**
	 * Passed as the delay argument of native init.
	 */
	public static final int CHAT_TIMEOUT = 10;
}
