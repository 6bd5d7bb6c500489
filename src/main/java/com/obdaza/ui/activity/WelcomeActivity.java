/*
 * Welcome screen with two entries. The login button opens UserLoginActivity and the register
 * button opens UserRegisterPhonenumberActivity, each for a result under its own ActivityConstants
 * request code. Both buttons share this activity as their click listener and are told apart by
 * view id.
 */
package com.obdaza.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obdaza.R;
import com.obdaza.global.ActivityConstants;

/**
 * 
 * @ClassName: WelcomeActivity
 * @Description: 欢迎界面：简介与登录、注册入口
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = WelcomeActivity.class.getSimpleName();

	private Button mLoginBtn;

	private Button mRegisterBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		init();
	}

	@Override
	protected void findViews() {
		super.findViews();
		mLoginBtn = (Button) findViewById(R.id.login_btn);
		mRegisterBtn = (Button) findViewById(R.id.register_btn);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		mLoginBtn.setOnClickListener(this);
		mRegisterBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.login_btn:
				// Started for a result, so the request code tells a result handler which flow came
				// back; clicks on any other view fall to the empty default.
				startActivityForResult(new Intent(this, UserLoginActivity.class),
						ActivityConstants.REQC_USER_LOGIN);
				break;
			case R.id.register_btn:
				startActivityForResult(new Intent(this, UserRegisterPhonenumberActivity.class),
						ActivityConstants.REQC_USER_REGISTER_PHONENUMBER);
				break;
			default:
				break;
		}
	}
}
