/*
 * Exposes a native peer-to-peer call library through IP2PController and relays what the native
 * side reports back to the app. The library is loaded once, on the first getInstance. Public
 * action methods log their arguments and forward them to matching native methods. Native code
 * calls three private methods: callbackOnEvent sends login results to the single login listener
 * and every other non-TCP event to each registered listener, while onRecvFile and onSendFile turn
 * file progress into Messages for the file Handler. Call initNet before registering listeners,
 * because initNet creates the listener list.
 */
package com.vc.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.vc.sdk.iface.ILoginEventListener;
import com.vc.sdk.iface.IP2PController;
import com.vc.sdk.iface.IReceiveEventListener;
import com.vc.sdk.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频通信
 */
public class P2PController implements IP2PController {

	private static String TAG = "P2PController";
	/**
	 * Keeps System.loadLibrary to a single call per process, even if mInstance were recreated.
	 */
	private static boolean soloaded = false;
	private static P2PController mInstance;
	/**
	 * Set only at the end of initNet and cleared by uinit. A later initNet therefore runs native
	 * init again and starts a fresh, empty listener list.
	 */
	public static boolean isInit;
	
	private ILoginEventListener loginEventListener = null;
	/**
	 * Stays null until initNet runs. Before then the registry methods throw NullPointerException
	 * and callbackOnEvent skips listener dispatch.
	 */
	private List<IReceiveEventListener> requestEventListenerList;
	
	/**
	 * Receives progress Messages from the native file callbacks. While it is null, progress is
	 * only logged as a warning.
	 */
	private Handler fileHandler;
	
	
	private P2PController() {}
	
