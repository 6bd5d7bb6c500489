/*
 * Collects the phone number that starts registration and asks the server whether that number is
 * already registered before moving on. The number may arrive pre-filled from the launching intent,
 * and postInit leaves mUserPhoneNumber holding either that value or an empty string. On submit,
 * the edit text is copied into mUserPhoneNumber, checked, and sent to RegisterAPI.exist. The
 * response handler then either offers a login dialog for a known number or opens the verify-code
 * screen with the same number. The two dialog listener classes read mUserPhoneNumber from the
 * enclosing activity.
 */
package com.obdaza.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obdaza.R;
import com.obdaza.global.ActivityConstants;
import com.obdaza.http.api.RegisterAPI;
import com.obdaza.http.handler.BasicErrorToastResponseHandler;
import com.obdaza.http.response.ServerResponse;

public class UserRegisterPhonenumberActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String TAG = UserRegisterPhonenumberActivity.class
			.getSimpleName();

	/**
	 * The click handler, the exist response callback and the positive dialog listener all read
	 * this field rather than the edit text. It holds the number from the most recent submit click.
	 */
	private String mUserPhoneNumber;

	private Button mReturnBtn;
	private Button mSubmitBtn;
	private Button mTitleBtn;
	private EditText mUserPhoneNumberEdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init(), because findViewById can only locate these widgets
		// once the content view exists.
		setContentView(R.layout.activity_user_register_phonenumber);
		init();
	}

	@Override
	protected void preInit() {
		super.preInit();
	}

	@Override
	protected void findViews() {
		super.findViews();
		mReturnBtn = (Button) findViewById(R.id.control_header_left_btn);
		mTitleBtn = (Button) findViewById(R.id.control_header_title_btn);
		mSubmitBtn = (Button) findViewById(R.id.control_bottom_btn);
		mUserPhoneNumberEdt = (EditText) findViewById(R.id.user_register_phonenumber_edt);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		mReturnBtn.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
	}

	@Override
	protected void postInit() {
		super.postInit();
		mTitleBtn.setText(R.string.user_register_phonenumber_title);
		if (getIntent() != null) {
			Bundle data = getIntent().getExtras();
			if (data != null) {
				// The null default lets a missing key fall through to the empty-string branch
				// below.
				mUserPhoneNumber = data.getString(ActivityConstants.BK_USER_PHONE_NUMBER, null);
				if (mUserPhoneNumber != null) {
					mUserPhoneNumberEdt.setText(mUserPhoneNumber);
					// Returning here keeps the intent value from being overwritten by the empty
					// default.
					return;
				}
			}
		}
		// This is reached when there is no intent, no extras or no phone-number key, so the field
		// is not left null after postInit.
		mUserPhoneNumber = "";
		mUserPhoneNumberEdt.setText(mUserPhoneNumber);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.control_header_left_btn:
			popFinish();
			break;
		case R.id.control_bottom_btn:
			// The field is refreshed on every submit click, so the callbacks below forward
			// whatever was typed last.
			mUserPhoneNumber = mUserPhoneNumberEdt.getText().toString();
			if (validPhoneNumber(mUserPhoneNumber)) {
				// check exist for this phone number on server
				RegisterAPI.getInstance().exist(Long.valueOf(mUserPhoneNumber),
						new BasicErrorToastResponseHandler(RegisterAPI.TAG, "exist",
								this) {
							@Override
							protected void afterSuccess(ServerResponse sres) {
								super.afterSuccess(sres);
								int exist = sres.getIntFromObjResultByKey(ServerResponse.KEY_INT_REGISTER_EXIST);
								// Any nonzero value is treated as already registered; only exactly
								// 0 continues registration.
								if (exist != 0) {
									Dialog alertDialog = new AlertDialog.Builder(
											UserRegisterPhonenumberActivity.this)
											.setMessage(
													R.string.user_register_phonenumber_exist_dialog_text)
											.setPositiveButton(
													R.string.dialog_login,
													new DialogPositiveOnClickListener())
											.setNegativeButton(
													R.string.dialog_cancel,
													new DialogNegativeOnClickListener())
											.create();
									alertDialog.show();
								} else {
									Intent intent = new Intent(
											UserRegisterPhonenumberActivity.this,
											UserRegisterVerifycodeActivity.class);
									Bundle data = new Bundle();
									data.putString(ActivityConstants.BK_USER_PHONE_NUMBER,
											mUserPhoneNumber);
									intent.putExtras(data);
									// The number travels to the next screen under the same bundle
									// key that this screen reads in postInit.
									startActivityForResult(intent, ActivityConstants.REQC_USER_REGISTER_VERIFYCODE);
								}
							}
						});
			}
			break;

		default:
			break;
		}
	}

	private class DialogPositiveOnClickListener implements
			DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(
					UserRegisterPhonenumberActivity.this,
					UserLoginActivity.class);
			Bundle data = new Bundle();
			// The number is passed under the same key that this activity reads its own pre-fill
			// from.
			data.putString(ActivityConstants.BK_USER_PHONE_NUMBER, mUserPhoneNumber);
			intent.putExtras(data);
			popFinish();
			startActivityForResult(intent, ActivityConstants.REQC_USER_LOGIN);
		}
	}

	private class DialogNegativeOnClickListener implements
			DialogInterface.OnClickListener {

		/**
		 * Cancel adds nothing beyond the dialog closing, so the user stays on this screen to edit
		 * the number.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}
}
