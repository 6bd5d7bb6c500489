/*
 * A screen where the user types feedback and sends it, together with the device UUID, through
 * RecomendAPI.add. It builds itself through BaseActivity's init sequence and handles both its
 * buttons in one click listener. The header button returns to the caller, and the bottom button
 * submits the text.
 */
package com.obdaza.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obdaza.R;
import com.obdaza.global.GlobalApplication;
import com.obdaza.http.api.RecomendAPI;
import com.obdaza.http.handler.BasicErrorToastResponseHandler;
import com.obdaza.http.response.ServerResponse;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = FeedbackActivity.class.getSimpleName();
	
	private Button mReturnBtn;
	private Button mTitleBtn;
	private Button mSubmitBtn;
	private EditText mFeedbackEdt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		init();
	}
	
	@Override
	protected void init() {
		super.init();
	}
	
	@Override
	protected void preInit() {
		super.preInit();
	}
	
	@Override
	protected void findViews() {
		super.findViews();
		
		mReturnBtn = (Button) findViewById(R.id.control_header_left_btn);
		mTitleBtn = (Button) findViewById(R.id.control_header_title_btn);
		mSubmitBtn = (Button) findViewById(R.id.control_bottom_btn);
		mFeedbackEdt = (EditText) findViewById(R.id.feedback_edt);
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
		
		mTitleBtn.setText(R.string.feedback_title);
		mSubmitBtn.setText(R.string.feedback_btn);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		switch (id) {
		case R.id.control_header_left_btn:
			// RESULT_OK is set only on this button. The system back key goes through
			// BaseActivity.onBackPressed without it and so leaves the default canceled result.
			setResult(RESULT_OK);
			popFinish();
			break;
		case R.id.control_bottom_btn:
			String sFeedbackText = mFeedbackEdt.getText().toString();
			// The text is sent exactly as typed, an empty string included, with no check before
			// the request. Each tap starts a separate request.
			RecomendAPI.getInstance().add(sFeedbackText, 
					GlobalApplication.getDeviceStringUUID(), 
					new BasicErrorToastResponseHandler(RecomendAPI.TAG, "add", this) {
				@Override
				protected void afterSuccess(ServerResponse sres) {
					super.afterSuccess(sres);
					// The toast and the clearing wait for the server to accept the feedback; a
					// failure shows its error toast and keeps the text.
					Toast.makeText(FeedbackActivity.this, R.string.feedback_success, Toast.LENGTH_LONG).show();
					mFeedbackEdt.setText("");
				}
			});
			break;
		default:
			break;
		}
		
	}
}
