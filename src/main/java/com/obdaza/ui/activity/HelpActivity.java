/*
 * Shows the help page from GlobalConfig.HELP_WEBSITE in a WebView, under a header whose title
 * button carries the help title. The header's left button closes the screen with RESULT_OK.
 * findViews looks up the views, setListeners wires the back button, and postInit sets up and loads
 * the page.
 */
package com.obdaza.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.obdaza.R;
import com.obdaza.global.GlobalConfig;

/**
 * 
 * @ClassName: HelpActivity
 * @Description: 帮助页面
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = HelpActivity.class.getSimpleName();

	private Button mReturnBtn;

	private Button mTitleBtn;

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set first, since the ids looked up afterwards only exist once it is
		// inflated.
		setContentView(R.layout.activity_help);
		init();
	}

	@Override
	protected void findViews() {
		super.findViews();
		mReturnBtn = (Button) findViewById(R.id.control_header_left_btn);
		mTitleBtn = (Button) findViewById(R.id.control_header_title_btn);
		mWebView = (WebView) findViewById(R.id.help_webview);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		mReturnBtn.setOnClickListener(this);
	}

	@Override
	protected void postInit() {
		super.postInit();
		mTitleBtn.setText(R.string.help_title_text);

		WebSettings webSettings = mWebView.getSettings();
		// Wide viewport plus overview mode lays the page out at its own width and zooms out to fit
		// the screen; the zoom settings let the user enlarge it.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);

		mWebView.loadUrl(GlobalConfig.HELP_WEBSITE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.control_header_left_btn:
				// The result is set before popFinish() so the caller receives RESULT_OK.
				setResult(RESULT_OK);
				popFinish();
				break;
			default:
				break;
		}
	}
}
