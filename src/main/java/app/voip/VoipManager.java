/*
 * Process-wide singleton around the P2P SDK. Building it initialises the network layer with the
 * static context and registers the app's IM receiver for P2P request events. It also creates a
 * LoginEventHandler, which makes itself the SDK's login listener. Static helpers start
 * VideoActivityNew as the caller or the receiver. release undoes this setup and clears the
 * instance, so the next getInstance starts over.
 */
package app.voip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.im.CommandClient;

import com.selsatec.chat.MyApplication;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selsatec.chat.logic.chat_friend.vv.VideoActivityNew;
import com.vc.core.P2PController;
import com.vc.core.VcController;
import com.vc.sdk.AccountManager;
import com.vc.sdk.iface.ILoginEventListener;
import com.vc.sdk.util.DeviceUtil;
import com.vc.sdk.util.NetworkUtil;

public class VoipManager {
	private static final String TAG = "[V$V$P2P]" + VoipManager.class.getSimpleName();

	/**
	 * Replaced on every getInstance call, so init, login and release use the most recently passed
	 * context.
	 */
	private static Context context = null;
	
	private static VoipManager instance = null;
	
	private LoginEventHandler loginHandler = null;

	private VoipManager() {
		super();
		// getInstance sets context before it constructs the object, so init runs with a non-null
		// context.
		this.init();
	}
	
	/**
	 * Unlike startVideoCall, this adds no FLAG_ACTIVITY_NEW_TASK, so the caller must be an
	 * Activity.
	 */
	public static void launchReceive(Activity fromActivity, int chatType, long toAccount, String sipid) {
        Intent intent = new Intent(fromActivity, VideoActivityNew.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("toAccount", toAccount);
        intent.putExtra("name", sipid);
        intent.putExtra("receive", true);
        intent.putExtra("type", chatType);
        fromActivity.startActivity(intent);
    }

	/**
	 * 同意对方的视频通话请求：先用IM指令19（内容为我的uid）通知对方，再以接收方打开通话界面。
	 */
	public static void acceptCall(Context context, int chatType, long toAccount, String sipid) {
		UserEntity me = MyApplication.from(context).getAppComponent().getLocalUserInfo();
		// Sends command 19 carrying my uid, or null when there is no local user. The context is
		// then cast to Activity, so any other context throws ClassCastException.
		CommandClient.sendCommand(String.valueOf(toAccount), me != null ? me.getUser_uid() : null, true, null, 19);
		launchReceive((Activity) context, chatType, toAccount, sipid);
	}

	public static VoipManager getInstance(Context ctx){
		// The context is replaced even when the instance already exists.
		context = ctx;
		if(instance == null){
			instance = new VoipManager();
		}
		return instance;
	}
	
	public static void startVideoCall(Activity fromActivity, int chatType, long toAccount, String sipid) {
		int VV1SupportInfo = DeviceUtil.getDeviceVideoSupport();
        // Only a support value of 0 goes on to the network check and the call screen; any other
        // value only logs a warning.
        if(VV1SupportInfo == 0){
        	//网络判断
        	boolean netSupport = NetworkUtil.isNetSupport(fromActivity);
        	if(netSupport){
        		Intent intent = new Intent(fromActivity, VideoActivityNew.class);
        		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		intent.putExtra("toAccount", toAccount);
        		intent.putExtra("name", sipid);
        		intent.putExtra("receive", false);
        		intent.putExtra("type", chatType);
        		fromActivity.startActivity(intent);
 
        	}else{
        		android.util.Log.w(TAG,"[V$V]网络错误");
        	}
        }else{
        	if(VV1SupportInfo == 2){
        		android.util.Log.w(TAG,"[V$V]SDK版本不支持");
        	}else{
        		if(VV1SupportInfo == 1){
        			android.util.Log.w(TAG,"[V$V]您的设备不支持视频通话");
        		}else{
        			android.util.Log.w(TAG,"[V$V]您的手机不支持视频通话");
        		}
        	}
        }
	}
	
	public P2PController getP2P(){
		return P2PController.getInstance();
	}
	
	public VcController getVcController() {
		return VcController.getInstance();
	}
	
	/**
	 * 初始化
	 */
	public void init(){
		P2PController.getInstance().initNet(context);
		
		P2PController.getInstance().registryRequestEventListener(MyApplication.from(context).getAppComponent().getImMessageReceiver());
		
		// Created once per instance; its constructor makes it the SDK's login listener. CallStatus
		// later replaces that listener during a call and then clears it.
		if (loginHandler == null) {
			loginHandler = new LoginEventHandler();
		}
	}
	
	public void release(){
		// Any exception is only logged, and if it comes before the last step, instance stays set,
		// so getInstance keeps returning this object.
		try {
			P2PController.getInstance().unRegistryRequestEventListener(MyApplication.from(context).getAppComponent().getImMessageReceiver());
			loginHandler.logout();
			P2PController.getInstance().uinit();
			instance = null;
		} catch (Exception e) {
			android.util.Log.w(TAG,e);
		}
		
	}
	
	public void login(String account){
		// The boolean result is dropped; the real outcome arrives later in onLoginSucc or
		// onLoginFail.
		loginHandler.login(account);
	}
		
	private class LoginEventHandler implements ILoginEventListener{
		
		public LoginEventHandler(){
			P2PController.getInstance().setLoginEventListener(this);
		}
		
		public boolean login(String account){
			//网络判断
			if(NetworkUtil.isNetSupport(context)){
				if (account == null) {
					android.util.Log.w(TAG,"帐号输入不能为空, acount==null!");
					return false;
				}
				//登陆
				long loginAccount = 0;
				// A non-numeric account throws NumberFormatException, which this method does not
				// catch.
				loginAccount = Long.parseLong(account);
				int errorCode = P2PController.getInstance().userLogin(loginAccount, "key");
				if(errorCode != 0){
					android.util.Log.w(TAG,"登陆信息发送失败!");
					return false;
				}
			}else {
				android.util.Log.w(TAG,"网络不可用, 本次登陆失败!");
				return false;
			}
			// True only means the login request was sent; success is reported later through
			// onLoginSucc.
			return true;
		}
		
		public void logout(){
			//logout
			P2PController.getInstance().userLogOut(AccountManager.myAccount);
			// Reset to 0 after the logout call, which uses the old value.
			AccountManager.myAccount = 0;
		}
		
		@Override
		public void onLoginFail(long account, byte[] extendInfo) {
			android.util.Log.e(TAG, "【VV1】上报服务器失败!");
		}
		
		@Override
		public void onLoginSucc(long account, byte[] extendInfo) {
			android.util.Log.i(TAG, "【VV1】上报服务器成功.");
			// The id in the login callback becomes the global account used for calls.
			AccountManager.myAccount = account;
		}
	}
}
