/*
 * Drives the login screen and the HTTP client end to end. A good sign-in must store the user in
 * Config and the settings, with no password and with a session id. A bad password must show the
 * server's message and start nothing, and a stopped server must give the connection-failure toast.
 * A request sent after the session id is replaced must be refused with errorCode 1001.
 */
package com.renrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.renrinix.activitys.LoginActivity;
import com.renrinix.activitys.MainActivity;
import com.renrinix.config.Config;
import com.renrinix.http.HttpNetClient;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignInTest extends AppTestBase {

	@Test
	public void signInKeepsSessionAndOpensMainScreen() {
		MainActivity main = signIn("zhangwei", "123456");
		assertEquals("zhangwei", Config.getEmployeeObj().getString("username"));
		assertEquals("zhangwei", Renrinix.getSetting().getString("username", null));
		// Only the username and the session id are expected in the settings; the password must not
		// be stored there.
		assertNull(Renrinix.getSetting().getString("password", null));
		assertNotNull(Renrinix.getSetting().getString("jsessionId", null));
		assertNotNull(main);
	}

	@Test
	public void wrongPasswordShowsServerMessageAndNoServerShowsConnectionToast() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText("zhangwei");
		((EditText) login.findViewById(R.id.password)).setText("bad");
		login.findViewById(R.id.loginButton).performClick();
		// The button is enabled again once the request ends, so waiting on it is the point at
		// which the toast can be read.
		waitFor(() -> login.findViewById(R.id.loginButton).isEnabled());
		assertEquals("用户名或密码错误", lastToast());
		assertNull(shadowOf(login).peekNextStartedActivity());
		assertTrue(!login.isFinishing());

		// Stopping the server turns the same click into a connection failure rather than an answer
		// from the server.
		server.stop();
		login.findViewById(R.id.loginButton).performClick();
		waitFor(() -> login.findViewById(R.id.loginButton).isEnabled());
		assertEquals("登录失败，无法连接服务器", lastToast());
	}

	@Test
	public void actionWithoutLiveSessionIsRefused() {
		signIn("zhangwei", "123456");
		assertTrue(HttpNetClient.post("http://www.appserver.example/drug/getDrugList.action", new java.util.HashMap<>()).getData().contains("\"result\":0"));
		// A session id the server never issued makes the same request fail, so the refusal rests
		// on the session and not on the URL or body.
		HttpNetClient.saveSessionId("expired");
		String answer = HttpNetClient.post("http://www.appserver.example/drug/getDrugList.action", new java.util.HashMap<>()).getData();
		assertTrue(answer, answer.contains("\"errorCode\":1001"));
	}
}
