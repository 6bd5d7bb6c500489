/*
 * Runs the camera screen. Once the preview surface exists, it opens the back camera, or the
 * default camera if there is no back camera, and sets orientation, preview and picture sizes and
 * flash. The user can switch cameras, cycle the flash mode, and take a photo once autofocus
 * succeeds. Each captured JPEG is saved through AlbumUtils on a worker thread, and the result is
 * posted to mMsgHandler, which shows a toast on the thread that created it. Holding the shutter
 * button plays the chosen sound on a loop from a SoundPool until release. Before any view exists,
 * onCreate either starts the background services for an already logged-in user, tries an
 * auto-login with stored credentials, or hands over to WelcomeActivity.
 */
package com.obdaza.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.obdaza.R;
import com.obdaza.global.ActivityConstants;
import com.obdaza.global.Constants;
import com.obdaza.global.GlobalApplication;
import com.obdaza.http.api.LoginAPI;
import com.obdaza.http.handler.BasicAsyncHttpResponseHandler;
import com.obdaza.http.response.ServerResponse;
import com.obdaza.http.response.UserInfo;
import com.obdaza.service.UpdateGroupService;
import com.obdaza.service.UpdateUserService;
import com.obdaza.service.UploadRegistrationIDService;
import com.obdaza.utils.AlbumUtils;
import com.obdaza.utils.CamParaUtil;
import com.obdaza.utils.DisplayUtil;
import com.obdaza.utils.SPMUtils;
import com.obdaza.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

