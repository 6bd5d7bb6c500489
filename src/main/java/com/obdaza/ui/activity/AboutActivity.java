/*
 * Shows a static about screen whose header acts as a back button and a title label, with one more
 * button that opens the official website screen. The preInit, findViews, setListeners and postInit
 * overrides each call super first, and setListeners and postInit depend on findViews having filled
 * the button fields.
 */
package com.obdaza.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.obdaza.R;
import com.obdaza.global.ActivityConstants;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = AboutActivity.class.getSimpleName();

	private Button mReturnBtn;
	private Button mTitleBtn;
	private Button mFollowWeiboBtn;
	private Button mGotoWebsiteBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		init();
	}
	
	@Override
	protected void preInit() {
		super.preInit();
	}
	
	@Override
	protected void findViews() {
		super.findViews();
		
		// Both header buttons use shared header ids; the left one serves as the back button.
		mReturnBtn = (Button) findViewById(R.id.control_header_left_btn);
		mTitleBtn = (Button) findViewById(R.id.control_header_title_btn);
		mFollowWeiboBtn = (Button) findViewById(R.id.about_follow_weibo_btn);
		mGotoWebsiteBtn = (Button) findViewById(R.id.about_goto_website_btn);
	}
	
	@Override
	protected void setListeners() {
		super.setListeners();
		
		mReturnBtn.setOnClickListener(this);
		mTitleBtn.setOnClickListener(this);
		mGotoWebsiteBtn.setOnClickListener(this);
	}
	
	@Override
	protected void postInit() {
		super.postInit();
		
		// The title button is used only as a label, so clicks on it are turned off.
		mTitleBtn.setText(R.string.about_title);
		mTitleBtn.setClickable(false);
		
		mReturnBtn.setClickable(true);
		
		// The follow button is hidden, so its click case is not reached through the screen.
		mFollowWeiboBtn.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.control_header_left_btn:
			// Leaves this screen through the base class's popFinish.
			popFinish();
			break;
		case R.id.about_follow_weibo_btn:
			Log.d(TAG, "press follow sina weibo");
			break;
		case R.id.about_goto_website_btn:
			Intent intent = new Intent(this, OfficialWebsiteActivity.class);
			// The request code from ActivityConstants tags any result coming back from the website
			// screen.
			startActivityForResult(intent, ActivityConstants.REQC_OFFICIAL_WEBSITE);
		default:
			break;
		}
	}

}
