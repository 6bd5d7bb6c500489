/*
 * Base for the app's activities. It keeps each instance in the global activity manager's stack,
 * forwards pause and resume to JPushInterface, and supplies a fixed init sequence plus input
 * checks that toast their error. init runs preInit, findViews, setListeners and postInit in that
 * order, so each step can use fields set by earlier ones. Because findViews looks up views, init
 * has to be called after setContentView.
 */
package com.obdaza.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.obdaza.global.GlobalApplication;
import com.obdaza.valid.ClientInputValidation;

public class BaseActivity extends Activity {
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(getApplicationContext());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// onBackPressed or popFinish pops the entry; onDestroy removes it if it is still there.
		GlobalApplication.getActivityManager().push(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		GlobalApplication.getActivityManager().remove(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// super.onBackPressed already finishes the activity by default, so only the manager's
		// entry is popped here.
		GlobalApplication.getActivityManager().popWithoutFinish();
	}
	
	/**
	 * Screens close through this rather than plain finish, so that the manager's stack is popped
	 * in step with the activity closing.
	 */
	protected void popFinish() {
		GlobalApplication.getActivityManager().popWithoutFinish();
		finish();
	}
	
	protected void init() {
		preInit();
		findViews();
		setListeners();
		postInit();
	}
	
	protected void preInit() {
		
	}
	
	protected void findViews() {
		
	}
	
	protected void setListeners() {
		
	}
	
	protected void postInit() {
		
	}
	
	/**
	 * All three validators return false and show the validation message as a long toast when the
	 * input is rejected, and return true otherwise.
	 */
	protected boolean validPhoneNumber(String sPhoneNumber) {
		boolean valid = true;
		
		Pair<Boolean, String> re = ClientInputValidation.validatePhoneNumber(
				getApplicationContext(), sPhoneNumber);
		if (!re.first) {
			valid = false;
			Toast.makeText(this, re.second, Toast.LENGTH_LONG).show();
		}
		
		return valid;
	}
	
	protected boolean validPasswd(String sPasswd) {
		boolean valid = true;
		
		Pair<Boolean, String> re = ClientInputValidation.validatePasswd(
				getApplicationContext(), sPasswd);
		if (!re.first) {
			valid = false;
			Toast.makeText(this, re.second, Toast.LENGTH_LONG).show();
		}
		
		return valid;
	}
	
	protected boolean validVerifyCode(String sVerifyCode) {
		boolean valid = true;
		
		Pair<Boolean, String> re = ClientInputValidation.validateVerifyCode(
				getApplicationContext(), sVerifyCode);
		if (!re.first) {
			valid = false;
			Toast.makeText(this, re.second, Toast.LENGTH_LONG).show();
		}
		
		return valid;
	}
}
