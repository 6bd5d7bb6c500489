/*
 * Checks one user-entered string per method and returns a Pair of a success flag and a localized
 * message taken from the app's string resources. Each method starts from false and an empty
 * message, tests its rules in a fixed order, and stops at the first rule that fails, setting only
 * that rule's message. On success the flag becomes true and the message stays empty.
 */
package com.obdaza.valid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.obdaza.R;
import com.obdaza.utils.MutablePair;

public class ClientInputValidation {
    public static final String TAG = ClientInputValidation.class.getSimpleName();

    private ClientInputValidation() {
    }

    /**
     * Checks run in this order: empty, digits only, then length 11. For example, "12a" reports the
     * digits message and not the length message. A null string counts as empty through
     * TextUtils.isEmpty, so it does not throw.
     */
    public static Pair<Boolean, String> validatePhoneNumber(Context context, String sPhoneNumber) {
        MutablePair<Boolean, String> p = new MutablePair<Boolean, String>(false, "");
        Pair<Boolean, String> pair = null;

        if (TextUtils.isEmpty(sPhoneNumber)) {
            p.second = context.getResources().getString(R.string.invalid_phonenumber_empty);
            pair = p.getPair();
        } else if (!TextUtils.isDigitsOnly(sPhoneNumber)) {
            p.second = context.getResources().getString(R.string.invalid_phonenumber_digitonly);
            pair = p.getPair();
        } else if (sPhoneNumber.length() != 11) {
            p.second = context.getResources().getString(R.string.invalid_phonenumber_length);
            pair = p.getPair();
        } else {
            p.first = true;
            pair = p.getPair();
        }

        return pair;
    }
    
    /**
     * Only the length is checked, from 6 to 12 inclusive, and any characters are allowed; "abcde"
     * (5 characters) and any 13-character string both get the length message.
     */
    public static Pair<Boolean, String> validatePasswd(Context context, String sPasswd) {
        MutablePair<Boolean, String> p = new MutablePair<Boolean, String>(false, "");
        Pair<Boolean, String> pair = null;

        if (TextUtils.isEmpty(sPasswd)) {
            p.second = context.getResources().getString(R.string.invalid_passwd_empty);
            pair = p.getPair();
        } else if (sPasswd.length() >= 6 && sPasswd.length() <= 12) {
            p.first = true;
            pair = p.getPair();
        } else {
            p.second = context.getResources().getString(R.string.invalid_passwd_length);
            pair = p.getPair();
        }

        return pair;
    }
    
    /**
     * Follows the same order as validatePhoneNumber but requires exactly 4 digits: "123" fails on
     * length, while "12a4" fails the digits-only check first.
     */
    public static Pair<Boolean, String> validateVerifyCode(Context context, String sVerifyCode) {
        MutablePair<Boolean, String> p = new MutablePair<Boolean, String>(false, "");
        Pair<Boolean, String> pair = null;

        if (TextUtils.isEmpty(sVerifyCode)) {
            p.second = context.getResources().getString(R.string.invalid_verifycode_empty);
            pair = p.getPair();
        } else if (!TextUtils.isDigitsOnly(sVerifyCode)) {
            p.second = context.getResources().getString(R.string.invalid_verifycode_digitonly);
            pair = p.getPair();
        } else if (sVerifyCode.length() != 4) {
            p.second = context.getResources().getString(R.string.invalid_verifycode_length);
            pair = p.getPair();
        } else {
            p.first = true;
            pair = p.getPair();
        }

        return pair;
    }
}
