package backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_friend.FriendChattingActivity;
import com.selsatec.chat.logic.main.LoginActivity;
import com.selsatec.chat.logic.main.MainActivity;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.chat.http.logic.dto.UserRegisterDTO;
import com.selvanor.framework.dto.DataFromServer;
import com.selvanor.framework.dto.LoginInfo2;

import net.x52im.mobileimsdk.client.ImClient;
import net.x52im.mobileimsdk.client.MessageListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import app.config.FileLimits;
import app.intent.ActivityIntents;

/** Starts the backend stand-in for a test class on free loopback ports and points the app's settings at it; user steps. */
public final class TestBackend
{
	public static BackendServer start() throws Exception
	{
		// Both ports are set before refreshUrls, which builds the app's URLs from them.
		FileLimits.httpPort = freePort();
		FileLimits.imPort = freePort();
		FileLimits.refreshUrls();
		// the app's IM client and REST controllers keep the ports they were built with, the DAOs the first test's
		// application (and so its user): let them be built again
		for (Class<?> holder : new Class<?>[]{app.im.CommandClient.class, com.selsatec.chat.network.http.HttpServiceManager.class,
				com.selsatec.mall.MallServiceManager.class, com.selsatec.chat.sqlite.AlarmsHistoryTable.class,
				app.database.SearchDatabase.class, app.database.GroupMessageDao.class})
			for (Field f : holder.getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive())
				{
					f.setAccessible(true);
					f.set(null, null);
				}
		BackendServer server = BackendServer.start(FileLimits.httpPort, FileLimits.imPort);
		// the app's SQLite rows outlive a test class: each server gives its users uids no earlier one gave
		Field nextUid = BackendServer.class.getDeclaredField("nextUid");
		nextUid.setAccessible(true);
		// The first start in a JVM numbers uids from 401000, the second from 402000: the ranges
		// are 1000 apart.
		nextUid.setInt(server, 400000 + 1000 * ++starts);
		return server;
	}

	private static int starts;

	/** Registers a user on the server; returns the new uid. */
	public static String register(String mail, String nickname, String password)
	{
		UserRegisterDTO dto = new UserRegisterDTO();
		dto.setUser_mail(mail);
		dto.setNickname(nickname);
		dto.setUser_sex("1");
		dto.setUser_psw(password);
		return (String) HttpRestHelper.submitRegister(dto).getReturnValue();
	}

	/** Registers a user on the server and logs in its IM client as a Peer (another device). */
	public static Peer registerPeer(String mail, String nickname, String password)
	{
		// The uid returned is not needed: Peer reads its user from the REST login reply.
		register(mail, nickname, password);
		return new Peer(mail, password);
	}

