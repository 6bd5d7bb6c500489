/*
 * Lets a logged-in user change their password. The old password must be typed twice and match,
 * both the old and the new password must pass validPasswd, and only then is UserAPI.resetpwd sent
 * with the phone number from the user preferences. Success closes the screen, stores the new
 * password locally and shows a toast; failure shows a toast and keeps the screen open.
 */
package com.obdaza.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.obdaza.R;
import com.obdaza.global.GlobalApplication;
import com.obdaza.http.api.RegisterAPI;
import com.obdaza.http.api.UserAPI;
import com.obdaza.http.handler.BasicErrorToastResponseHandler;
import com.obdaza.http.response.ServerResponse;
import com.obdaza.utils.SPMUtils;
import com.obdaza.utils.ToastUtils;

public class UserChpwdActivity extends BaseActivity implements OnClickListener {
	public static final String TAG = UserChpwdActivity.class.getSimpleName();
	
	private EditText mUserOldpwdEdt;
	private EditText mUserOldpwdConfirmEdt;
	private EditText mUserNewpwdEdt;
	
	private String mUserOldpwd;
	private String mUserOldpwdConfirm;
	private String mUserNewpwd;
	
	private Button mReturnBtn;
	private Button mTitleBtn;
	private Button mSubmitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_chpwd);
		init();
	}

	@Override
	protected void preInit() {
		super.preInit();
		
		// These fields are filled from the inputs only when submit is tapped.
		mUserOldpwd = null;
		mUserOldpwdConfirm = null;
		mUserNewpwd = null;
	}

	@Override
	protected void findViews() {
		super.findViews();
		
		mReturnBtn = (Button) findViewById(R.id.control_header_left_btn);
		mTitleBtn = (Button) findViewById(R.id.control_header_title_btn);
		mSubmitBtn = (Button) findViewById(R.id.control_bottom_btn);
		
		mUserOldpwdEdt = (EditText) findViewById(R.id.user_chpwd_oldpwd_edt);
		mUserOldpwdConfirmEdt = (EditText) findViewById(R.id.user_chpwd_oldpwd_confirm_edt);
		mUserNewpwdEdt = (EditText) findViewById(R.id.user_chpwd_newpwd_edt);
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
		
		mTitleBtn.setText(R.string.user_chpwd_title);
		mSubmitBtn.setText(R.string.user_chpwd_submit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.control_header_left_btn:
			popFinish();
			break;
		case R.id.control_bottom_btn:
			// Falls back to the -1L default when the key is absent, and the request is still sent
			// with that value.
			long userPhoneNumber = GlobalApplication.getUserSPM().get("userPhoneNumber", -1L);
			mUserOldpwd = mUserOldpwdEdt.getText().toString();
			mUserOldpwdConfirm = mUserOldpwdConfirmEdt.getText().toString();
			mUserNewpwd = mUserNewpwdEdt.getText().toString();
			// Each failed check breaks out of the switch, so no request is sent.
			if (!validPasswd(mUserOldpwd)) {
				break;
			}
			if (!TextUtils.equals(mUserOldpwd, mUserOldpwdConfirm)) {
				// 提示两次输入老密码不一致
				ToastUtils.showShortToast(this, R.string.user_chpwd_toast_mismatch);
				break;
			}
			if (!validPasswd(mUserNewpwd)) {
				break;
			}
			UserAPI.getInstance().resetpwd(userPhoneNumber, mUserOldpwd, mUserNewpwd, 
					new BasicErrorToastResponseHandler(RegisterAPI.TAG,"account", this) {
				@Override
				protected void afterFailure(String content) {
					ToastUtils.showShortToast(UserChpwdActivity.this, R.string.user_chpwd_toast_failed);
				}

				@Override
				protected void afterSuccess(ServerResponse sres) {
					super.afterSuccess(sres);
					UserChpwdActivity.this.popFinish();
					// Saving the new password keeps the stored credentials that auto-login reads
					// in step with the server.
					SPMUtils.setUserPassword(GlobalApplication.getUserSPM(), mUserNewpwd);
					// 重置密码成功
					ToastUtils.showShortToast(UserChpwdActivity.this, R.string.user_chpwd_toast_success);
				}
			});
			break;

		default:
			break;
		}
	}

}
