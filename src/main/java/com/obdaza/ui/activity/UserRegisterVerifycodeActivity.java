/*
 * Second registration step: requests a verification code for the phone number from the previous
 * screen, checks the code the user types, and opens the password screen on success. A 60-second
 * CountDownTimer guards the retry button in the header. Each code request starts the timer, onTick
 * disables the button and shows the remaining seconds, and onFinish re-enables it. The timer is
 * created in preInit and cancelled on back and in onDestroy, so it must exist before either of
 * those runs. A failed verification ends the countdown at once so that a new code can be
 * requested.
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

public class UserRegisterVerifycodeActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String TAG = UserRegisterVerifycodeActivity.class
			.getSimpleName();

	private String mUserPhoneNumber;
	private String mUserInputVerifyCode;

	private Button mReturnBtn;
	private Button mTitleBtn;
	private Button mVerifyCodeRetryBtn;
	private EditText mVerifyCodeEdt;
	private Button mSubmitBtn;
	private TextView mVerifyCodeToPhonenumberTv;

	/**
	 * This timer is created in preInit with a 60000 ms span and a 1000 ms tick. onDestroy calls
	 * cancel on it without a null check.
	 */
	private TimeCount mVerifyCodeRetryTC;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_register_verify_code);
		init();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further onTick calls that would otherwise change the button of a
		// destroyed activity.
		mVerifyCodeRetryTC.cancel();
	}

	protected void preInit() {
		super.preInit();
		Bundle extra = getIntent().getExtras();
		// As on the password screen, the intent must carry extras containing the phone-number key.
		mUserPhoneNumber = extra.getString(ActivityConstants.BK_USER_PHONE_NUMBER);
		mUserInputVerifyCode = null;
		mVerifyCodeRetryTC = new TimeCount(60000L, 1000L);
	}

	protected void findViews() {
		super.findViews();
		mReturnBtn = (Button) findViewById(R.id.control_header_left_btn);
		mTitleBtn = (Button) findViewById(R.id.control_header_title_btn);
		mVerifyCodeRetryBtn = (Button) findViewById(R.id.control_header_right_btn);
		mSubmitBtn = (Button) findViewById(R.id.control_bottom_btn);
		mVerifyCodeEdt = (EditText) findViewById(R.id.user_register_verifycode_edt);
		mVerifyCodeToPhonenumberTv = (TextView) findViewById(R.id.user_register_verify_code_to_phonenumber_tv);
	}

	protected void setListeners() {
		super.setListeners();
		mReturnBtn.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
		mVerifyCodeRetryBtn.setOnClickListener(this);
	}

	protected void postInit() {
		super.postInit();
		mTitleBtn.setText(R.string.user_register_verifycode_title);
		// get verify code from server
		doGetCode();
		// The button is made visible after doGetCode has already started the timer that controls
		// its text and clickability.
		mVerifyCodeRetryBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.control_header_left_btn:
			// This stops the countdown before leaving. onDestroy cancels it again, which has no
			// further effect.
			mVerifyCodeRetryTC.cancel();
			popFinish();
			break;
		case R.id.control_bottom_btn:
			mUserInputVerifyCode = mVerifyCodeEdt.getText().toString();
			if (validVerifyCode(mUserInputVerifyCode)) {
				// submit server for verify code
				RegisterAPI.getInstance().verify(
						Long.valueOf(mUserPhoneNumber),
						mUserInputVerifyCode,
						new BasicErrorToastResponseHandler(RegisterAPI.TAG,
								"verify", this) {
							protected void afterFailure(String content) {
								super.afterFailure(content);
								ToastUtils
										.showLongToast(
												UserRegisterVerifycodeActivity.this,
												R.string.user_register_verifycode_failed);
								// Calling cancel and then onFinish directly re-enables the retry
								// button and shows its normal text at once, instead of waiting out
								// the rest of the 60 seconds.
								mVerifyCodeRetryTC.cancel();
								mVerifyCodeRetryTC.onFinish();
							}

							protected void afterSuccess(
									ServerResponse sres) {
								super.afterSuccess(sres);
								// jump to UserRegisterSetpwdActivity
								Intent intent = new Intent(
										UserRegisterVerifycodeActivity.this,
										UserRegisterSetpwdActivity.class);
								Bundle data = new Bundle();
								data.putString(ActivityConstants.BK_USER_PHONE_NUMBER,
										mUserPhoneNumber);
								intent.putExtras(data);
								// Only the phone number is forwarded; the entered code is not
								// passed on.
								startActivityForResult(intent, ActivityConstants.REQC_USER_REGISTER_SETPWD);
							}
						});
			}
			break;
		case R.id.control_header_right_btn:
			// While a countdown runs, onTick keeps the button unclickable, so this path normally
			// runs after onFinish or after a failed verification.
			doGetCode();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取新的验证码
	 */
	private void doGetCode() {
		// get verify code from server
		RegisterAPI.getInstance().getcode(Long.valueOf(mUserPhoneNumber),
				new BasicErrorToastResponseHandler(RegisterAPI.TAG,
						"getcode", this) {
					protected void afterSuccess(ServerResponse sres) {
						super.afterSuccess(sres);
						// The target-number label is filled only once the server accepts the
						// request.
						mVerifyCodeToPhonenumberTv.setText(mUserPhoneNumber);
					}
				});
		// start() runs right after the request is issued, independent of the response handler, so
		// the countdown runs even when getcode fails.
		mVerifyCodeRetryTC.start();
	}

	/**
	 * 验证码重新获取时间控制 60s
	 */
	private class TimeCount extends CountDownTimer {
		/**
		 * These strings are resolved once, when the timer is built in preInit, from the enclosing
		 * activity's resources.
		 */
		private final String mFinishedText = getResources().getString(R.string.user_register_verifycode_retry_btn);
		private final String mTickPrefixText = getResources().getString(R.string.user_register_verifycode_retry_wait_prefix);
		private final String mTickSuffixText = getResources().getString(R.string.user_register_verifycode_retry_wait_suffix);
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			mVerifyCodeRetryBtn.setText(mFinishedText);
			// Re-enabling the button here is what lets a new code be requested. The verify failure
			// handler also calls this method directly.
			mVerifyCodeRetryBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			mVerifyCodeRetryBtn.setClickable(false);
			// Integer division truncates, so 59999 ms remaining shows as 59 and 1500 ms shows as
			// 1.
			mVerifyCodeRetryBtn.setText(mTickPrefixText + millisUntilFinished / 1000
					+ mTickSuffixText);
		}
	}
}
