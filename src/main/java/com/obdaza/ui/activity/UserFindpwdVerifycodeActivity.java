/*
 * Middle step of password recovery: it asks the server to send a verify code to the phone number
 * received in the intent, then checks the code the user types. doGetCode sends RegisterAPI.getcode
 * and starts a 60-second TimeCount. While that countdown runs, the header's right button, used
 * here as a retry button, is unclickable and shows the seconds left; when the countdown finishes,
 * the button is re-enabled for another request. A successful RegisterAPI.verify forwards the phone
 * number to UserFindpwdSetpwdActivity. A failed one ends the countdown at once so the user can ask
 * for a new code. The timer is created in preInit and cancelled on back and on destroy.
 */
package com.obdaza.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdaza.R;
import com.obdaza.global.ActivityConstants;
import com.obdaza.http.api.RegisterAPI;
import com.obdaza.http.handler.BasicErrorToastResponseHandler;
import com.obdaza.http.response.ServerResponse;
import com.obdaza.utils.ToastUtils;

public class UserFindpwdVerifycodeActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String TAG = UserFindpwdVerifycodeActivity.class
			.getSimpleName();
	private Button mReturnBtn;
	private Button mTitleBtn;
	private Button mSubmitBtn;
	private EditText mVerifyCodeEdt;
	private TextView mVerifyCodeToPhonenumberTv;
	private Button mVerifyCodeRetryBtn;
	/**
	 * Created in preInit rather than at field declaration, because its own field initializers read
	 * string resources through the activity.
	 */
	private TimeCount mVerifyCodeRetryTC;
	private String mUserPhoneNumber;
	private String mUserInputVerifyCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_register_verify_code);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending ticks so they no longer touch the retry button once the activity is gone.
		mVerifyCodeRetryTC.cancel();
	}

	@Override
	protected void preInit() {
		super.preInit();
		mUserPhoneNumber = getIntent().getExtras().getString(
				ActivityConstants.BK_USER_PHONE_NUMBER);
		mUserInputVerifyCode = null;
		// 60 * 1000 ms in total with a tick every 1000 ms, so the label counts down once per
		// second from about 60.
		mVerifyCodeRetryTC = new TimeCount(60 * 1000, 1000);
	}

	@Override
	protected void findViews() {
		super.findViews();
		this.mReturnBtn = (Button) this
				.findViewById(R.id.control_header_left_btn);
		this.mTitleBtn = (Button) this
				.findViewById(R.id.control_header_title_btn);
		this.mVerifyCodeRetryBtn = (Button) this
				.findViewById(R.id.control_header_right_btn);
		this.mSubmitBtn = (Button) this.findViewById(R.id.control_bottom_btn);
		this.mVerifyCodeEdt = (EditText) this
				.findViewById(R.id.user_register_verifycode_edt);
		this.mVerifyCodeToPhonenumberTv = (TextView) this
				.findViewById(R.id.user_register_verify_code_to_phonenumber_tv);

	}

	@Override
	protected void setListeners() {
		super.setListeners();
		this.mReturnBtn.setOnClickListener(this);
		this.mSubmitBtn.setOnClickListener(this);
		this.mVerifyCodeRetryBtn.setOnClickListener(this);
	}

	@Override
	protected void postInit() {
		super.postInit();
		this.mTitleBtn.setText(R.string.user_register_verifycode_title);
		// request for server to getcode and start count down.
		doGetCode();

		// The header's right button becomes visible here as the retry control, and its clicks are
		// routed to doGetCode.
		this.mVerifyCodeRetryBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.control_header_left_btn:
			// Cancelled before leaving so no tick fires against the finishing screen.
			mVerifyCodeRetryTC.cancel();
			popFinish();
			break;
		case R.id.control_header_right_btn:
			doGetCode();
			break;
		case R.id.control_bottom_btn:
			mUserInputVerifyCode = mVerifyCodeEdt.getText().toString();
			// A code that validVerifyCode rejects stops here, and no verify request is sent.
			if (!validVerifyCode(mUserInputVerifyCode)) {
				break;
			}

			// request for server to verify
			RegisterAPI.getInstance().verify(Long.valueOf(mUserPhoneNumber),
					mUserInputVerifyCode,
					new BasicErrorToastResponseHandler(RegisterAPI.TAG,
							"verify", this) {
						@Override
						protected void afterFailure(String content) {
							super.afterFailure(content);
							ToastUtils
									.showLongToast(
											UserFindpwdVerifycodeActivity.this,
											R.string.user_register_verifycode_failed);
							// cancel stops the countdown, and calling onFinish directly restores
							// the retry label and clickability. The user can then request a new
							// code without waiting out the 60 seconds.
							mVerifyCodeRetryTC.cancel();
							mVerifyCodeRetryTC.onFinish();
						}

						@Override
						protected void afterSuccess(ServerResponse sres) {
							super.afterSuccess(sres);

							// startActivity to setpwd
							Intent intent = new Intent(
									UserFindpwdVerifycodeActivity.this,
									UserFindpwdSetpwdActivity.class);

							// Only the phone number is forwarded; the verified code is not passed
							// on to the set-password step.
							Bundle bundle = new Bundle();
							bundle.putString(ActivityConstants.BK_USER_PHONE_NUMBER,
									mUserPhoneNumber);
							intent.putExtras(bundle);
							startActivityForResult(intent, ActivityConstants.REQC_USER_REGISTER_SETPWD);
						}

					});
			break;
		}
	}

	/***
	 * do request server send verify code to mUserPhoneNumber
	 */
	private void doGetCode() {
		// request for server to send the verify code
		RegisterAPI.getInstance().getcode(Long.valueOf(mUserPhoneNumber),
				new BasicErrorToastResponseHandler(RegisterAPI.TAG, "getcode",
						this) {
					@Override
					protected void afterSuccess(ServerResponse sres) {
						super.afterSuccess(sres);
						// The number appears only once the server reports success, showing the
						// user where the code was sent.
						mVerifyCodeToPhonenumberTv.setText(mUserPhoneNumber);
					}
				});
		// Started as soon as the request is queued, not when it answers. Calling start again on a
		// running CountDownTimer restarts the full 60 seconds.
		mVerifyCodeRetryTC.start();
	}

	/**
	 * Drives the retry button: each tick disables the button and shows the remaining seconds, and
	 * finish re-enables it with the retry label.
	 */
	private class TimeCount extends CountDownTimer {
		/**
		 * All three labels are read once, when the timer is constructed, from the enclosing
		 * activity's resources.
		 */
		private final String mTickSuffixText = UserFindpwdVerifycodeActivity.this.getResources().getString(R.string.user_register_verifycode_retry_wait_suffix);
		private final String mTickPrefixText = UserFindpwdVerifycodeActivity.this.getResources().getString(R.string.user_register_verifycode_retry_wait_prefix);
		private final String mFinishedText = UserFindpwdVerifycodeActivity.this.getResources().getString(R.string.user_register_verifycode_retry_btn);
		
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mVerifyCodeRetryBtn.setText(mFinishedText);
			mVerifyCodeRetryBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mVerifyCodeRetryBtn.setClickable(false);
			// Integer division truncates, so for example 59400 ms left shows prefix + 59 + suffix.
			mVerifyCodeRetryBtn.setText(mTickPrefixText + millisUntilFinished
					/ 1000 + mTickSuffixText);
		}

	}
}
