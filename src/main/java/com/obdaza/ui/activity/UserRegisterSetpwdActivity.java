/*
 * Final registration step: takes a password twice and creates the account for the phone number
 * handed over by the previous screen. The number is read in preInit. On submit, the password is
 * validated, compared with its confirmation, and sent with the device UUID to RegisterAPI.account.
 * A successful response is parsed into a UserInfo, and the login credentials and user info are
 * stored in the user preference store. The activity stack is then popped and the photo screen is
 * opened with the logged-in flag set. A failed request or an unparsable response ends in a failure
 * toast.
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

public class UserRegisterSetpwdActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String TAG = UserRegisterSetpwdActivity.class
			.getSimpleName();

	private String mUserPhoneNumber;
	private String mUserPassword;
	private String mUserPasswordConfirm;

	private Button mReturnBtn;
	private Button mTitleBtn;
	private EditText mUserPasswordEdt;
	private EditText mUserPasswordConfirmEdt;
	private Button mSubmitBtn;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_register_setpwd);
		init();
	}

	protected void preInit() {
		super.preInit();
		// The launching intent must carry extras, because getExtras() returns null otherwise and
		// this line throws. If only the key is absent, the number stays null and Long.valueOf
		// throws NumberFormatException on submit.
		Bundle extra = getIntent().getExtras();
		mUserPhoneNumber = extra.getString(ActivityConstants.BK_USER_PHONE_NUMBER);
		// Both password fields start null and are filled from the edit texts on each submit click.
		mUserPassword = null;
		mUserPasswordConfirm = null;
	}

	protected void findViews() {
		super.findViews();
		mReturnBtn = (Button) findViewById(R.id.control_header_left_btn);
		mTitleBtn = (Button) findViewById(R.id.control_header_title_btn);
		mSubmitBtn = (Button) findViewById(R.id.control_bottom_btn);
		mUserPasswordEdt = (EditText) findViewById(R.id.user_register_setpwd_pwd_edt);
		mUserPasswordConfirmEdt = (EditText) findViewById(R.id.user_register_setpwd_pwd_confirm_edt);
	}

	protected void setListeners() {
		super.setListeners();
		mReturnBtn.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
	}

	protected void postInit() {
		super.postInit();
		mTitleBtn.setText(R.string.user_register_setpwd_title);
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
			// The format check runs before the comparison, so the mismatch toast only appears when
			// the first password passes validation.
			if (validPasswd(mUserPassword)) {
				// TextUtils.equals also treats two nulls as equal, although both strings come from
				// getText().toString() here.
				if (TextUtils.equals(mUserPassword, mUserPasswordConfirm)) {
					RegisterAPI.getInstance().account(
							Long.valueOf(mUserPhoneNumber), mUserPassword,
							GlobalApplication.getDeviceStringUUID(),
							new BasicErrorToastResponseHandler(RegisterAPI.TAG,
									"account", this) {
								// Unlike afterSuccess below, super.afterFailure is not called; the
								// only step taken here is the failure toast.
								protected void afterFailure(String content) {
									ToastUtils
											.showLongToast(
													UserRegisterSetpwdActivity.this,
													R.string.user_register_failed);
								}

								protected void afterSuccess(
										ServerResponse sres) {
									super.afterSuccess(sres);
									UserInfo userBaseInfo;
									try {
										// Only the first object of the user-base-info array in the
										// result is used.
										userBaseInfo = new UserInfo(
												sres.getJSONArrayFirstObjFromObjResult(ServerResponse.KEY_ARRAY_USER_BASE_INFO));
									} catch (JSONException e) {
										e.printStackTrace();
										ToastUtils
												.showLongToast(
														UserRegisterSetpwdActivity.this,
														R.string.user_register_failed);
										// Returning before the saves means nothing is stored and
										// no navigation happens when parsing fails.
										return;
									}
									// Credentials are written before the user info and before the
									// stack is popped, and both writes go to the same preference
									// store.
									SPMUtils.saveUserLoginInfo(
											Long.valueOf(mUserPhoneNumber),
											mUserPassword, GlobalApplication
													.getUserSPM());
									SPMUtils.saveUserInfo(userBaseInfo,
											GlobalApplication.getUserSPM());
									// popAll runs before the new activity is started, so
									// TakePhotoActivity is launched after the earlier screens are
									// popped, with BK_HAS_LOGINED set to true.
									GlobalApplication.getActivityManager().popAll();
									Intent intent = new Intent(
											UserRegisterSetpwdActivity.this,
											TakePhotoActivity.class);
									Bundle data = new Bundle();
									data.putBoolean(ActivityConstants.BK_HAS_LOGINED, true);
									intent.putExtras(data);
									startActivityForResult(intent, ActivityConstants.REQC_TAKE_PHOTO);
									ToastUtils
											.showLongToast(
													UserRegisterSetpwdActivity.this,
													R.string.user_register_success);
								}
							});
				} else {
					ToastUtils.showLongToast(this,
							R.string.user_register_setpwd_pwd_mismatch);
				}
			}
			break;

		default:
			break;
		}
	}
}
