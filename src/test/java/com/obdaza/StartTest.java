/*
 * Drives the app's first screens under Robolectric. Without a login, the start activity forwards
 * to the welcome screen and finishes itself. The welcome screen is then recreated and must leave
 * the activity stack the same size, with the new instance on top, and its login button must open
 * the login screen. A second test shows that a too-short phone number on the login screen gives
 * the length toast and starts no activity and no dialog.
 */
package com.obdaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.obdaza.global.GlobalApplication;
import com.obdaza.ui.activity.TakePhotoActivity;
import com.obdaza.ui.activity.UserLoginActivity;
import com.obdaza.ui.activity.WelcomeActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	static {
		// Touching AppTestSupport.SERVER forces AppTestSupport's static initialisation before any
		// test in this class.
		AppTestSupport.SERVER.getPort();
	}

	@Test
	public void startWithoutLoginGoesToWelcome() {
		// setup() takes the activity through create, start and resume, so any redirect it makes on
		// launch has already been issued.
		TakePhotoActivity start = Robolectric.buildActivity(TakePhotoActivity.class).setup().get();
		Intent next = shadowOf(start).getNextStartedActivity();
		System.out.println("Screen reached: " + next.getComponent().getClassName());
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());
		// The welcome screen is built from the captured intent, so it starts exactly as the
		// redirect asked.
		ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class, next).setup();
		// A rotation recreates the screen; the destroyed instance leaves the activity stack.
		int entries = GlobalApplication.getActivityManager().size();
		controller.recreate();
		// If the destroyed instance stayed on the stack, the size would grow by one here.
		assertEquals(entries, GlobalApplication.getActivityManager().size());
		assertSame(controller.get(), GlobalApplication.getActivityManager().peek());
		WelcomeActivity welcome = controller.get();
		welcome.findViewById(R.id.login_btn).performClick();
		assertEquals(UserLoginActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPhoneNumberShowsItsMessageAndSendsNothing() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((android.widget.EditText) login.findViewById(R.id.user_login_phonenumber_edt)).setText("12345");
		((android.widget.EditText) login.findViewById(R.id.user_login_password_edt)).setText("secret1");
		((Button) login.findViewById(R.id.control_bottom_btn)).performClick();
		// "12345" holds digits only but is too short, so the length message is the one expected in
		// the toast.
		assertEquals(login.getString(R.string.invalid_phonenumber_length), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		// A null latest dialog means no dialog was shown after the refused click.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
