package backend;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.selsatec.chat.R;
import com.selsatec.chat.logic.main.LoginActivity;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.chat.http.logic.dto.UserRegisterDTO;
import com.selvanor.framework.dto.LoginInfo2;

import net.x52im.mobileimsdk.client.ImClient;
import net.x52im.mobileimsdk.client.MessageListener;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import app.config.FileLimits;

/** Starts the backend stand-in for a test class on free loopback ports and points the app's settings at it; user steps. */
public final class TestBackend
{
	public static BackendServer start() throws Exception
	{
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

	/** Logs in through the login screen as a user does; returns the intent of the main screen it opens. */
	public static Intent loginApp(String mail, String password)
	{
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_form_uidEdit)).setText(mail);
		((EditText) login.findViewById(R.id.login_form_passwordEdit)).setText(password);
		login.findViewById(R.id.login_form_submigBtn).performClick();
		Intent[] main = new Intent[1];
		waitFor(() -> (main[0] = shadowOf(login).getNextStartedActivity()) != null);
		return main[0];
	}

	/** Idles the main looper until the condition holds (at most 10 s). */
	public static void waitFor(BooleanSupplier condition)
	{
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
		public final ImClient im = new ImClient(FileLimits.serverHost, FileLimits.imPort);
		/** Each message as {fromUid, dataContent, typeu}. */
		public final BlockingQueue<String[]> received = new LinkedBlockingQueue<>();

		/** Call before the app's own login: the REST login switches HttpRestHelper's token. */
		public Peer(String mail, String password)
		{
			LoginInfo2 login = new LoginInfo2();
			login.setLoginName(mail);
			login.setLoginPsw(password);
			user = HttpRestHelper.parseUserEntity((String) HttpRestHelper.submitLogin(login).getReturnValue());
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
			waitFor(im::isLoggedIn);
		}
	}

	/** Makes two peers friends on the server: a asks (IM command 5), b accepts (command 8). */
	public static void befriend(Peer a, Peer b)
	{
		a.im.send("{\"friendUserUid\":\"" + b.user.getUser_uid() + "\",\"desc\":\"hi\"}", "0", true, null, 5);
		waitFor(() -> b.received.stream().anyMatch(m -> "7".equals(m[2]) && m[1].contains(a.user.getUser_uid())));
		b.im.send("{\"srcUserUid\":\"" + a.user.getUser_uid() + "\"}", "0", true, null, 8);
		waitFor(() -> a.received.stream().anyMatch(m -> "10".equals(m[2]) && m[1].contains(b.user.getUser_uid())));
		waitFor(() -> b.received.stream().anyMatch(m -> "10".equals(m[2]) && m[1].contains(a.user.getUser_uid())));
	}

	private static int freePort() throws Exception
	{
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}
}
