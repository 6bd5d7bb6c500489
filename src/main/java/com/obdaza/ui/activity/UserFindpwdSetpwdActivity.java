/*
 * Last step of password recovery: it takes a new password twice, checks it, and sends it to
 * RegisterAPI.findpwd together with the phone number and the device UUID. The phone number comes
 * from the verify-code screen in the intent extras under BK_USER_PHONE_NUMBER and is read in
 * preInit, before any click can use it. On success the returned user info is parsed, and the login
 * credentials and profile are saved to the user SharedPreferences. The activity manager's popAll
 * is then called and TakePhotoActivity is started, flagged as logged in.
 */
package com.obdaza.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obdaza.R;
import com.obdaza.global.ActivityConstants;
import com.obdaza.global.GlobalApplication;
import com.obdaza.http.api.RegisterAPI;
import com.obdaza.http.handler.BasicErrorToastResponseHandler;
import com.obdaza.http.response.ServerResponse;
import com.obdaza.http.response.UserInfo;
import com.obdaza.utils.SPMUtils;
import com.obdaza.utils.ToastUtils;

import org.json.JSONException;

public class UserFindpwdSetpwdActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String TAG = UserFindpwdSetpwdActivity.class
			.getSimpleName();
	private Button mReturnBtn;
	private Button mTitleBtn;
	private Button mSubmitBtn;
	private EditText mUserPasswordEdt;
	private EditText mUserPasswordConfirmEdt;
	private String mUserPhoneNumber;
	private String mUserPassword;
	private String mUserPasswordConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_register_setpwd);
		init();
	}

	@Override
	protected void preInit() {
		super.preInit();
		mUserPhoneNumber = getIntent().getExtras().getString(
				ActivityConstants.BK_USER_PHONE_NUMBER);
		// Both passwords stay null until the first submit fills them from the two inputs.
		mUserPassword = null;
		mUserPasswordConfirm = null;
	}

	@Override
	protected void findViews() {
		super.findViews();
		this.mReturnBtn = (Button) this
				.findViewById(R.id.control_header_left_btn);
		this.mTitleBtn = (Button) this
				.findViewById(R.id.control_header_title_btn);
		this.mSubmitBtn = (Button) this.findViewById(R.id.control_bottom_btn);
		this.mUserPasswordEdt = (EditText) this
				.findViewById(R.id.user_register_setpwd_pwd_edt);
		this.mUserPasswordConfirmEdt = (EditText) this
				.findViewById(R.id.user_register_setpwd_pwd_confirm_edt);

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
		this.mTitleBtn.setText(R.string.user_findpwd_setpwd_title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.control_header_left_btn:
			popFinish();
			break;
		case R.id.control_bottom_btn:
			mUserPassword = mUserPasswordEdt.getText().toString();
			mUserPasswordConfirm = mUserPasswordConfirmEdt.getText().toString();
			// validPasswd checks only the first field. The confirmation is then compared with
			// TextUtils.equals, and a mismatch shows a toast and sends no request.
			if (!validPasswd(mUserPassword)) {
				break;
			} else {
				if (!TextUtils.equals(mUserPassword, mUserPasswordConfirm)) {
					ToastUtils.showLongToast(this,
							R.string.user_register_setpwd_pwd_mismatch);
					break;
				}
			}

			// request for server to findpwd
			RegisterAPI.getInstance().findpwd(
					Long.valueOf(mUserPhoneNumber),
					mUserPassword,
					GlobalApplication.getDeviceStringUUID(),
					new BasicErrorToastResponseHandler(RegisterAPI.TAG,
							"findpwd", this) {

						// Replaces the inherited failure handling without calling super, and shows
						// the find-password failure toast instead.
						@Override
						protected void afterFailure(String content) {
							ToastUtils.showShortToast(
									UserFindpwdSetpwdActivity.this,
									R.string.user_findpwd_failed);
						}

						@Override
						protected void afterSuccess(ServerResponse sres) {
							super.afterSuccess(sres);
							// update userinfo in sharedPreferences
							// json array should contains user info array
							UserInfo userInfo;
							// The user record is the first object of the KEY_ARRAY_USER_BASE_INFO
							// array. If parsing throws, the failure toast is shown and the method
							// returns before any preferences are written, so no partial login
							// state is stored.
							try {
								userInfo = new UserInfo(
										sres.getJSONArrayFirstObjFromObjResult(ServerResponse.KEY_ARRAY_USER_BASE_INFO));
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtils
										.showShortToast(
												UserFindpwdSetpwdActivity.this,
												R.string.user_findpwd_failed);
								return;
							}

							// login success
							SPMUtils.saveUserLoginInfo(
									Long.valueOf(mUserPhoneNumber),
									mUserPassword, GlobalApplication.getUserSPM());
							// Written after the credentials, which are the phone number and the
							// password just submitted. Both go into the same GlobalApplication
							// user preferences store.
							SPMUtils.saveUserInfo(userInfo, GlobalApplication.getUserSPM());

							// Runs only after both preference writes succeed. The bundle below
							// marks the launch of TakePhotoActivity with BK_HAS_LOGINED set to
							// true.
							GlobalApplication
									.getActivityManager().popAll();

							// startActivity to TakePhotoActivity
							Intent intent = new Intent(
									UserFindpwdSetpwdActivity.this,
									TakePhotoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean(ActivityConstants.BK_HAS_LOGINED, true);
							intent.putExtras(bundle);
							startActivityForResult(intent, ActivityConstants.REQC_TAKE_PHOTO);
							
							// The success toast comes last, after the preferences are saved and
							// the next screen has been requested.
							ToastUtils.showLongToast(
									UserFindpwdSetpwdActivity.this,
									R.string.user_findpwd_success);
						}

					});

			break;
		}
	}
}
