package com.obdaza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.cookie.Cookie;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.obdaza.global.GlobalApplication;
import com.obdaza.ui.activity.TakePhotoActivity;
import com.obdaza.ui.activity.UserLoginActivity;

import backend.BackendServer;

/**
 * Starts the replacement backend once per run on a loopback port and points the app at it
 * before any *API class loads. Test classes touch SERVER in a static block.
 */
public final class AppTestSupport {
	public static final BackendServer SERVER;
	private static final AtomicLong PHONES = new AtomicLong(13800000000L + System.nanoTime() % 100000 * 1000);

	static {
		try {
			SERVER = BackendServer.start(0);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("obdaza.api.server", "http://127.0.0.1:" + SERVER.getPort());
	}

	private AppTestSupport() {
	}

	/** Runs the main looper until the condition holds (the HTTP replies arrive on it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** A phone number no earlier test registered. */
	public static String newPhone() {
		return String.valueOf(PHONES.incrementAndGet());
	}

	/** Plain HTTP call to the server, returning the reply body. */
	public static String http(String method, String pathAndQuery, String form, String cookie) throws IOException {
		return body(send(method, pathAndQuery, form, cookie));
	}

	private static HttpURLConnection send(String method, String pathAndQuery, String form, String cookie) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + SERVER.getPort() + pathAndQuery).openConnection();
		c.setRequestMethod(method);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		return c;
	}

	private static String body(HttpURLConnection c) throws IOException {
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Registers a user on the server directly (getcode, verify, account); returns its session cookie. */
	public static String registerOnServer(String phone, String pwd) throws IOException {
		http("GET", "/register/getcode?phoneNumber=" + phone, null, null);
		http("GET", "/register/verify?phoneNumber=" + phone + "&verifyCode=" + SERVER.codeSentTo(phone), null, null);
		HttpURLConnection c = send("POST", "/register/account", "phoneNumber=" + phone + "&pwd=" + pwd + "&deviceId=test", null);
		body(c);
		return c.getHeaderField("Set-Cookie").split(";")[0];
	}

	/** Registers phone/pwd, logs in through the app's login screen and returns the camera screen it opens. */
	public static TakePhotoActivity logIn(String phone, String pwd) throws Exception {
		registerOnServer(phone, pwd);
		final UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.user_login_phonenumber_edt)).setText(phone);
		((EditText) login.findViewById(R.id.user_login_password_edt)).setText(pwd);
		return open(login, R.id.control_bottom_btn, TakePhotoActivity.class);
	}

	/** Runs every service the app has started, and those they start in turn, until none is left. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 1500) {
			Intent intent = shadowOf(app).getNextStartedService();
			if (intent == null) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
				continue;
			}
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			quietSince = System.currentTimeMillis();
		}
	}

	/** Clicks the view on a screen and starts, as Android would, the screen it opens (which must be cls). */
	public static <T extends Activity> T open(Activity from, int viewId, Class<T> cls) throws Exception {
		from.findViewById(viewId).performClick();
		return next(from, cls);
	}

	/** Waits for the screen that a screen started (which must be cls) and creates it as Android would. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, next[0]).setup().get();
	}

	/** The session cookie the app holds, for preparing or checking server state as the app's user. */
	public static String appCookie() {
		for (Cookie c : GlobalApplication.getCookieStore().getCookies()) {
			if ("usersSessionId".equals(c.getName())) {
				return c.getName() + "=" + c.getValue();
			}
		}
		return null;
	}
}
