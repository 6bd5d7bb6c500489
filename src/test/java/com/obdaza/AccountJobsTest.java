/*
 * Robolectric tests that drive the account screens (register, login, find and change password,
 * auto login, feedback) through their real views against the local server in
 * AppTestSupport.SERVER. Each test types into EditTexts and clicks buttons, then waits for toasts,
 * dialogs, started activities or stored preferences, because the replies arrive asynchronously.
 * Outcomes are checked on both sides: SPMUtils reads what the app stored, and serverAccepts logs
 * in over raw HTTP to confirm what the server now holds. Fresh numbers from newPhone keep the
 * tests from sharing accounts.
 */
package com.obdaza;

import static com.obdaza.AppTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.obdaza.global.GlobalApplication;
import com.obdaza.global.SharedPreferencesManager;
import com.obdaza.service.UploadRegistrationIDService;
import com.obdaza.ui.activity.FeedbackActivity;
import com.obdaza.ui.activity.TakePhotoActivity;
import com.obdaza.ui.activity.UserChpwdActivity;
import com.obdaza.ui.activity.UserFindpwdPhonenumberActivity;
import com.obdaza.ui.activity.UserFindpwdSetpwdActivity;
import com.obdaza.ui.activity.UserFindpwdVerifycodeActivity;
import com.obdaza.ui.activity.UserLoginActivity;
import com.obdaza.ui.activity.UserRegisterPhonenumberActivity;
import com.obdaza.ui.activity.UserRegisterSetpwdActivity;
import com.obdaza.ui.activity.UserRegisterVerifycodeActivity;
import com.obdaza.ui.activity.WelcomeActivity;
import com.obdaza.utils.SPMUtils;

