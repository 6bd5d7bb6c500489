/*
 * Shows the message-center screen with a header of back, title and clear-all buttons, and starts
 * UpdateMsgService each time the activity is created. The overridden hooks fill the button fields
 * in findViews, register this activity as the click listener in setListeners, and style the header
 * in postInit, so findViews has to run before the other two, which both dereference those fields.
 * A tap on clear-all opens a confirmation dialog; only its positive button calls
 * ContentProviderUtils.clearAllPushmsg, while the negative button leaves the data untouched.
 */
package com.obdaza.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obdaza.R;
import com.obdaza.service.UpdateMsgService;
import com.obdaza.utils.ContentProviderUtils;

/**
 * 
 * @ClassName: MessageCenterActivity
 * @Description: 消息中心界面
 */
public class MessageCenterActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = MessageCenterActivity.class.getSimpleName();

	private Button mReturnBtn;

	private Button mTitleBtn;

	private Button mClearAllBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置内容显示
		setContentView(R.layout.activity_message_center);
		// 初始化
		init();
		// 启动相应的Service
		startServices();
	}

	/**
	 * 启动相应的Service
	 * 
	 */
	private void startServices() {
		// 启动UpdateMsgService自动更新消息中心数据
		Intent updateMsgServiceIntent = new Intent(MessageCenterActivity.this, UpdateMsgService.class);
		// If the service is already running, startService does not create a second instance;
		// Android delivers another onStartCommand to the running one.
		startService(updateMsgServiceIntent);
	}

	@Override
	protected void preInit() {
		super.preInit();
	}

	@Override
	protected void findViews() {
		super.findViews();
		// 返回Button
		mReturnBtn = (Button) findViewById(R.id.control_header_left_btn);
		// 标题Button
		mTitleBtn = (Button) findViewById(R.id.control_header_title_btn);
		// 删除全部Button
		mClearAllBtn = (Button) findViewById(R.id.control_header_right_btn);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		// 返回Button点击事件
		mReturnBtn.setOnClickListener(this);
		// 删除全部Button点击事件
		mClearAllBtn.setOnClickListener(this);
	}

	@Override
	protected void postInit() {
		super.postInit();

		// 标题
		mTitleBtn.setText(R.string.message_center_title);
		// The title Button serves only as a label; it gets no listener, and this keeps it from
		// reacting to taps.
		mTitleBtn.setClickable(false);
		// 返回
		mReturnBtn.setClickable(true);
		// 删除全部
		mClearAllBtn.setBackgroundResource(R.drawable.btn_messagecenter_delete);
		// The right header slot is given the delete drawable and made visible here, so it only
		// acts as the clear-all control on this screen.
		mClearAllBtn.setVisibility(View.VISIBLE);
		mClearAllBtn.setClickable(true);
	}

	@Override
	public void onClick(View view) {
		// 获取ID
		int id = view.getId();
		// Only the back and clear-all buttons are registered, so only their ids arrive here; any
		// other id falls to the default case and is ignored.
		switch (id) {
			case R.id.control_header_left_btn:
				popFinish();
				break;
			case R.id.control_header_right_btn:
				// A new dialog is built on every tap. Nothing is deleted at this point; deletion
				// waits for the positive button.
				AlertDialog dlg = new AlertDialog.Builder(MessageCenterActivity.this).setMessage(R.string.message_center_clear_all_msgs_text)
										.setPositiveButton(R.string.message_center_clear_all_msgs_confirm, new DialogClearAllMsgsConfirmOnClickListener())
										.setNegativeButton(R.string.message_center_clear_all_msgs_cancel, new DialogClearAllMsgsCancelOnClickListener()).create();
				dlg.show();
				break;
			default:
				break;
		}
	}

	/**
	 * 
	 * @ClassName: DialogClearAllMsgsConfirmOnClickListener
	 * @Description: 删除全部消息确定按钮监听器
	 */
	private class DialogClearAllMsgsConfirmOnClickListener implements DialogInterface.OnClickListener {

		/**
		 * The application context is passed instead of the activity, so the delete call does not
		 * depend on this activity instance.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// 删除数据库中所有的消息
			ContentProviderUtils.clearAllPushmsg(MessageCenterActivity.this.getApplicationContext());
		}

	}

	/**
	 * 
	 * @ClassName: DialogClearAllMsgsCancelOnClickListener
	 * @Description: 删除全部消息取消按钮监听器
	 */
	private class DialogClearAllMsgsCancelOnClickListener implements DialogInterface.OnClickListener {

		/**
		 * The empty body is enough, because an AlertDialog button dismisses the dialog on its own
		 * after its listener returns.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {

		}

	}

}
