/*
 * Calls HttpRestHelper's account requests directly against the backend server, with no screens
 * involved. Two helpers wrap the DTOs: one registers a mail and returns the parsed return value,
 * the other logs in with a name and password. The tests check that registering the same mail twice
 * is refused, and that login returns the same uid and a token. They also check that a wrong
 * password fails, and that a nickname and sex update is read back.
 */
package com.selsatec.chat.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import backend.BackendServerTestBase;

import com.selsatec.chat.app.YourApplication;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.chat.http.logic.dto.UserRegisterDTO;
import com.selvanor.framework.dto.DataFromServer;
import com.selvanor.framework.dto.LoginInfo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/** The account calls of HttpRestHelper against the backend stand-in, on free loopback ports. */
@RunWith(RobolectricTestRunner.class)
@Config(application = YourApplication.class)
public class HttpRestHelperTest extends BackendServerTestBase
{
	/**
	 * On success this returns the new uid. For a mail already registered, it returns "0".
	 */
	private static String register(String mail, String password)
	{
		UserRegisterDTO dto = new UserRegisterDTO();
		dto.setUser_mail(mail);
		dto.setNickname("tester");
		dto.setUser_sex("0");
		dto.setUser_psw(password);
		return HttpRestHelper.parseReturnValue((String) HttpRestHelper.submitRegister(dto).getReturnValue());
	}

	/**
	 * The login name may be a mail or a uid; the tests use both. The OS type is always Android.
	 */
	private static DataFromServer login(String name, String password)
	{
		LoginInfo2 info = new LoginInfo2();
		info.setLoginName(name);
		info.setLoginPsw(password);
		info.setOsType(LoginInfo2.OS_TYPE_ANDRIOD);
		return HttpRestHelper.submitLogin(info);
	}

	@Test
	public void registerThenLogIn()
	{
		String uid = register("ann@example.com", "secret1");
		// A second register with the same mail gives "0", whatever the password.
		assertEquals("0", register("ann@example.com", "other1"));

		DataFromServer result = login("ann@example.com", "secret1");
		assertTrue(result.isSuccess());
		UserEntity user = HttpRestHelper.parseUserEntity((String) result.getReturnValue());
		assertEquals(uid, user.getUser_uid());
		// A successful login hands back a token.
		assertNotNull(user.getToken());
	}

	@Test
	public void logInWithWrongPasswordIsRefused()
	{
		String uid = register("bob@example.com", "secret1");
		// This logs in by uid, not mail, with the wrong password.
		assertFalse(login(uid, "secret2").isSuccess());
	}

	@Test
	public void profileEditIsReadBack()
	{
		String uid = register("cid@example.com", "secret1");
		assertTrue(login(uid, "secret1").isSuccess());

		// The update call answers "1" when it succeeds.
		assertEquals("1", HttpRestHelper.submitUpdateNicknameAndSex("Neo", "1", uid).getReturnValue());
		UserEntity user = HttpRestHelper.parseUserEntity((String) HttpRestHelper.queryUserInfo(false, null, uid).getReturnValue());
		assertEquals("Neo", user.getNickname());
		assertEquals("1", user.getUser_sex());
	}
}