	/**
	 * Lazily creates the singleton, loading the native library in the same step so native methods
	 * are bound before first use.
	 */
	public static P2PController getInstance() {
		if (mInstance == null) {
			mInstance = new P2PController();
			if (!soloaded)
			{
				System.loadLibrary("P2PController");
				soloaded = true;
			}
		}
		return mInstance;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	/**
	 * Runs native init with the VcConstants settings, then tries to tell the native side the local
	 * IPv4 address with port 0. getLocal32Ip comes first. If it returns -1, the textual address is
	 * validated and converted instead. If both fail, only a warning is logged and isInit is still
	 * set.
	 */
	public void initNet(Context context) {
		if(!isInit) {
			Log.i(TAG, "p2pController.init begin...");
			requestEventListenerList = new ArrayList<IReceiveEventListener>();
			init(VcConstants.SERVER_IP, VcConstants.SERVER_PORT, VcConstants.IS_FORWARD, VcConstants.CHAT_TIMEOUT);
			int ip = NetworkUtil.getLocal32Ip(context);
			if(ip != -1) {
				setNetIPAndPort(ip, 0);
			}else {
				String ipStr = NetworkUtil.getLocalIPAddress();
				if(NetworkUtil.isIp(ipStr)) {
					ip = NetworkUtil.ipToInt(ipStr);
					if(ip != -1) {
						setNetIPAndPort(ip, 0);
					}else {
						Log.w(TAG, "get local ip fail...");
					}
				}else {
					Log.w(TAG, "get local ip fail...");
				}
			}
			
			isInit = true;
			Log.i(TAG, "p2pController.init end...");
		}
	}
	
	/**
	 * Clears the flag before native uninit, so a later initNet redoes the full setup.
	 */
	public void uinit() {
		isInit = false;
		uninit();
	}
	
	/**
	 * 供jni调用
	 */
	private void callbackOnEvent(int recvEvent, long sender, byte[] data) {
		Log.i(TAG, "callbackOnEvent|begin|" + "eventId=" + recvEvent + ",fromAccount=" + sender + ",detail="
				+ (data != null ? data.length : "empty"));
		
		if(recvEvent == VcConstants.TYPE_REPORT_SUCC){
			if(loginEventListener != null){
				loginEventListener.onLoginSucc(sender, data);
			}
		}else if (recvEvent == VcConstants.TYPE_REPORT_FAIL) {
			if(loginEventListener != null) {
				loginEventListener.onLoginFail(sender, data);
			}
		}else if (recvEvent == VcConstants.TYPE_CONNECT_TCP_FAILED) {
			Log.i(TAG, "tcp connect fail");
		}else if(recvEvent == VcConstants.TYPE_TCP_CONN_SUCC) {
			Log.i(TAG, "tcp connect succ");
		}else if (requestEventListenerList != null) {
			Log.d(TAG, "callbackOnEvent|reqEventListenerList.size=" + requestEventListenerList.size());
			for(IReceiveEventListener eventLisener: requestEventListenerList) {
				if (eventLisener != null) {
					eventLisener.onReceiveEvent(recvEvent, sender, data);
				}
			}
		}
		Log.i(TAG, "callbackOnEvent|end");
	}
	
	/**
	 * 供jni调用
	 */
	private void onRecvFile(long sender, int type, byte[] file_name_data, int file_packet_data, byte[] packet_data, int cont_packet_data,int cure_packet_data){
		try {
			if(fileHandler != null){
				Message msg = new Message();
				msg.what = VcConstants.TYPE_FILE_RECV_ING;
				Bundle data1 = new Bundle();
				data1.putLong("fromAccount", sender);
				data1.putInt("type", type);
				data1.putInt("len", file_packet_data);
				data1.putByteArray("fileNameByte", file_name_data);
				data1.putByteArray("packet_data", packet_data);
				data1.putInt("curr_packet", cure_packet_data);
				data1.putInt("count_packet", cont_packet_data);
				msg.setData(data1);
				
				fileHandler.sendMessage(msg);
			}else{
				Log.w(TAG, "onSendFile|handlers is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 供jni调用
	 */
	private void onSendFile(long sender, int type, byte[] file_name_data, int cont_packet_data, int cure_packet_data){
		try {
			if(fileHandler != null){
				Message msg = new Message();
				msg.what = VcConstants.TYPE_FILE_SEND_ING;
				Bundle data = new Bundle();
				data.putInt("count_packet", cont_packet_data);
				data.putInt("curr_packet", cure_packet_data);
				msg.setData(data);
				
				fileHandler.sendMessage(msg);
			}else{
				Log.w(TAG, "onSendFile|handlers is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setLoginEventListener(ILoginEventListener loginEventListener) {
		this.loginEventListener = loginEventListener;
	}
	
	public void setFileHandler(Handler handle){
		this.fileHandler = handle;
	}
	
	/**
	 * 注册信令请求监听器
	 */
	public void registryRequestEventListener(IReceiveEventListener eventListener) {
		if (eventListener != null && !requestEventListenerList.contains(eventListener)) {
			requestEventListenerList.add(eventListener);
		}
	}
	
	/**
	 * 注销信令请求监听器
	 */
	public void unRegistryRequestEventListener(IReceiveEventListener eventListener) {
		// Removes the listener only if it is present. Null or unknown listeners are a no-op.
		if (eventListener != null && requestEventListenerList.contains(eventListener)) {
			requestEventListenerList.remove(eventListener);
		}
	}
	
	@Override
	public int cancelAction(long myAccount, long friendAccount, int type) {
		Log.i(TAG, "cancelAction|myAccount=" + myAccount +",toAccount=" +friendAccount+",type=" + type);
		return cancelRequest(myAccount, friendAccount, type);
	}

	@Override
	public int closeAction(long myAccount, long friendAccount, int type) {
		Log.i(TAG, "closeAction|myAccount=" + myAccount +",toAccount=" +friendAccount+",type=" + type);
		return close(myAccount, friendAccount, type);
	}

	@Override
	public int onApnChanged(int apn) {
		Log.i(TAG, "onApnChanged|net=" + apn);
		// Only NET_WIFI (1) and NET_MOBILE (2) reach the native side. Any other value, NET_NONE
		// (0) included, returns 0 without a native call.
		if(apn != VcConstants.NET_WIFI && apn != VcConstants.NET_MOBILE) {
			return 0;
		}
		
		return apnChanged(apn);
	}

	@Override
	public int pauseAction(long myAccount, long friendAccount, int type) {
		Log.i(TAG, "pauseAction|myAccount=" + myAccount + ",toAccount=" + friendAccount + ",type=" + type);
		return pause(myAccount, friendAccount, type);
	}

	@Override
	public int receiveAction(long myAccount, long friendAccount, int apn, int type, int connectId) {
		Log.i(TAG, "receiveAction|myAccount=" + myAccount + ",toAccount=" + friendAccount + ",apn=" + apn + ",type=" + type + ",cmd=" + connectId);
		return receive(myAccount, friendAccount, apn, type, connectId);
	}

	@Override
	public int requestAction(long myAccount, long friendAccount, int apn, int type) {
		// The native request runs before the log line, so the log appears only after the call
		// returns.
		int ret = request(myAccount, friendAccount, apn, type);
		Log.i(TAG, "requestAction|myAccount=" + myAccount + ",toAccount=" + friendAccount + ",apn=" + apn + ",type=" + type);
		return ret;
	}

	@Override
	public int resumeAction(long myAccount, long friendAccount, int type) {
		Log.i(TAG, "resumeAction|myAccount=" + myAccount + ",toAccount=" + friendAccount + ",type=" + type);
		return resume(myAccount, friendAccount, type);
	}

	@Override
	public int sendFileToFriend(long myaccount, long otheraccount, int type, String file_name_rulas, byte[] file_name) {
		return sendFile(myaccount, otheraccount, type, file_name_rulas, file_name);
	}

	@Override
	public int sendMsg(long fromAccount, long toAccount, String msg) {
		Log.i(TAG, "sendMsg|fromAccount=" + fromAccount +",toAccount="+toAccount+",msg=" + msg);
		return sendText(fromAccount, toAccount, msg);
	}

	@Override
	public void setCameraAngle(int cameraId, int angle) {
		Log.i(TAG, "setCameraAngle|cameraId" + cameraId + ",angle=" + angle);
		setCameraAngleFix(cameraId, angle);
		
	}

	@Override
	public int setNetIPAndPort(int ip, int port) {
		Log.i(TAG, "setNetIPAndPort|ip=" + NetworkUtil.intToIp(ip) + ",port=" + port);
		// -1 is the failure marker produced by the IP helpers. It returns 0 without calling the
		// native side. The log above converts the int to dotted text before this check.
		if(ip == -1 || "".equals(ip)) {
			return 0;
		}
		return setIpAndPort(ip, port);
	}

	@Override
	public int switchAudioChat(long account) {
		Log.i(TAG, "switchAudioChat|toAccount" + account);
		return switchToAudio(account);
	}

	@Override
	public int switchVideoChat(long account) {
		Log.i(TAG, "switchVideoChat|toAccount" + account);
		return switchToVideo(account);
	}

	@Override
	public int userLogOut(long account) {
		Log.i(TAG, "userLogOut|account=" + account);
		return logout(account);
	}

	@Override
	public int userLogin(long account, String token) {
		
		// Returns the native result as is. Login success or failure is reported separately through
		// callbackOnEvent.
		int result = login(account, token);
		Log.i(TAG, "userLogin|account=" + account + ",result=" + result);
		return result;
	}
	

	/**
	 * 初始化P2P
	 *
	 * @param server_host
	 *            host地址
	 * @param server_port
	 *            端口
	 * @param is_forwared
	 *            是否开启转发
	 * @param delay
	 *            超时时间
	 */
	native int init(String server_host, int server_port, boolean is_forwared, int delay);

	native int request(long my_account, long other_account, int net_type, int call_type);

	native int uninit();
	
	native int p2pRequest(long my_account);
	
	native int pause(long my_account, long other_account, int call_type);

	native int receive(long my_account, long other_account, int net_type, int call_type, int call_cmd);

	native int resume(long my_account, long other_account, int type);

	native int setIpAndPort(int ip, int port);

	native int logout(long myAccount);

	native int login(long account, String token);

	native int apnChanged(int net_type);

	native int cancelRequest(long my_account, long other_account, int call_type);

	native int setCameraAngleFix(int mCamera, int angle);

	native int close(long my_account, long other_account, int call_type);

	native int switchToAudio(long other_account);

	native int switchToVideo(long other_account);

	native int sendText(long my_account, long other_account, String msg);
	
	native int sendFile(long my_account, long other_account, int type, String file_path_rules, byte[] file_date);

	/**
	 * Called by VcController.sendData. data_len is the full array length, and seq is the
	 * wall-clock time in milliseconds.
	 */
	native int sendVideoData(long my_account, byte[] video_data, int data_len, int image_width, int image_height, int angle,
			long date, boolean forced_i_frame, int video_format, int index, long seq);

	native byte[] AudioDataEncode(byte[] paramArrayOfByte);

	native byte[] AudioDataDecode(byte[] paramArrayOfByte);

	native byte[] DownAudioSample(byte[] paramArrayOfByte);
}
