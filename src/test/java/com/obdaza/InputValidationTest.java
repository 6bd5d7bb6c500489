/*
 * Checks the three client-side validators for phone number, password and verification code against
 * empty, non-digit, wrong-length and accepted entries. Each validator returns a pair of an
 * accepted flag and a message, and the expected message comes from the app's string resources.
 */
package com.obdaza;

import static com.obdaza.valid.ClientInputValidation.validatePasswd;
import static com.obdaza.valid.ClientInputValidation.validatePhoneNumber;
import static com.obdaza.valid.ClientInputValidation.validateVerifyCode;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputValidationTest {
	static {
		// Reading AppTestSupport.SERVER makes Java run AppTestSupport's static initialisation
		// before any test in this class; the returned port is discarded.
		AppTestSupport.SERVER.getPort();
	}

	private final Context c = RuntimeEnvironment.getApplication();

	/** msg 0: the entry is accepted with no message. */
	private void check(Pair<Boolean, String> result, int msg) {
		// A msg of 0 expects acceptance with an empty message; any other value expects refusal
		// carrying that resource's text.
		assertEquals(msg == 0, result.first);
		assertEquals(msg == 0 ? "" : c.getString(msg), result.second);
	}

	@Test
	public void phonePasswordAndCodeEachRejectEmptyNonDigitsAndWrongLength() {
		check(validatePhoneNumber(c, ""), R.string.invalid_phonenumber_empty);
		check(validatePhoneNumber(c, "1380013800a"), R.string.invalid_phonenumber_digitonly);
		// Ten digits, one short of the accepted 13800138000, so the length message is expected.
		check(validatePhoneNumber(c, "1380013800"), R.string.invalid_phonenumber_length);
		check(validatePhoneNumber(c, "13800138000"), 0);
		check(validatePasswd(c, null), R.string.invalid_passwd_empty);
		// The five-character and thirteen-character entries both fail, while the six-character
		// "abc 12" below passes, space included.
		check(validatePasswd(c, "abcde"), R.string.invalid_passwd_length);
		check(validatePasswd(c, "abcdefghijklm"), R.string.invalid_passwd_length);
		check(validatePasswd(c, "abc 12"), 0);
		check(validateVerifyCode(c, ""), R.string.invalid_verifycode_empty);
		check(validateVerifyCode(c, "12a4"), R.string.invalid_verifycode_digitonly);
		check(validateVerifyCode(c, "12345"), R.string.invalid_verifycode_length);
		// A leading zero is accepted, so the code is handled as text, not as a number.
		check(validateVerifyCode(c, "0123"), 0);
	}
}