	/** Logs in through the login screen as a user does; returns the intent of the main screen it opens. */
	public static Intent loginApp(String mail, String password)
	{
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_form_uidEdit)).setText(mail);
		((EditText) login.findViewById(R.id.login_form_passwordEdit)).setText(password);
		login.findViewById(R.id.login_form_submigBtn).performClick();
		// The main screen starts only once the login reply is back, so this waits for it.
		return nextStartedActivity(login);
	}

	/** Logs in on the server's REST side only (HttpRestHelper then holds this user's token). */
	public static DataFromServer restLogin(String mail, String password)
	{
		LoginInfo2 login = new LoginInfo2();
		login.setLoginName(mail);
		login.setLoginPsw(password);
		return HttpRestHelper.submitLogin(login);
	}

	/** Grants the app every permission its manifest asks for, as a user who allowed them all. */
	public static void grantRequestedPermissions() throws PackageManager.NameNotFoundException
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
	}

	/** Waits for the next activity the given one starts; returns its intent. */
	public static Intent nextStartedActivity(Activity from)
	{
		Intent[] started = new Intent[1];
		// The one-element array lets the lambda hand out the intent it polled.
		// getNextStartedActivity consumes the intent, so the first non-null one is kept.
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Logs in through the login screen and opens the main screen once its friend list holds the friend. */
	public static MainActivity openMainScreenWithFriendListed(String mail, String password, String friendUid)
	{
		MainActivity home = Robolectric.buildActivity(MainActivity.class, loginApp(mail, password)).setup().get();
		// Returns only once the friend list loaded from the server holds the friend, so a test can
		// open that chat right away.
		waitFor(() -> MyApplication.getInstance().getAppComponent().getFriendsProvider().findFriend(friendUid) != null);
		return home;
	}

	/** Two friends (password secret1); the first one logs in to the app (main screen up), the second is the peer returned. */
	public static Peer loginAppWithFriend(String myMail, String friendMail) throws Exception
	{
		grantRequestedPermissions();
		Peer mine = registerPeer(myMail, "me", "secret1");
		Peer friend = registerPeer(friendMail, "friend", "secret1");
		befriend(mine, friend);
		// Logged out before the app logs in as the same user, so only the app's IM client is
		// online for it.
		mine.im.logout();
		// Drops the friend-request traffic from befriend, so nextMessage sees only what the app
		// sends.
		friend.received.clear();
		openMainScreenWithFriendListed(myMail, "secret1", friend.user.getUser_uid());
		return friend;
	}

	/** Opens the logged-in user's chat with a friend. */
	public static FriendChattingActivity openFriendChat(String friendUid)
	{
		return Robolectric.buildActivity(FriendChattingActivity.class,
				ActivityIntents.createFriendChattingIntent(RuntimeEnvironment.getApplication(), friendUid)).setup().get();
	}

	/** Builds the activity an intent starts, after checking the intent starts that class. */
	public static <T extends Activity> T openStartedActivity(Class<T> type, Intent intent)
	{
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps the button that opens an edit dialog, types the text into its field and saves. */
	public static void editInDialog(Activity screen, int button, int field, String text)
	{
		screen.findViewById(button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(field)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Opens a chat's "+" panel (letting its clock run a little) and taps the tool at that position. */
	public static void tapPlusPanelTool(Activity chat, int position)
	{
		chat.findViewById(R.id.chatting_list_view_plusBtn).performClick();
		// The looper's clock moves 100 ms so that posts delayed by the panel's opening run before
		// its grid is looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		((GridView) ((ViewGroup) chat.findViewById(R.id.chatting_list_view_bottomContentFL)).getChildAt(0)).performItemClick(null, position, position);
	}

	/** Idles the main looper until the condition holds (at most 10 s). */
	public static void waitFor(BooleanSupplier condition)
	{
		// 200 rounds with a 50 ms sleep come to about 10 s, plus the time the idles take. The
		// looper idles before each check, so main-thread posts from worker threads land first. The
		// sleep gives the server's and IM client's threads time to run.
		for (int i = 0; i < 200; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("condition not met in time");
	}

	/** A second user's IM client (another device): logs in on the server; what it receives goes to received. */
	public static class Peer
	{
		public final UserEntity user;
		/**
		 * Uses the imPort current when the Peer is built, so the Peer must come after
		 * TestBackend.start.
		 */
		public final ImClient im = new ImClient(FileLimits.serverHost, FileLimits.imPort);
		/** Each message as {fromUid, dataContent, typeu}. */
		public final BlockingQueue<String[]> received = new LinkedBlockingQueue<>();

		/** Call before the app's own login: the REST login switches HttpRestHelper's token. */
		public Peer(String mail, String password)
		{
			user = HttpRestHelper.parseUserEntity((String) restLogin(mail, password).getReturnValue());
			im.setMessageListener(new MessageListener()
			{
				@Override
				public void onReceiveMessage(String fingerPrint, String fromUid, String dataContent, int typeu)
				{
					received.add(new String[]{fromUid, dataContent, String.valueOf(typeu)});
				}

				@Override
				public void onError(int errorCode, String errorMsg)
				{
				}
			});
			im.login(user.getUser_uid(), user.getToken());
			// The constructor returns only once the server has accepted the IM login.
			waitFor(im::isLoggedIn);
		}

		/** The next message of this typeu this peer receives (idling the app meanwhile): {fromUid, dataContent, typeu}. */
		public String[] nextMessage(int typeu)
		{
			String[][] found = new String[1][];
			waitFor(() -> {
				// Messages of other types are polled and discarded while waiting, so a later
				// nextMessage call won't see them.
				for (String[] m; (m = received.poll()) != null; )
					if (m[2].equals(String.valueOf(typeu)))
						return (found[0] = m) != null;
				return false;
			});
			return found[0];
		}

		/** A REST call made on this peer's device (with its token). */
		public <T> T restCall(Callable<T> call) throws Exception
		{
			Field token = HttpRestHelper.class.getDeclaredField("token");
			token.setAccessible(true);
			Object appToken = token.get(null);
			// The app's token is put back in finally, even if the call throws.
			token.set(null, user.getToken());
			try
			{
				return call.call();
			}
			finally
			{
				token.set(null, appToken);
			}
		}
	}

	/** Makes two peers friends on the server: a asks (IM command 5), b accepts (command 8). */
	public static void befriend(Peer a, Peer b)
	{
		// Command 5 is addressed to "0" rather than to b's uid. b learns of it from a typeu 7
		// message that names a.
		a.im.send("{\"friendUserUid\":\"" + b.user.getUser_uid() + "\",\"desc\":\"hi\"}", "0", true, null, 5);
		waitFor(() -> b.received.stream().anyMatch(m -> "7".equals(m[2]) && m[1].contains(a.user.getUser_uid())));
		b.im.send("{\"srcUserUid\":\"" + a.user.getUser_uid() + "\"}", "0", true, null, 8);
		// Both sides wait for typeu 10 naming the other, so neither peer is used before the
		// friendship exists on both ends.
		waitFor(() -> a.received.stream().anyMatch(m -> "10".equals(m[2]) && m[1].contains(b.user.getUser_uid())));
		waitFor(() -> b.received.stream().anyMatch(m -> "10".equals(m[2]) && m[1].contains(a.user.getUser_uid())));
	}

	private static int freePort() throws Exception
	{
		// Port 0 lets the OS pick a free port. The socket closes on return, so the server can bind
		// that port.
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}
}
