/*
 * Lets a signed-in user edit their nickname and role, change their head portrait, and open
 * password change or log out. The lifecycle hooks run in order: preInit builds the portrait file
 * paths and maps the stored role to a spinner position, findViews and setListeners wire the
 * widgets, and postInit fills them from stored preferences. The submit button sends nickname and
 * role changes as separate asynchronous requests. A portrait chosen from the camera or gallery
 * goes through a crop activity before it is uploaded, and it is stored locally only after the
 * server accepts it.
 */
package com.obdaza.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.obdaza.R;
import com.obdaza.global.Constants;
import com.obdaza.global.GlobalApplication;
import com.obdaza.global.HeadPortraitConstants;
import com.obdaza.http.api.ImgAPI;
import com.obdaza.http.api.UserAPI;
import com.obdaza.http.handler.BasicAsyncHttpResponseHandler;
import com.obdaza.http.response.ServerResponse;
import com.obdaza.http.response.UserInfo;
import com.obdaza.ui.view.CircularImageView;
import com.obdaza.utils.ContentProviderUtils;
import com.obdaza.utils.FileUtils;
import com.obdaza.utils.SPMUtils;
import com.obdaza.utils.ToastUtils;

import java.io.File;

import org.json.JSONException;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener
{
	@SuppressWarnings("unused")
	public static final String TAG = UserInfoActivity.class.getSimpleName();
	
	private Button mReturnBtn; //页头返回按钮
	private Button mTitleBtn; //页头标题栏
	private Button mLogoutBtn; //页头注销按钮
	private Button mSubmitBtn; //页尾提交按钮
	
	private EditText mNameEdt; //用户昵称EditText
	
	private View mChpwdView; //修改密码View
	
	private CircularImageView mHeadPortraitIV; //用户头像

    /**
     * Filled from a string array resource in postInit; its index matches mStatusPosition.
     */
    private String[] mStatusArray; //用户职位状态
    
    /**
     * Crop output size, worked out and cached on the first crop call; zero means not yet set.
     */
    private int mHeadImgWidth = 0; //用户头像缩放目标宽度
    private int mHeadImgHeight = 0; //用户头像缩放目标高度
    private File mHeadPortraitDir = null;//用户头像存储目录
    /**
     * The accepted portrait: written only after a successful upload, and read by postInit the next
     * time the screen is created.
     */
    private File mHeadPortraitImageFile = null; //用户头像底片文件
    /**
     * Scratch file shared by the camera (as its output target) and the crop result (as the upload
     * source); deleted once the upload succeeds.
     */
    private File mHeadPortraitImageTempFile = null; //用户头像相机工作文件
    private Bitmap mHeadPortraitBM = null; //用户头像位图
    
    private Spinner mStatusSpinner; //职位状态选择器
    private ArrayAdapter<String> mStatusAdapter; //职位
    /**
     * Spinner index of the chosen role; the role value is this index plus
     * Constants.ROLE_INDEX_OFFSET.
     */
    private int mStatusPosition; //选择的状态
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void preInit() {
		super.preInit();
		
		// Both portrait files are named per user id, so each account on the device keeps its own
		// portrait in this directory.
		mHeadPortraitDir = FileUtils.createFileDir(getApplicationContext(), HeadPortraitConstants.HEAD_PORTRAIT_DIR);
		final long userId = SPMUtils.getUserId(GlobalApplication.getUserSPM());
		mHeadPortraitImageFile = new File(mHeadPortraitDir, HeadPortraitConstants.GetUserHeadPortraitFilename(userId));
        mHeadPortraitImageTempFile = new File(mHeadPortraitDir, HeadPortraitConstants.GetUserHeadPortraitTempFilename(userId));
        
        int userRole = ContentProviderUtils.getUserRole(getApplicationContext());
        // roles 2..7 map to spinner positions 0..5, anything else falls back to the first entry
        if(userRole >= Constants.ROLE_MAMA && userRole <= Constants.ROLE_WAIGONG)
        {
        	// The reverse of the conversion in onClick: a stored role of ROLE_MAMA gives position
        	// ROLE_MAMA - ROLE_INDEX_OFFSET, and submitting adds the offset back, so both places
        	// must use the same constant.
        	mStatusPosition = userRole - Constants.ROLE_INDEX_OFFSET;
        }
        else
        {
        	mStatusPosition = 0;
        }
	}
	
	@Override
	protected void findViews() {
		super.findViews();
		
		mReturnBtn = (Button)findViewById(R.id.control_header_left_btn);
		mTitleBtn = (Button)findViewById(R.id.control_header_title_btn);
		mLogoutBtn = (Button)findViewById(R.id.control_header_right_btn);
		mSubmitBtn = (Button)findViewById(R.id.control_bottom_btn);
		
		mNameEdt = (EditText)findViewById(R.id.user_info_name_edt);
		
		mChpwdView = findViewById(R.id.user_info_chpwd_view);
		
		mHeadPortraitIV = (CircularImageView)findViewById(R.id.user_info_headportrait_iv);
		
		mStatusSpinner = (Spinner)findViewById(R.id.user_info_status_spinner);
	}
	
	@Override
	protected void setListeners() {
		super.setListeners();
		
		mReturnBtn.setOnClickListener(this);
		mLogoutBtn.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
		
		// The focus listener only logs; the nickname is read only when submit is pressed.
		mNameEdt.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(android.view.View v, boolean hasFocus) {
				Log.d(TAG, "focusChange");
				
				switch(v.getId())
				{
					case R.id.user_info_name_edt:
						if(!hasFocus)
						{
							Log.d(TAG, "loose focus");
						}
						break;
				}
			}
		});
		mNameEdt.setFocusable(true);
		mNameEdt.setFocusableInTouchMode(true);
		
		mChpwdView.setOnClickListener(this);
		
		mHeadPortraitIV.setOnClickListener(this);
		
		mStatusSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListenerImpl());
	}
	
	@Override
	protected void postInit() {
		super.postInit();
		
		mTitleBtn.setText(R.string.user_info_title);
		mLogoutBtn.setText(null);
		mLogoutBtn.setBackgroundResource(R.drawable.btn_logout);
		mLogoutBtn.setVisibility(Button.VISIBLE);
		
		mSubmitBtn.setText(R.string.user_info_submit);
		
		String sNickname = SPMUtils.getUserNickname(GlobalApplication.getUserSPM());
		if(!TextUtils.isEmpty(sNickname))
		{
			mNameEdt.setText(sNickname);
		}


		mStatusArray = getResources().getStringArray(R.array.user_info_status_array);
		mStatusAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mStatusArray);
		mStatusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mStatusSpinner.setAdapter(mStatusAdapter);
        // Shows the role worked out in preInit; later picks reach mStatusPosition through
        // SpinnerItemSelectedListenerImpl.
        mStatusSpinner.setSelection(mStatusPosition);
		
		// Falls back to the bundled default image when no portrait has been accepted yet.
		if(mHeadPortraitImageFile.exists())
		{
			Bitmap bm = BitmapFactory.decodeFile(mHeadPortraitImageFile.getAbsolutePath());
			mHeadPortraitIV.setImageBitmap(bm);
		}
		else
		{
			mHeadPortraitIV.setImageResource(R.drawable.user_info_def_headportrait);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.control_bottom_btn:
				Log.d(TAG, "submit changes, role => " + mStatusPosition);
				long userId = SPMUtils.getUserId(GlobalApplication.getUserSPM());
				long groupId = SPMUtils.getGroupId(GlobalApplication.getGroupSPM());
				// Turns the spinner index back into a role value, so it can be compared with the
				// role stored in the content provider.
				int userRole = mStatusPosition + Constants.ROLE_INDEX_OFFSET;
				final int lastUserRole = ContentProviderUtils.getUserRole(getApplicationContext());
				String sNickname = mNameEdt.getText().toString();
				
				// A nickname request is sent only when the text differs from the stored nickname
				// and is not empty, so clearing the field or leaving it as it is sends nothing.
				if(!TextUtils.equals(sNickname, SPMUtils.getUserNickname(GlobalApplication.getUserSPM()))
						&& !TextUtils.isEmpty(sNickname))
				{
					UserAPI.getInstance().update(sNickname, null, -1, -1, null, null, null,
							new BasicAsyncHttpResponseHandler(UserAPI.TAG, "update") {
								@Override
								protected void afterSuccess(ServerResponse sres) {
									super.afterSuccess(sres);
									// Preferences are updated only after the server succeeds, and
									// the broadcast then tells SettingsActivity to reload the user
									// info it shows.
									SPMUtils.setUserNickname(GlobalApplication.getUserSPM(), sNickname);
									mNameEdt.setText(sNickname);
									
									//notify Settings sucess update
									Intent updateSettingsUserInfoIntent = new Intent(SettingsActivity.USERINFO_UPDATE_RECEIVED_ACTION);
									sendBroadcast(updateSettingsUserInfoIntent);
									
									ToastUtils.showShortToast(UserInfoActivity.this, R.string.user_info_ch_success);
								};
							}
							);
				}
				
				if(userRole != lastUserRole)
				{
					// The role is checked locally before any request is made; a rejected role only
					// shows a toast.
					if(ContentProviderUtils.validSetUserRole(getApplicationContext(), userRole))
					{
						UserAPI.getInstance().setrole(userId, groupId, userRole,
								new BasicAsyncHttpResponseHandler(UserAPI.TAG, "setrole") {
									@Override
									protected void afterSuccess(ServerResponse sres) {
										super.afterSuccess(sres);
										// The local role is written only after the server accepts
										// it, so a failed request leaves the stored role
										// unchanged.
										if(ContentProviderUtils.setUserRole(getApplicationContext(), userRole))
										{
											ToastUtils.showShortToast(UserInfoActivity.this, R.string.user_info_ch_success);
										}
									}
								}
						);
					}
					else
					{
						ToastUtils.showShortToast(UserInfoActivity.this, R.string.user_info_setrole_invalid);
					}
				}
				
				// The screen closes as soon as the requests are sent; their callbacks run later
				// and show their toasts on this context.
				popFinish();
				break;
			
			case R.id.control_header_left_btn:
				popFinish();
				break;
				
			case R.id.control_header_right_btn:
				new AlertDialog.Builder(this)
				.setMessage(R.string.user_info_logout_text)
				.setPositiveButton(R.string.user_info_logout_confirm, new DialogUserLogoutConfirmOnClickListener())
				.setNegativeButton(R.string.user_info_logout_cancel, new DialogUserLogoutCancelOnClickListener())
				.create()
				.show();
				
				break;
				
			case R.id.user_info_chpwd_view:
				Log.d(TAG, "user change password ");
				Intent intentChpwd = new Intent(this, UserChpwdActivity.class);
				startActivity(intentChpwd);
				break;
				
			// Tapping the portrait offers two sources: the camera result returns as REQC_CAMERA
			// and the gallery result as REQC_GALLERY, and onActivityResult routes both into crop.
			case R.id.user_info_headportrait_iv:   
				new AlertDialog.Builder(this)
				.setPositiveButton(R.string.headportrait_camera, new DialogCaptureOnClickListener())
				.setNegativeButton(R.string.headportrait_gallery, new DialogGalleryOnClickListener())
				.create()
			    .show();
			    break;
		}
	}
	
	/**
	 * Starts the system crop activity on the given image with a 1:1 aspect ratio and asks for the
	 * bitmap back in the result (return-data), which onActivityResult handles under REQC_CROP.
	 */
	private void crop(Uri uri)
	{
		 Intent intent = new Intent("com.android.camera.action.CROP");
		 intent.setDataAndType(uri, "image/*");
		 intent.putExtra("crop", "true");
		 intent.putExtra("aspectX", 1);
		 intent.putExtra("aspectY", 1);
		 
		 // presets
		 if(mHeadImgWidth == 0)
		 {
			 // The view size is used first so the crop matches the displayed portrait; it reads
			 // zero if the view has not been laid out yet.
			 mHeadImgWidth = mHeadPortraitIV.getWidth();
		 }
		 if(mHeadImgHeight == 0)
		 {
			 mHeadImgHeight = mHeadPortraitIV.getHeight();
		 }
		 
		 // If the view still measured zero, the fixed size constants are used instead; once a size
		 // is nonzero it is kept for later crops.
		 if(mHeadImgWidth == 0)
		 {
			 mHeadImgWidth = Constants.HEAD_PORTRAIT_IMAGE_WIDTH;
		 }
		 if(mHeadImgHeight == 0)
		 {
			 mHeadImgHeight = Constants.HEAD_PORTRAIT_IMAGE_HEIGHT;
		 }
		 
		 Log.d(TAG, "crop target: i =>" + mHeadImgWidth + ", j => " + mHeadImgHeight);
		 
		 intent.putExtra("outputX", mHeadImgWidth);
         intent.putExtra("outputY", mHeadImgHeight);
         
         intent.putExtra("outputFormat", "JPEG");
         intent.putExtra("noFaceDetection", true);// no face detection
         intent.putExtra("return-data", true);// return bitmap
		 
		 startActivityForResult(intent, HeadPortraitConstants.REQC_CROP);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled or failed result is only logged, so the current portrait stays on screen.
		if(resultCode != RESULT_OK)
		{
			Log.e(TAG, "Activity Result resultCode Error!!!");
			switch(requestCode)
			{
				case HeadPortraitConstants.REQC_CROP:
					Log.e(TAG, "crop return error!");
					break;
			}
		}
		else
		{
			switch(requestCode)
			{
				case HeadPortraitConstants.REQC_GALLERY:
					if(data != null)
					{
		                Uri uri = data.getData(); 
		                crop(uri);
					}
					break;
					
				case HeadPortraitConstants.REQC_CAMERA:
					// With EXTRA_OUTPUT set, the camera writes the full image to the temp file and
					// may return no data. An empty temp file together with returned data means
					// only a thumbnail came back, and it is shown without cropping.
					if(data != null && mHeadPortraitImageTempFile.length() == 0)
					{
						Log.d(TAG, "Image saved to:\n" + data.getData());
						if(data.hasExtra("data"))
				        {
							mHeadPortraitBM = data.getParcelableExtra("data");
							mHeadPortraitIV.setImageBitmap(mHeadPortraitBM);
				        }
					}
					else
					{
						// Otherwise the image is taken to be in the temp file and goes on to be
						// cropped; this is also the path taken when data is null.
						Log.d(TAG, "file saved on target position.");
						Log.d(TAG, "view: i=>" + mHeadPortraitIV.getWidth() + ", j=>" + mHeadPortraitIV.getHeight());
						if(mHeadPortraitImageTempFile != null)
						{
							crop(Uri.fromFile(mHeadPortraitImageTempFile));
						}
					}
					
					break;
					
				case HeadPortraitConstants.REQC_CROP:
					if(data != null)
					{
						if(data.hasExtra("data"))
						{
							mHeadPortraitBM= data.getParcelableExtra("data");
							Log.d(TAG, "crop: i =>" + mHeadPortraitBM.getWidth() + ", j=>" + mHeadPortraitBM.getHeight());
							mHeadPortraitIV.setImageBitmap(mHeadPortraitBM);
							
							// The cropped bitmap is written to the temp file because the upload
							// sends a file rather than a bitmap.
							FileUtils.saveBitmap(mHeadPortraitImageTempFile, mHeadPortraitBM);
							
							final long userId = SPMUtils.getUserId(GlobalApplication.getUserSPM());
							// A missing user id (-1) is only logged; the upload is sent either
							// way.
							if(-1 == userId)
							{
								Log.e(TAG, "get userId error!");
							}
							ImgAPI.getInstance().uploadUserHeadPortrait(userId,
									GlobalApplication.getDeviceStringUUID(),
									mHeadPortraitImageTempFile,
									new BasicAsyncHttpResponseHandler(ImgAPI.TAG, "upload") {
										@Override
										protected void afterFailure(String content) {
											super.afterFailure(content);
											ToastUtils.showShortToast(UserInfoActivity.this, R.string.user_info_change_headportrait_failed);
										}
										
										@Override
										protected void afterSuccess(ServerResponse sres) {
											super.afterSuccess(sres);
											try {
												UserInfo userBaseInfo = new UserInfo(
														sres.getJSONArrayFirstObjFromObjResult(ServerResponse.KEY_ARRAY_USER_BASE_INFO));
												// Only after the response parses is the temp file
												// removed and the bitmap written to the permanent
												// file, so a failed upload or bad JSON leaves the
												// earlier portrait file in place.
												SPMUtils.setUserOriginImage(GlobalApplication.getUserSPM(), userBaseInfo.getUserOriginalImage());
												FileUtils.delFile(mHeadPortraitImageTempFile, true);
												FileUtils.saveBitmap(mHeadPortraitImageFile, mHeadPortraitBM);
												ToastUtils.showShortToast(UserInfoActivity.this, R.string.user_info_change_headportrait_success);
											} catch (JSONException e) {
												e.printStackTrace();
												ToastUtils.showShortToast(UserInfoActivity.this, R.string.user_info_change_headportrait_failed);
											}
										}
									}
							);
							
						}
						else
						{
							Log.e(TAG, "Return none cropped data!");
						}
					}
					break;
			}
		}
	}
	
	private class DialogCaptureOnClickListener implements DialogInterface.OnClickListener 
	{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			
			if(mHeadPortraitImageTempFile == null)
			{
				Log.d(TAG, "Fail to get temp head file url!");
			}
			else
			{
				Log.d(TAG, "Temp Head file uri: " + mHeadPortraitImageTempFile.getPath());
				
				// Gives the camera the temp file as its output target; this is what makes the temp
				// file non-empty in the REQC_CAMERA branch of onActivityResult.
				intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mHeadPortraitImageTempFile));
			}
			
			startActivityForResult(intentCapture, HeadPortraitConstants.REQC_CAMERA);
		}
	}
	
	private class DialogGalleryOnClickListener implements DialogInterface.OnClickListener 
	{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			 Intent intentGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
             intentGallery.setType("image/*");  
             startActivityForResult(intentGallery, HeadPortraitConstants.REQC_GALLERY); 
		}
	}
	
	private class DialogUserLogoutConfirmOnClickListener implements DialogInterface.OnClickListener 
	{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Clears the login flag before closing every activity on the stack, so the app returns
			// to the welcome screen logged out.
			SPMUtils.setUserLoginState(GlobalApplication.getUserSPM(), false);
			GlobalApplication.getActivityManager().popAll();
			
			Intent intentWelcome = new Intent(UserInfoActivity.this, WelcomeActivity.class);
			startActivity(intentWelcome);
		}
	}
	
	private class DialogUserLogoutCancelOnClickListener implements DialogInterface.OnClickListener 
	{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
		}
	}
	
	private class SpinnerItemSelectedListenerImpl implements AdapterView.OnItemSelectedListener 
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Keeps only the index; nothing is sent until submit is pressed.
			mStatusPosition = position;   
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	}
}
