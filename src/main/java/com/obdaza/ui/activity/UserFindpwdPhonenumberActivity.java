/*
 * First step of password recovery: it reads a phone number, asks RegisterAPI.exist whether that
 * number is registered, and branches on the answer. A registered number is passed under
 * BK_USER_PHONE_NUMBER to UserFindpwdVerifycodeActivity. An unregistered one raises a dialog whose
 * positive button sends the same number to UserRegisterPhonenumberActivity. mUserPhoneNumber is
 * the state shared by the click handler, the asynchronous response handler and the dialog
 * listener, so each of them reads the number from the most recent submit.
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

public class UserFindpwdPhonenumberActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String TAG = UserFindpwdPhonenumberActivity.class
			.getSimpleName();
	private Button mReturnBtn;
	private Button mTitleBtn;
	private Button mSubmitBtn;
	private EditText mUserPhoneNumberEdt;
	/**
	 * Set on every submit and read later by the exist response handler and by the register dialog
	 * listener.
	 */
	private String mUserPhoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the registration phone number layout, and postInit replaces its title with the
		// recovery title.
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
		this.mReturnBtn = (Button) this
				.findViewById(R.id.control_header_left_btn);
		this.mTitleBtn = (Button) this
				.findViewById(R.id.control_header_title_btn);
		this.mSubmitBtn = (Button) this
				.findViewById(R.id.control_bottom_btn);
		this.mUserPhoneNumberEdt = (EditText) this
				.findViewById(R.id.user_register_phonenumber_edt);

	}

	@Override
	protected void setListeners() {
		super.setListeners();
		this.mReturnBtn.setOnClickListener(this);
		this.mSubmitBtn.setOnClickListener(this);
	}

	@Override
	protected void postInit() {
		super.postInit();
		// Depends on findViews having assigned mTitleBtn first, otherwise this dereferences null.
		this.mTitleBtn.setText(R.string.user_findpwd_phonenumber_title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.control_header_left_btn:
			popFinish();
			break;
		case R.id.control_bottom_btn:
			mUserPhoneNumber = mUserPhoneNumberEdt.getText().toString();
			// Input the check rejects stops here, so no request is sent and Long.valueOf below
			// only parses numbers that validPhoneNumber accepted.
			if (!validPhoneNumber(mUserPhoneNumber))
				break;
			RegisterAPI.getInstance().exist(Long.valueOf(mUserPhoneNumber),
					new BasicErrorToastResponseHandler(RegisterAPI.TAG,
							"exist", this) {
						@Override
						protected void afterSuccess(ServerResponse sres) {
							super.afterSuccess(sres);
							int exist = sres.getIntFromObjResultByKey(ServerResponse.KEY_INT_REGISTER_EXIST);
							// Zero means the server does not know the number. Any other value, not
							// just 1, counts as registered and moves on to code verification.
							if (exist == 0) {
								// number not registered: offer to register
								Dialog alertDialog = new AlertDialog.Builder(
										UserFindpwdPhonenumberActivity.this)
										.setMessage(
												R.string.user_findpwd_phonenumber_not_exist_dialog_text)
										.setPositiveButton(
												R.string.dialog_register,
												new DialogPositiveOnClickListener())
										.setNegativeButton(
												R.string.dialog_cancel,
												new DialogNegativeOnClickListener())
										.create();
								alertDialog.show();
							} else {
								Intent intent = new Intent(
										UserFindpwdPhonenumberActivity.this,
										UserFindpwdVerifycodeActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString(ActivityConstants.BK_USER_PHONE_NUMBER,
										mUserPhoneNumber);
								intent.putExtras(bundle);
								startActivityForResult(intent, ActivityConstants.REQC_USER_REGISTER_VERIFYCODE);

							}

						}
					});
			break;
		}
	}

	/**
	 * Positive dialog action: it finishes this screen through popFinish, then starts registration
	 * with the entered number prefilled under the same bundle key the verify screen uses.
	 */
	private class DialogPositiveOnClickListener implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(UserFindpwdPhonenumberActivity.this,
					UserRegisterPhonenumberActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(ActivityConstants.BK_USER_PHONE_NUMBER, mUserPhoneNumber);
			intent.putExtras(bundle);
			UserFindpwdPhonenumberActivity.this.popFinish();
			startActivityForResult(intent, ActivityConstants.REQC_USER_REGISTER_PHONENUMBER);
		}
	}

	/**
	 * Empty on purpose: AlertDialog dismisses itself when a button is clicked, so cancel only
	 * closes the dialog and leaves the user on this screen to correct the number.
	 */
	private class DialogNegativeOnClickListener implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}
}