/** Jobs 2, 3 (refusals), 4, 5, 12 and 15: the account screens against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	static {
		// Touching the shared server makes AppTestSupport and its server get set up when this
		// class loads, before any test runs.
		AppTestSupport.SERVER.getPort();
	}

	/**
	 * User preferences from the application, where SPMUtils keeps the login state, phone, password
	 * and user id.
	 */
	private static SharedPreferencesManager spm() {
		return GlobalApplication.getUserSPM();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Once the code is sent: a wrong code is refused by the server (no next screen), then the SMS code is submitted. */
	private static void enterCode(Activity verify) throws Exception {
		TextView sentTo = (TextView) verify.findViewById(R.id.user_register_verify_code_to_phonenumber_tv);
		// The screen shows the number once the code has been sent, so waiting on it also makes
		// sure the server has a code to look up.
		AppTestSupport.waitFor(() -> sentTo.length() > 0);
		assertFalse(verify.findViewById(R.id.control_header_right_btn).isClickable());
		String code = AppTestSupport.SERVER.codeSentTo(sentTo.getText().toString());
		// Adds one modulo 10000 and pads to four digits, so a four-digit code always gets a
		// different value: 0420 gives 0421, and 9999 gives 0000.
		type(verify, R.id.user_register_verifycode_edt, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
		verify.findViewById(R.id.control_bottom_btn).performClick();
		AppTestSupport.waitFor(() -> ShadowToast.showedToast("wrong verify code"));
		// On refusal, the verify screen starts nothing.
		assertNull(shadowOf(verify).getNextStartedActivity());
		type(verify, R.id.user_register_verifycode_edt, code);
		// The real code now goes through; callers pick up the screen it starts with next().
		verify.findViewById(R.id.control_bottom_btn).performClick();
	}

	/**
	 * Both fields get the same text, so the confirm check passes and the form is submitted.
	 */
	private static void setPasswordTwice(Activity setpwd, String pwd) {
		type(setpwd, R.id.user_register_setpwd_pwd_edt, pwd);
		type(setpwd, R.id.user_register_setpwd_pwd_confirm_edt, pwd);
		setpwd.findViewById(R.id.control_bottom_btn).performClick();
	}

	/**
	 * Logs in by raw HTTP outside the app and only looks for "success":true in the reply; the
	 * values go unencoded, which digits and plain letters allow.
	 */
	private static boolean serverAccepts(String phone, String pwd) throws Exception {
		return AppTestSupport.http("POST", "/login/index", "phoneNumber=" + phone + "&pwd=" + pwd + "&deviceId=t", null)
				.contains("\"success\":true");
	}

	/** The camera screen opened after a login: logged in as phone/pwd, background services started. */
	private static void assertLoggedIn(Activity last, String phone, String pwd) throws Exception {
		// The last screen must have started the camera screen.
		TakePhotoActivity camera = next(last, TakePhotoActivity.class);
		assertTrue(SPMUtils.getUserLoginState(spm()));
		assertEquals(Long.parseLong(phone), SPMUtils.getUserPhoneNumber(spm()));
		assertEquals(pwd, SPMUtils.getUserPassword(spm()));
		// A user id other than -1 shows that one came back from the server.
		assertNotEquals(-1L, SPMUtils.getUserId(spm()));
		// The first service the application started must be UploadRegistrationIDService.
		assertEquals(UploadRegistrationIDService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertNull(shadowOf(camera).getNextStartedActivity());
		assertTrue(serverAccepts(phone, pwd));
	}

	/**
	 * Register path: phone number, SMS code (one wrong try first), then the password twice, ending
	 * logged in on the camera screen.
	 */
	@Test
	public void registerByVerifyCodeLogsIn() throws Exception {
		String phone = AppTestSupport.newPhone();
		UserRegisterPhonenumberActivity start = Robolectric.buildActivity(UserRegisterPhonenumberActivity.class).setup().get();
		type(start, R.id.user_register_phonenumber_edt, phone);
		start.findViewById(R.id.control_bottom_btn).performClick();
		UserRegisterVerifycodeActivity verify = next(start, UserRegisterVerifycodeActivity.class);
		enterCode(verify);
		UserRegisterSetpwdActivity setpwd = next(verify, UserRegisterSetpwdActivity.class);
		setPasswordTwice(setpwd, "secret1");
		assertLoggedIn(setpwd, phone, "secret1");
		assertEquals(setpwd.getString(R.string.user_register_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginWrongPasswordShowsServerMessageAndUnknownPhoneOffersRegister() throws Exception {
		String phone = AppTestSupport.newPhone();
		AppTestSupport.registerOnServer(phone, "secret1");
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(login, R.id.user_login_phonenumber_edt, phone);
		// The account exists with secret1, so secret2 is a wrong password for a known phone.
		type(login, R.id.user_login_password_edt, "secret2");
		login.findViewById(R.id.control_bottom_btn).performClick();
		AppTestSupport.waitFor(() -> ShadowToast.showedToast("wrong password"));
		assertFalse(SPMUtils.getUserLoginState(spm()));
		assertNull(shadowOf(login).getNextStartedActivity());

		String unknown = AppTestSupport.newPhone();
		// Only the phone changes; the password field keeps secret2.
		type(login, R.id.user_login_phonenumber_edt, unknown);
		login.findViewById(R.id.control_bottom_btn).performClick();
		// An unknown number gets a dialog instead of a toast.
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(login.getString(R.string.user_login_phonenumber_not_exist_dialog_text), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		UserRegisterPhonenumberActivity register = next(login, UserRegisterPhonenumberActivity.class);
		// The typed number is carried into the register screen.
		assertEquals(unknown, ((EditText) register.findViewById(R.id.user_register_phonenumber_edt)).getText().toString());
	}

	/**
	 * Same flow as registration, but through the find-password screens, which reuse the register
	 * phone field id.
	 */
	@Test
	public void findPasswordByVerifyCodeSetsNewPasswordAndLogsIn() throws Exception {
		String phone = AppTestSupport.newPhone();
		AppTestSupport.registerOnServer(phone, "oldpwd1");
		UserFindpwdPhonenumberActivity start = Robolectric.buildActivity(UserFindpwdPhonenumberActivity.class).setup().get();
		type(start, R.id.user_register_phonenumber_edt, phone);
		start.findViewById(R.id.control_bottom_btn).performClick();
		UserFindpwdVerifycodeActivity verify = next(start, UserFindpwdVerifycodeActivity.class);
		enterCode(verify);
		UserFindpwdSetpwdActivity setpwd = next(verify, UserFindpwdSetpwdActivity.class);
		setPasswordTwice(setpwd, "newpwd1");
		assertLoggedIn(setpwd, phone, "newpwd1");
		// The server no longer takes the old password.
		assertFalse(serverAccepts(phone, "oldpwd1"));
	}

	@Test
	public void autoLoginWithStoredPasswordStartsServicesAndRefusalGoesToWelcome() throws Exception {
		String phone = AppTestSupport.newPhone();
		AppTestSupport.registerOnServer(phone, "secret1");
		// Only the stored credentials are set; the login screen is never used.
		SPMUtils.saveUserLoginInfo(Long.parseLong(phone), "secret1", spm());
		TakePhotoActivity camera = Robolectric.buildActivity(TakePhotoActivity.class).setup().get();
		// The camera screen logs in by itself; the user id changing from -1 marks the reply.
		AppTestSupport.waitFor(() -> SPMUtils.getUserId(spm()) != -1L);
		assertTrue(SPMUtils.getUserLoginState(spm()));
		assertEquals(UploadRegistrationIDService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertNull(shadowOf(camera).getNextStartedActivity());
		assertFalse(camera.isFinishing());

		// A wrong stored password makes the next camera screen hand off to WelcomeActivity,
		// finish, and clear the login state.
		SPMUtils.saveUserLoginInfo(Long.parseLong(phone), "secret2", spm());
		TakePhotoActivity refused = Robolectric.buildActivity(TakePhotoActivity.class).setup().get();
		next(refused, WelcomeActivity.class);
		assertTrue(refused.isFinishing());
		assertFalse(SPMUtils.getUserLoginState(spm()));
	}

	@Test
	public void changePasswordChecksOldOneOnServerThenStoresNewOne() throws Exception {
		String phone = AppTestSupport.newPhone();
		// logIn leaves the user signed in with oldpwd1 stored.
		AppTestSupport.logIn(phone, "oldpwd1");
		UserChpwdActivity chpwd = Robolectric.buildActivity(UserChpwdActivity.class).setup().get();
		// Both old-password fields hold the same wrong value, so the refusal has to come from the
		// server.
		type(chpwd, R.id.user_chpwd_oldpwd_edt, "badpwd1");
		type(chpwd, R.id.user_chpwd_oldpwd_confirm_edt, "badpwd1");
		type(chpwd, R.id.user_chpwd_newpwd_edt, "newpwd1");
		chpwd.findViewById(R.id.control_bottom_btn).performClick();
		AppTestSupport.waitFor(() -> ShadowToast.showedToast("wrong old password"));
		// The refusal leaves the stored password and the screen as they were.
		assertEquals("oldpwd1", SPMUtils.getUserPassword(spm()));
		assertFalse(chpwd.isFinishing());

		// The new-password field still holds newpwd1 from the first try, so only the old password
		// is retyped.
		type(chpwd, R.id.user_chpwd_oldpwd_edt, "oldpwd1");
		type(chpwd, R.id.user_chpwd_oldpwd_confirm_edt, "oldpwd1");
		chpwd.findViewById(R.id.control_bottom_btn).performClick();
		// Success shows first as the new password in preferences; by then the screen has finished.
		AppTestSupport.waitFor(() -> "newpwd1".equals(SPMUtils.getUserPassword(spm())));
		assertTrue(chpwd.isFinishing());
		assertEquals(chpwd.getString(R.string.user_chpwd_toast_success), ShadowToast.getTextOfLatestToast());
		assertTrue(serverAccepts(phone, "newpwd1"));
		assertFalse(serverAccepts(phone, "oldpwd1"));
	}

	@Test
	public void feedbackIsSentWithDeviceId() throws Exception {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// nanoTime makes the text unique, so the search below cannot match feedback from another
		// test.
		String text = "More filters please " + System.nanoTime();
		type(feedback, R.id.feedback_edt, text);
		feedback.findViewById(R.id.control_bottom_btn).performClick();
		AppTestSupport.waitFor(() -> feedback.getString(R.string.feedback_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", ((EditText) feedback.findViewById(R.id.feedback_edt)).getText().toString());
		String deviceId = GlobalApplication.getDeviceStringUUID();
		// The server keeps feedback without a way to read it back; its list is looked at directly.
		List<String[]> kept = ReflectionHelpers.getField(AppTestSupport.SERVER, "feedback");
		// Reads under the server's lock, since the server may add entries while the test looks;
		// the first element holds the device id and the third the text.
		AppTestSupport.waitFor(() -> {
			synchronized (AppTestSupport.SERVER) {
				return kept.stream().anyMatch(f -> f[0].equals(deviceId) && f[2].equals(text));
			}
		});
	}
}