@SuppressLint("ClickableViewAccessibility")
public class TakePhotoActivity extends BaseActivity implements
		SurfaceHolder.Callback, PictureCallback {
	private static final String TAG = TakePhotoActivity.class.getSimpleName();
	/**
	 * Sent by the save thread in onPictureTaken, and each one is mapped to a success or failure
	 * toast by mMsgHandler.
	 */
	public static final int MSG_IMG_SAVE_SUCCESS = 0;
	public static final int MSG_IMG_SAVE_FAILED = 1;
	/**
	 * Built in preInit with no Looper argument, so it delivers on the thread that ran preInit,
	 * which lets the save thread report back there.
	 */
	private Handler mMsgHandler;
	/**
	 * Set in surfaceCreated to the highest camera index with that facing; -1 means no such camera
	 * was found.
	 */
	private int mFrontCameraId = -1;
	private int mBackCameraId = -1;
	// 音乐相关
	private Map<Integer, Integer> mMusicMap;
	private SoundPool mSoundPool;
	/**
	 * Selected music type, also used as an index into mMusicButtons and the Constants picture
	 * arrays; 0 means no sound.
	 */
	private int mLastMusicType = 0;
	/**
	 * Stream ID from the last SoundPool.play, kept so stopMusic can stop that looping stream.
	 */
	private int mPlayingMusicStreamID = -1;
	// 控件
	private Button mChooseMusicButton;
	/**
	 * Filled by findViews in MUSIC_BUTTON_IDS order, so position i is the button for
	 * MUSIC_TYPES[i].
	 */
	private List<Button> mMusicButtons;
	private RelativeLayout mMusicRelativeLayout;
	private Button mTakePhotoButton;
	private Button mUserCenterButton;
	private Button mPhotoCacheButton;
	private Button mChangeCameraButton;
	private Button mFlashModeButton;
	// 闪光灯
	private String mFlashMode;
	// camera相关
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private Camera mCamera;
	/**
	 * Camera ID that mCamera was opened from; surfaceCreated sets it to mBackCameraId, possibly
	 * -1, and the switch button flips it.
	 */
	private int mCurrentCameraId;

	/**
	 * The null check covers a camera that was released by surfaceDestroyed or by a failed
	 * resetCameraParameters.
	 */
	private void startPreview() {
		if (mCamera != null) {
			mCamera.startPreview();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, so the login decision, and a possible jump to
		// WelcomeActivity, happen before the layout is inflated.
		initBeforeViews();
		setContentView(R.layout.activity_takephoto);
		init();
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void preInit() {
		super.preInit();
		// Created here because findViews appends to this list, so it must exist before findViews
		// runs.
		mMusicButtons = new ArrayList<Button>();
		// 处理消息
		mMsgHandler = new Handler() {
			@SuppressWarnings("deprecation")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_IMG_SAVE_SUCCESS:
					ToastUtils.showLongToast(TakePhotoActivity.this,
							R.string.take_photo_save_img_success);
					break;
				case MSG_IMG_SAVE_FAILED:
					ToastUtils.showLongToast(TakePhotoActivity.this,
							R.string.take_photo_save_img_failed);
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void postInit() {
		super.postInit();

		// 初始化摄像机
		mSurfaceHolder = mSurfaceView.getHolder();
		// The camera is opened only in the surfaceCreated callback, because setPreviewDisplay
		// needs a surface that already exists.
		mSurfaceHolder.addCallback(this);

		// 初始化音乐
		mMusicMap = new HashMap<Integer, Integer>();
		// Pool capacity equals the number of music types. The loop starts at type 1 and reads
		// MUSIC_RES_IDS one slot behind: with three types, keys 1 and 2 get resources 0 and 1.
		mSoundPool = new SoundPool(Constants.MUSIC_TYPES.length,
				Constants.MUSIC_STREAM_TYPE, Constants.MUSIC_SRC_QUALITY);
		for (int i = 1; i < Constants.MUSIC_TYPES.length; i++) {
			mMusicMap.put(i,
					mSoundPool.load(this, Constants.MUSIC_RES_IDS[i - 1], 1));
		}

		mMusicRelativeLayout.setVisibility(View.INVISIBLE);
		resetMusicType(0);
	}

	@Override
	protected void findViews() {
		super.findViews();

		mFlashModeButton = (Button) findViewById(R.id.takephoto_flash_mode_btn);
		mChangeCameraButton = (Button) findViewById(R.id.takephoto_change_camera_btn);
		mPhotoCacheButton = (Button) findViewById(R.id.takephoto_photo_cache_btn);
		mUserCenterButton = (Button) findViewById(R.id.takephoto_user_center_btn);
		mTakePhotoButton = (Button) findViewById(R.id.takephoto_take_picture_btn);
		mChooseMusicButton = (Button) findViewById(R.id.takephoto_choose_music_btn);
		mSurfaceView = (SurfaceView) findViewById(R.id.takephoto_surface_view);
		mMusicRelativeLayout = (RelativeLayout) findViewById(R.id.layout_takephoto_music_container);

		// 音乐相关控件
		for (int i = 0; i < Constants.MUSIC_TYPES.length; i++) {
			mMusicButtons.add((Button) findViewById(Constants.MUSIC_BUTTON_IDS[i]));
		}
	}

	@Override
	protected void setListeners() {
		super.setListeners();

		// 拍照按钮
		mTakePhotoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCamera == null) {
					return;
				}
				// A picture is taken only when focus succeeds; a failed focus drops the press with
				// no picture and no toast.
				mCamera.autoFocus(new AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						if (success && camera != null) {
							camera.takePicture(null, null, TakePhotoActivity.this);
						}
					}
				});
			}
		});
		
		// Returning false lets the click listener still take the picture. The sound starts on
		// press and stops on release or cancel.
		mTakePhotoButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					playMusic();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					stopMusic();
					break;
				}
				return false;
			}
		});
		

		// 切换前后摄像头
		mChangeCameraButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The open camera is released before the other one is opened, since only one
				// Camera is held at a time. With no back camera, both IDs compared here are -1, so
				// this first branch matches and opens the front camera by ID.
				if (mCurrentCameraId == mBackCameraId && mFrontCameraId >= 0) {
					if (mCamera != null) {
						mCamera.stopPreview();
						mCamera.release();
					}
					mCamera = null;
					mCamera = Camera.open(mFrontCameraId);
					mCurrentCameraId = mFrontCameraId;
					// Reapplies orientation, sizes, the current flash mode and the preview surface
					// to the newly opened camera, then restarts the preview.
					resetCameraParameters();
				} else if (mCurrentCameraId == mFrontCameraId
						&& mBackCameraId >= 0) {
					if (mCamera != null) {
						mCamera.stopPreview();
						mCamera.release();
					}
					mCamera = null;
					mCamera = Camera.open(mBackCameraId);
					mCurrentCameraId = mBackCameraId;
					resetCameraParameters();
				}
			}
		});

		// 音乐选择
		mChooseMusicButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMusicRelativeLayout.getVisibility() == View.VISIBLE) {
					mMusicRelativeLayout.setVisibility(View.INVISIBLE);
				} else {
					mMusicRelativeLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		// 音乐选择
		for (int i = 0; i < Constants.MUSIC_TYPES.length; i++) {
			final int iChoose = i;
			mMusicButtons.get(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					resetMusicType(Constants.MUSIC_TYPES[iChoose]);
				}
			});
		}
		// 进入用户中心
		mUserCenterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TakePhotoActivity.this,
						SettingsActivity.class));
			}
		});
		// 闪光灯
		mFlashModeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles auto, on, off, then back to auto, starting at auto when the mode is
				// empty. The comparisons use reference equality, so mFlashMode has to hold the
				// Parameters constants themselves.
				if (TextUtils.isEmpty(mFlashMode)) {
					setFlashMode(Parameters.FLASH_MODE_AUTO);
				} else if (Parameters.FLASH_MODE_AUTO == mFlashMode) {
					setFlashMode(Parameters.FLASH_MODE_ON);
				} else if (Parameters.FLASH_MODE_ON == mFlashMode) {
					setFlashMode(Parameters.FLASH_MODE_OFF);
				} else if (Parameters.FLASH_MODE_OFF == mFlashMode) {
					setFlashMode(Parameters.FLASH_MODE_AUTO);
				}
			}
		});
		// 查看相册
		mPhotoCacheButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TakePhotoActivity.this,
						AlbumActivity.class));
			}
		});
	}

	/**
	 * Returns without touching mFlashMode or the button image when no camera is open.
	 */
	private void setFlashMode(String flashMode) {
		if (mCamera == null) {
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		if (Parameters.FLASH_MODE_AUTO == flashMode) {
			parameters.setFlashMode(Parameters.FLASH_MODE_AUTO);
			mFlashModeButton
					.setBackgroundResource(R.drawable.btn_takephoto_flash_auto);
		} else if (Parameters.FLASH_MODE_OFF == flashMode) {
			parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
			mFlashModeButton
					.setBackgroundResource(R.drawable.btn_takephoto_flash_disable);
		} else if (Parameters.FLASH_MODE_ON == flashMode) {
			parameters.setFlashMode(Parameters.FLASH_MODE_ON);
			mFlashModeButton
					.setBackgroundResource(R.drawable.btn_takephoto_flash_open);
		}
		mFlashMode = flashMode;
		mCamera.setParameters(parameters);
	}

	/**
	 * A tap on the type that is already selected does nothing, so the panel stays open. iChoose
	 * indexes mMusicButtons and three Constants arrays, so it must be below their lengths. A new
	 * choice swaps the two button images and the shutter icon, records the type, and hides the
	 * panel.
	 */
	private void resetMusicType(int iChoose) {
		if (iChoose != mLastMusicType) {
			// 上次选中的按钮恢复普通图片
			mMusicButtons.get(mLastMusicType).setBackgroundResource(
					Constants.MUSIC_PICS_NORMAL[mLastMusicType]);
			// 点击的按钮变为被选中的图片
			mMusicButtons.get(iChoose).setBackgroundResource(
					Constants.MUSIC_PICS_FOCUSED[iChoose]);
			// 替换拍照按钮图片
			mTakePhotoButton.setBackgroundResource(Constants.MUSIC_TAKEPHOTO_ICONS[iChoose]);
			// 记录当前音乐
			mLastMusicType = iChoose;
			mMusicRelativeLayout.setVisibility(View.INVISIBLE);
		}
	}

	private void playMusic() {
		if (mLastMusicType != 0) {
			// 从系统相关的音量管理器获取音量
			AudioManager am = (AudioManager) this
					.getSystemService(Context.AUDIO_SERVICE);
			float audioMaxVolume = am
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			float audioCurrentVolume = am
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Playback follows the music stream's current volume level, for example 5 of 15 gives
			// 0.33 on both channels; a loop count of -1 repeats until stopMusic.
			float volumeRatio = audioCurrentVolume / audioMaxVolume;
			// 播放音乐
			mPlayingMusicStreamID = mSoundPool.play(
					mMusicMap.get(mLastMusicType), volumeRatio, volumeRatio, 1,
					// 循环播放
					-1, 1.0f);
		}
	}

	private void stopMusic() {
		// Stops only when a sound type is selected and some stream ID has been recorded.
		if (mLastMusicType != 0
				&& mPlayingMusicStreamID > -1) {
			mSoundPool.stop(mPlayingMusicStreamID);
		}
	}

	private boolean savePicToDB(byte[] photoData) {
		// The mFrontCameraId >= 0 test stops a current ID of -1 from matching a missing front
		// camera and marking the photo as front-facing.
		boolean isFrontCamera = (mCurrentCameraId == mFrontCameraId && mFrontCameraId >= 0);
		return AlbumUtils.savePicToDB(photoData, getResources()
				.getConfiguration().orientation, isFrontCamera, this);
	}

	@Override
	public void onPictureTaken(final byte[] data, Camera camera) {
		// Saving runs off the calling thread, and any Exception is reported as a failed save.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (savePicToDB(data)) {
						mMsgHandler
								.sendEmptyMessage(TakePhotoActivity.MSG_IMG_SAVE_SUCCESS);
					} else {
						mMsgHandler
								.sendEmptyMessage(TakePhotoActivity.MSG_IMG_SAVE_FAILED);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mMsgHandler
							.sendEmptyMessage(TakePhotoActivity.MSG_IMG_SAVE_FAILED);
				}
			}
		}).start();
		// Preview stops after takePicture, so it is restarted right away without waiting for the
		// save to finish.
		camera.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// 获取相机id
		CameraInfo cameraInfo = new CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		// When several cameras share a facing, the one with the highest index is kept.
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo);
			if (CameraInfo.CAMERA_FACING_FRONT == cameraInfo.facing) {
				mFrontCameraId = camIdx;
			} else if (CameraInfo.CAMERA_FACING_BACK == cameraInfo.facing) {
				mBackCameraId = camIdx;
			}
		}
		if (mBackCameraId >= 0) {
			mCamera = Camera.open(mBackCameraId);
		} else {
			// With no back camera, Camera.open() picks the device default, and mCurrentCameraId
			// stays -1.
			mCamera = Camera.open();
		}
		mCurrentCameraId = mBackCameraId;
		mChangeCameraButton
				.setBackgroundResource(R.drawable.btn_takephoto_change_camera);

		resetCameraParameters();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releasing the camera here frees it while the surface is gone; surfaceCreated opens it
		// again.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Releases every sound loaded in postInit.
		mSoundPool.release();
		super.onDestroy();
	}

	public void resetCameraParameters() {
		try {
			Camera.Parameters param = mCamera.getParameters();
			// In portrait the preview is rotated 90 degrees; in landscape it stays at 0.
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				param.set("orientation", "portrait");
				mCamera.setDisplayOrientation(90);
				Log.d(TAG, "竖屏！");
			} else {
				param.set("orientation", "landscape");
				mCamera.setDisplayOrientation(0);
				Log.d(TAG, "横屏");
			}
			// The preview surface is set before startPreview, which runs at the end of this
			// method.
			mCamera.setPreviewDisplay(mSurfaceHolder);
			param.setPictureFormat(ImageFormat.JPEG);

			CamParaUtil.getInstance().printSupportPictureSize(param);
			CamParaUtil.getInstance().printSupportPreviewSize(param);

			// 设置大小和方向等参数
			float previewRate = DisplayUtil.getScreenRate(this);
			// Picture and preview sizes are both picked from the camera's supported lists against
			// the screen ratio from DisplayUtil.
			Size pictureSize = CamParaUtil.getInstance().getPropPictureSize(
					param.getSupportedPictureSizes(), previewRate, 800);
			param.setPictureSize(pictureSize.width, pictureSize.height);
			Size previewSize = CamParaUtil.getInstance().getPropPreviewSize(
					param.getSupportedPreviewSizes(), previewRate, 800);
			param.setPreviewSize(previewSize.width, previewSize.height);
			// 设置闪光灯
			if (TextUtils.isEmpty(mFlashMode)) {
				mFlashMode = Parameters.FLASH_MODE_AUTO;
			}
			param.setFlashMode(mFlashMode);
			mCamera.setParameters(param);
			// 开始预览
			startPreview();
		} catch (Exception e) {
			// On any failure the camera is released and mCamera cleared, and the click handlers
			// check mCamera for null before use.
			e.printStackTrace();
			mCamera.release();
			mCamera = null;
		}
	}

	private void initBeforeViews() {
		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				// A BK_HAS_LOGINED extra set to true skips the login request and only starts the
				// background services.
				if (bundle.getBoolean(ActivityConstants.BK_HAS_LOGINED, false)) {
					autoLoginSuccessBackgroundActions();
					return;
				}
			}
		}
		// Any other start, including one with no extras, tries the stored-credential login.
		doAutoLogin();
	}

	private void doAutoLogin() {
		boolean userLoginState = SPMUtils.getUserLoginState(GlobalApplication
				.getUserSPM());
		long userPhoneNumber = SPMUtils.getUserPhoneNumber(GlobalApplication
				.getUserSPM());
		String userPassword = SPMUtils.getUserPassword(GlobalApplication
				.getUserSPM());
		Log.d(TAG, "[userLoginState] " + String.valueOf(userLoginState));
		Log.d(TAG, "[userPhoneNumber] " + String.valueOf(userPhoneNumber));
		// -1L is treated as no stored number. A false login flag, that value, or an empty password
		// goes straight to the welcome screen without a request.
		if (!userLoginState || -1L == userPhoneNumber
				|| TextUtils.isEmpty(userPassword)) {// 用户未登录没有数据
			autoLoginFailedToWelcome();
		} else {// 执行登录
			LoginAPI
					.getInstance()
					.index(userPhoneNumber,
							userPassword,
							GlobalApplication.getDeviceStringUUID(),
							new BasicAsyncHttpResponseHandler(LoginAPI.TAG, "index") {
								@Override
								protected void afterSuccess(ServerResponse sres) {
									super.afterSuccess(sres);
									// The login flag is set and the profile saved only when the
									// first user record parses; a JSONException falls back to the
									// welcome screen.
									try {
										UserInfo userInfo = new UserInfo(
												sres.getJSONArrayFirstObjFromObjResult(ServerResponse.KEY_ARRAY_USER_BASE_INFO));
										// 设置本地登录信息
										SPMUtils.setUserLoginState(
												GlobalApplication.getUserSPM(),
												true);
										// 保存用户信息
										SPMUtils.saveUserInfo(userInfo,
												GlobalApplication.getUserSPM());

										autoLoginSuccessBackgroundActions();
									} catch (JSONException e) {
										e.printStackTrace();
										// 显示欢迎界面
										autoLoginFailedToWelcome();
									}
								}

								@Override
								protected void afterFailure(String content) {
									super.afterFailure(content);
									// 显示欢迎界面
									autoLoginFailedToWelcome();
								}
							});
		}
	}

	/**
	 * Clears the login flag so the next start does not try the stored credentials again, then
	 * replaces this screen with WelcomeActivity.
	 */
	private void autoLoginFailedToWelcome() {
		// 清除登录状态
		SPMUtils.setUserLoginState(GlobalApplication.getUserSPM(), false);
		// 跳转至欢迎界面
		Intent intent = new Intent(TakePhotoActivity.this,
				WelcomeActivity.class);
		popFinish();
		startActivityForResult(intent, ActivityConstants.REQC_WELCOME);
	}

	private void autoLoginSuccessBackgroundActions() {
		startLoginedOnceServices();
	}

	/**
	 * Reached both on the path that skips login and after a successful auto-login.
	 */
	private void startLoginedOnceServices() {
		// 上传推送注册ID
		this.startService(new Intent(TakePhotoActivity.this,
				UploadRegistrationIDService.class));

		// 更新用户信息
		this.startService(new Intent(TakePhotoActivity.this,
				UpdateUserService.class));

		// 更新群列表
		this.startService(new Intent(TakePhotoActivity.this,
				UpdateGroupService.class));
	}
}
