package account;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selsatec.chat.MyApplication;
import com.selvanor.chat.http.logic.dto.UserEntity;

import app.intent.SharedPrefs;

/**
 * The signed-in account as the rest of the app sees it: its uid, whether one is signed in,
 * dropping the saved auto-login, the network state and the avatar cache switch.
 */
public class AccountManager2 {
	private static final AccountManager2 INSTANCE = new AccountManager2();

	/** When false, avatars are loaded without Glide's caches. */
	private final boolean cacheControlEnabled = true;

	public static AccountManager2 getInstance() {
		return INSTANCE;
	}

	private UserEntity getLocalUser() {
		MyApplication app = MyApplication.getInstance();
		// Null when the application or its component does not exist yet, so callers must treat a
		// missing user as signed out.
		return app == null || app.getAppComponent() == null ? null : app.getAppComponent().getLocalUserInfo();
	}

	/** Uid of the signed-in user, or null when nobody is signed in. */
	public String getUserId() {
		UserEntity user = getLocalUser();
		return user == null ? null : user.getUser_uid();
	}

	public boolean isLoggedIn() {
		return getLocalUser() != null;
	}

	/** Turns off auto-login of the saved account, so the next start asks for the password. */
	public void clearLoginInfo() {
		SharedPrefs.setAutoLogin(MyApplication.getInstance(), false);
	}

	public boolean isNetAvailable() {
		// Returns false when the connectivity service or an active network is missing, and also
		// when that network is not connected yet.
		ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean isCacheControlEnabled() {
		return cacheControlEnabled;
	}
}
