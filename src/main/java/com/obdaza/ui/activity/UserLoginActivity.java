/*
 * Signs a user in with a phone number and password. On submit it checks both fields, asks the
 * server whether the number is registered, and then either offers registration or sends the login
 * request. On a successful login it stores the credentials and user info, closes every activity
 * and opens TakePhotoActivity. The phone number field is shared between the click handler, the
 * nested asynchronous callbacks and the registration dialog listener.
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
import android.widget.Toast;

import com.obdaza.R;
import com.obdaza.global.ActivityConstants;
import com.obdaza.global.GlobalApplication;
import com.obdaza.http.api.LoginAPI;
import com.obdaza.http.api.RegisterAPI;
import com.obdaza.http.handler.BasicErrorToastResponseHandler;
import com.obdaza.http.response.ServerResponse;
import com.obdaza.http.response.UserInfo;
import com.obdaza.utils.SPMUtils;
import com.obdaza.utils.ToastUtils;

import org.json.JSONException;

public class UserLoginActivity extends BaseActivity implements View.OnClickListener
{
	@SuppressWarnings("unused")
	public static final String TAG = UserLoginActivity.class.getSimpleName();
	
	private Button mReturnBtn; //页头返回按钮
	private Button mTitleBtn; //页头标题栏
	private Button mLoginBtn; //页尾登录按钮
	
	private Button mFindpwdBtn; //找回密码按钮

	private EditText mUserPhoneNumberEdt; //用户手机号
	private EditText mUserPasswordEdt; //用户密码

	/**
	 * Read again inside the asynchronous callbacks and by DialogPositiveOnClickListener, so it
	 * holds whatever the field contained at the last submit.
	 */
	private String mUserPhoneNumber; //获取输入的手机号
	private String mUserPassword; //获取输入的密码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		
		init();
	}
	
	@Override
	protected void preInit() {
		super.preInit();
	}
	
	@Override
	protected void findViews() {
		super.findViews();
		
		mReturnBtn = (Button)findViewById(R.id.control_header_left_btn);
		mTitleBtn = (Button)findViewById(R.id.control_header_title_btn);
		mLoginBtn = (Button)findViewById(R.id.control_bottom_btn);
		
		mFindpwdBtn = (Button)findViewById(R.id.user_login_findpwd_btn);
		
		mUserPhoneNumberEdt = (EditText)findViewById(R.id.user_login_phonenumber_edt);
		mUserPasswordEdt = (EditText)findViewById(R.id.user_login_password_edt);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		
		mReturnBtn.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);
		
		mFindpwdBtn.setOnClickListener(this);
	}

	@Override
	protected void postInit() {
		super.postInit();
		
		mTitleBtn.setText(R.string.user_login_title);
		mLoginBtn.setText(R.string.user_login_btn);
		
		// A number passed in the extras (for example from another account screen) prefills the
		// field; otherwise the field is set to empty.
		if(getIntent() != null)
		{
			Bundle bundle = getIntent().getExtras();
			if(bundle != null)
			{
				mUserPhoneNumber = bundle.getString(ActivityConstants.BK_USER_PHONE_NUMBER, null);
				if(mUserPhoneNumber != null)
				{
					mUserPhoneNumberEdt.setText(mUserPhoneNumber);
					
					return;
				}
			}
		}
		
		mUserPhoneNumber = "";
		mUserPhoneNumberEdt.setText(mUserPhoneNumber);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.control_bottom_btn:
				mUserPhoneNumber = mUserPhoneNumberEdt.getText().toString();
				// Either check returning false stops the submit without sending any request.
				if(!validPhoneNumber(mUserPhoneNumber))
				{
					return;
				}
				
				mUserPassword = mUserPasswordEdt.getText().toString();
				if(!validPasswd(mUserPassword))
				{
					return;
				}
				
				// Long.valueOf throws NumberFormatException on non-numeric text, so this depends
				// on validPhoneNumber having rejected such input.
				RegisterAPI.getInstance().exist(Long.valueOf(mUserPhoneNumber),
						new BasicErrorToastResponseHandler(RegisterAPI.TAG, "exist", this) {
							@Override
							protected void afterSuccess(ServerResponse sres) {
								super.afterSuccess(sres);
								int exist = sres.getIntFromObjResultByKey(ServerResponse.KEY_INT_REGISTER_EXIST);
								// A result of 0 means the number is not registered: instead of
								// logging in, a dialog offers to go to registration.
								if(exist == 0)
								{
									Dialog alertDialog = new AlertDialog.Builder(UserLoginActivity.this)
									.setMessage(R.string.user_login_phonenumber_not_exist_dialog_text)
									.setPositiveButton(R.string.dialog_register, new DialogPositiveOnClickListener())
									.setNegativeButton(R.string.dialog_cancel, new DialogNegativeOnClickListener())
									.create();
									alertDialog.show();
								}
								else
								{
									LoginAPI.getInstance().index(Long.valueOf(mUserPhoneNumber), mUserPassword,
											GlobalApplication.getDeviceStringUUID(),
											new BasicErrorToastResponseHandler(LoginAPI.TAG, "index", UserLoginActivity.this) {
												@Override
												protected void afterFailure(String content) {
													ToastUtils.showLongToast(UserLoginActivity.this, R.string.user_login_failed_toast);
												}
												
												@Override
												protected void afterSuccess(ServerResponse sres) {
													super.afterSuccess(sres);
													
													UserInfo userBaseInfo;
													// The user info is parsed before anything is saved,
													// so a malformed response stops here and leaves the
													// stored login state as it was.
													try {
														userBaseInfo = new UserInfo(
																sres.getJSONArrayFirstObjFromObjResult(ServerResponse.KEY_ARRAY_USER_BASE_INFO));
													} catch (JSONException e) {
														e.printStackTrace();
														
														Toast.makeText(UserLoginActivity.this, R.string.user_login_failed_toast, Toast.LENGTH_LONG).show();
														
														return;
													}
													
													SPMUtils.saveUserLoginInfo(Long.valueOf(mUserPhoneNumber), mUserPassword, GlobalApplication.getUserSPM());
													SPMUtils.saveUserInfo(userBaseInfo, GlobalApplication.getUserSPM());
													
													// All activities are closed before TakePhotoActivity
													// starts, so it becomes the only screen;
													// BK_HAS_LOGINED tells it the user has just signed
													// in.
													GlobalApplication.getActivityManager().popAll();
													
													Intent intentTakePhoto = new Intent(UserLoginActivity.this, TakePhotoActivity.class);
													Bundle bundle = new Bundle();
													bundle.putBoolean(ActivityConstants.BK_HAS_LOGINED, true);
													intentTakePhoto.putExtras(bundle);
													startActivityForResult(intentTakePhoto, ActivityConstants.REQC_TAKE_PHOTO);
													
													ToastUtils.showLongToast(UserLoginActivity.this, R.string.user_login_success_toast);
												}
											}
									);
								}
							}
						}
				);
				break;
				
			case R.id.control_header_left_btn:
				popFinish();
				break;

			case R.id.user_login_findpwd_btn:
				Intent intentFindpwd = new Intent(this, UserFindpwdPhonenumberActivity.class);
				startActivityForResult(intentFindpwd, ActivityConstants.REQC_USER_FINDPWD_PHONENUMBER);
				break;
				
		}
	}
	
	/**
	 * Sends the entered phone number to the registration screen so the user does not have to type
	 * it again, and closes this screen before starting that one.
	 */
	private class DialogPositiveOnClickListener implements DialogInterface.OnClickListener 
	{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intentRegister = new Intent(UserLoginActivity.this, UserRegisterPhonenumberActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(ActivityConstants.BK_USER_PHONE_NUMBER, mUserPhoneNumber);
			intentRegister.putExtras(bundle);
			
			popFinish();
			startActivityForResult(intentRegister, ActivityConstants.REQC_USER_REGISTER_PHONENUMBER);
		}
	}
	
	/**
	 * Cancel only dismisses the dialog, leaving the entered fields as they are.
	 */
	private class DialogNegativeOnClickListener implements DialogInterface.OnClickListener 
	{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
		}
	}
}
