/*
 * Shows the official website inside a WebView, below a header with back and title buttons.
 * findViews fills the fields before setListeners and postInit use them. postInit makes the page
 * fit the screen, turns on zoom, and loads GlobalConfig.OFFICIAL_WEBSITE. The back button sets
 * RESULT_OK before popFinish, so a caller that started this screen for a result receives OK.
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
 * @ClassName: OfficialWebsiteActivity
 * @Description: 官方网站页面
 */
public class OfficialWebsiteActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = OfficialWebsiteActivity.class.getSimpleName();

	/**
	 * 界面返回Button
	 */
	private Button mReturnBtn;

	/**
	 * 标题
	 */
	private Button mTitleBtn;

	/**
	 * WebView
	 */
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置内容显示
		setContentView(R.layout.activity_official_website);
		// 初始化
		init();
	}

	@Override
	protected void preInit() {
		// 父类操作
		super.preInit();
	}

	@Override
	protected void findViews() {

		// 父类操作
		super.findViews();
		// 返回Button
		mReturnBtn = (Button) findViewById(R.id.control_header_left_btn);
		// 标题Button
		mTitleBtn = (Button) findViewById(R.id.control_header_title_btn);
		// WebView
		mWebView = (WebView) findViewById(R.id.official_website_webview);
	}

	@Override
	protected void setListeners() {

		// 父类操作
		super.setListeners();
		// 返回按钮点击
		mReturnBtn.setOnClickListener(this);
	}

	@Override
	protected void postInit() {

		// 父类操作
		super.postInit();

		// 标题
		mTitleBtn.setText(R.string.official_website_title);

		// 获取设置对象
		WebSettings webSettings = mWebView.getSettings();

		// 设置WebView自适应屏幕大小
		webSettings.setUseWideViewPort(true);
		// With the wide viewport on, the page is laid out at the width set by its viewport meta
		// tag. Overview mode then zooms out until that width fits the screen.
		webSettings.setLoadWithOverviewMode(true);

		// 设置WebView是否支持放大/缩小功能
		webSettings.setSupportZoom(true);
		// setSupportZoom only allows zooming. The built-in controls are what supply pinch zoom and
		// the zoom buttons.
		webSettings.setBuiltInZoomControls(true);

		// 传入URL
		mWebView.loadUrl(GlobalConfig.OFFICIAL_WEBSITE);

	}

	@Override
	public void onClick(View view) {
		// 获取ID
		int id = view.getId();
		switch (id) {
		// 返回按钮
			case R.id.control_header_left_btn:
				// 设置返回值
				setResult(RESULT_OK);
				// 结束界面
				popFinish();
				// This is the only handled id, because the title Button never gets this listener.
				break;
			default:
				break;
		}
	}
}
