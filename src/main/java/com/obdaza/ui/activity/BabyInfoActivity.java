/*
 * Lets the user view, create, edit or delete the stored baby record and choose a head portrait for
 * it. The baby shared-preferences store, read through SPMUtils, drives the screen. Its exist flag
 * decides whether submit calls create or update and whether delete is sent. updateBabyInfos fills
 * the form from the same store. A portrait comes from the camera or gallery, usually through a
 * square crop in onActivityResult, and ends up in mHeadPortraitBM with a copy in the temp file.
 * Submit uploads that temp file and, on success, writes the bitmap to the permanent portrait file.
 */
package com.obdaza.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdaza.R;
import com.obdaza.global.Constants;
import com.obdaza.global.GlobalApplication;
import com.obdaza.global.HeadPortraitConstants;
import com.obdaza.http.api.BabyAPI;
import com.obdaza.http.api.ImgAPI;
import com.obdaza.http.handler.BasicAsyncHttpResponseHandler;
import com.obdaza.http.response.BabyInfo;
import com.obdaza.http.response.ServerResponse;
import com.obdaza.ui.view.CircularImageView;
import com.obdaza.utils.ContentProviderUtils;
import com.obdaza.utils.FileUtils;
import com.obdaza.utils.SPMUtils;
import com.obdaza.utils.ToastUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

public class BabyInfoActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = BabyInfoActivity.class.getSimpleName();
	
	private Button mReturnBtn, mDeleteBtn, mSubmitBtn;
	private Button mTitleBtn;
	private CircularImageView mHeadPortraitIV;
	private ImageView mBabyGenderMaleIV, mBabyGenderFemaleIV;
	private EditText   mBabyNameEdt;
	private TextView   mBabyBirthdayTV;
	
	/**
	 * true means male. It is set by the gender image clicks and by updateBabyInfos, and submit
	 * maps it to the server's sex constants.
	 */
	private boolean    mBabyGender;
	/**
	 * Created in preInit, because postInit and updateBabyInfos write into it in place. On update
	 * its milliseconds go into the SPM, while the server gets the text shown in mBabyBirthdayTV.
	 */
	private Calendar   mBabyBirthday;
	
	/**
	 * Crop output size, where 0 means not yet known. crop fills both once from the portrait view,
	 * then falls back to the constants.
	 */
	private int mHeadImgWidth = 0, mHeadImgHeight = 0;
	
	private File mHeadPortraitDir = null;
	/**
	 * Permanent portrait. It is shown at startup if it exists, written only after a successful
	 * upload, and deleted when the baby is deleted.
	 */
	private File mHeadPortraitImageFile = null;
	/**
	 * Holds the latest camera or cropped image until it is uploaded. Submit uploads it only when
	 * it exists and mHeadPortraitBM is set.
	 */
	private File mHeadPortraitImageTempFile = null;
	/**
	 * The bitmap currently shown. null means the default drawable, so submit skips the upload.
	 */
	private Bitmap mHeadPortraitBM = null;
	
	/**
	 * SHOW_DATEPICK is the message code handled by mDatePickerHandler. DATE_DIALOG_ID is the
	 * managed dialog id shared by showDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int SHOW_DATEPICK = 0;
	private static final int DATE_DIALOG_ID = 1;
	/**
	 * Bound to the looper of the thread that constructs the activity. It turns a SHOW_DATEPICK
	 * message into showDialog and ignores other codes.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mDatePickerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATEPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because findViews looks up views in it.
		setContentView(R.layout.activity_baby_info);
		
		init();
	}
	
	@Override
	protected void preInit() {
		super.preInit();
		
		// Paths are built here, before findViews and postInit, because postInit reads
		// mHeadPortraitImageFile to pick the initial portrait.
		mHeadPortraitDir = FileUtils.createFileDir(
				getApplicationContext(), 
				HeadPortraitConstants.HEAD_PORTRAIT_DIR);
		mHeadPortraitImageFile = new File(mHeadPortraitDir, 
				HeadPortraitConstants.GetBabyHeadPortraitFilename());
		mHeadPortraitImageTempFile = new File(mHeadPortraitDir, 
				HeadPortraitConstants.GetBabyHeadPortraitTempFilename());
		mBabyBirthday = Calendar.getInstance();
	}
	
	@Override
	protected void findViews() {
		super.findViews();
		
		mReturnBtn = (Button) findViewById(R.id.control_header_left_btn);
		mTitleBtn = (Button) findViewById(R.id.control_header_title_btn);
		mDeleteBtn = (Button) findViewById(R.id.control_header_right_btn);
		mSubmitBtn = (Button) findViewById(R.id.control_bottom_btn);
		
		mHeadPortraitIV = (CircularImageView) findViewById(R.id.baby_info_headportrait_iv);
		mBabyGenderMaleIV = (ImageView) findViewById(R.id.baby_info_gender_male_iv);
		mBabyGenderFemaleIV = (ImageView) findViewById(R.id.baby_info_gender_female_iv);
		mBabyBirthdayTV = (TextView) findViewById(R.id.baby_info_birthday_tv);
		mBabyNameEdt = (EditText) findViewById(R.id.baby_info_name_edt);
	}
	
	@Override
	protected void setListeners() {
		super.setListeners();
		
		mReturnBtn.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
		
		mHeadPortraitIV.setOnClickListener(this);
		mBabyGenderMaleIV.setOnClickListener(this);
		mBabyGenderFemaleIV.setOnClickListener(this);
		mBabyBirthdayTV.setOnClickListener(new BabyBirthdayTextViewOnClickListener());
	}
	
	@Override
	protected void postInit() {
		super.postInit();
		
		mTitleBtn.setText(R.string.baby_info_title);
		mTitleBtn.setClickable(false);
		mReturnBtn.setClickable(true);
		mDeleteBtn.setBackgroundResource(R.drawable.btn_messagecenter_delete);
		mDeleteBtn.setVisibility(View.VISIBLE);
		mDeleteBtn.setClickable(true);
		mSubmitBtn.setText(R.string.baby_info_submit);
		
		mBabyBirthdayTV.setClickable(true);
		
		// With no saved portrait, mHeadPortraitBM stays null, so submit uploads nothing until a
		// new image is picked.
		if (mHeadPortraitImageFile.exists()) {
			mHeadPortraitBM = BitmapFactory.decodeFile(mHeadPortraitImageFile.getAbsolutePath());
			mHeadPortraitIV.setImageBitmap(mHeadPortraitBM);
		} else {
			mHeadPortraitBM = null;
			mHeadPortraitIV.setImageResource(R.drawable.baby_info_def_headportrait);
		}
		
		// Runs last, because it needs both the views and mBabyBirthday.
		updateBabyInfos();
	}
	
	@Override
	public void onClick(View v) {
		// The stored state is read anew on every click, so a change that an earlier response made
		// to the SPM takes effect on the next click.
		boolean isBabyExist = SPMUtils.getBabyExistState(GlobalApplication.getBabySPM());
		long nGroupID = SPMUtils.getGroupId(GlobalApplication.getGroupSPM());
		long nBabyID = SPMUtils.getBabyId(GlobalApplication.getBabySPM());
		
		int id = v.getId();
		switch (id) {
		case R.id.control_header_left_btn:
			popFinish();
			break;
		case R.id.control_header_right_btn:
			if (!isBabyExist) {
				ToastUtils.showLongToast(this, R.string.baby_info_delete_none);
			} else {
				// Only success is handled here. On success the local portrait, the provider row and
				// the baby SPM are all removed before the screen closes.
				BabyAPI.getInstance().delete(nGroupID, nBabyID, 
						new BasicAsyncHttpResponseHandler(BabyAPI.TAG, "delete") {
					@Override
					protected void afterSuccess(ServerResponse sres) {
						super.afterSuccess(sres);
						
						FileUtils.delFile(mHeadPortraitImageFile, true);
						ContentProviderUtils.deleteBaby(
								BabyInfoActivity.this.getApplicationContext());
						SPMUtils.clearBabySPM(GlobalApplication.getBabySPM());
						
						popFinish();
						ToastUtils.showLongToast(BabyInfoActivity.this, R.string.baby_info_delete_success);
					}
				});
			}
			break;
		case R.id.baby_info_headportrait_iv:
			// Camera is the positive button and gallery the negative one. Both continue in
			// onActivityResult under their own request codes.
			AlertDialog alertDialog = new AlertDialog
					.Builder(this)
					.setPositiveButton(R.string.headportrait_camera, 
							new DialogCaptureOnClickListener())
					.setNegativeButton(R.string.headportrait_gallery, 
							new DialogGalleryOnClickListener())
					.create();
			alertDialog.show();
			break;
		case R.id.baby_info_gender_male_iv:
			mBabyGender = true;
			updateBabyGenderView(mBabyGender);
			break;
		case R.id.baby_info_gender_female_iv:
			mBabyGender = false;
			updateBabyGenderView(mBabyGender);
			break;
		case R.id.control_bottom_btn:
			// The server receives the birthday as the year-month-day text shown on screen, not as
			// the Calendar's milliseconds.
			String sBabyBirthday = mBabyBirthdayTV.getText().toString();
			final long nBabyBirthday = mBabyBirthday.getTimeInMillis();
			final String sNickName = mBabyNameEdt.getText().toString();
			// babySex, nBabyBirthday and sNickName are final so that the anonymous response
			// handlers below can read them later.
			final int babySex;
			if (mBabyGender) {
				babySex = Constants.BABY_SEX_MALE;
			} else {
				babySex = Constants.BABY_SEX_FEMALE;
			}
			// With no baby stored, create is sent. Its response carries the new record, and that
			// record is saved whole into the SPM.
			if (!isBabyExist) {
				BabyAPI.getInstance().create(nGroupID, sNickName, babySex, sBabyBirthday, 
						new BasicAsyncHttpResponseHandler(BabyAPI.TAG, "create") {
					@Override
					protected void afterFailure(String content) {
						super.afterFailure(content);
						
						ToastUtils.showLongToast(BabyInfoActivity.this, R.string.baby_info_create_failed);
					}
					
					@Override
					protected void afterSuccess(ServerResponse sres) {
						super.afterSuccess(sres);
						
						try {
							// A JSONException while reading the first baby object skips the SPM
							// save, the success toast and the portrait upload together.
							BabyInfo newBabyInfo = new BabyInfo(sres.getJSONArrayFirstObjFromObjResult(ServerResponse.KEY_ARRAY_BABY_INFO));
							SPMUtils.saveBabyInfo(newBabyInfo,
									GlobalApplication.getBabySPM());
							
							ToastUtils.showLongToast(
									BabyInfoActivity.this, 
									R.string.baby_info_create_success);
							
							// A new baby's portrait goes up only now that the server has given
							// its id.
							if (mHeadPortraitBM != null && mHeadPortraitImageTempFile.exists()) {
								ImgAPI.getInstance().uploadBabyHeadPortrait(newBabyInfo.getBabyId(), 
										GlobalApplication.getDeviceStringUUID(), 
										mHeadPortraitImageTempFile, 
										new BasicAsyncHttpResponseHandler(ImgAPI.TAG, "upload") {
									@Override
									protected void afterSuccess(ServerResponse sres) {
										super.afterSuccess(sres);
										
										try {
											// The upload response's first baby object supplies the
											// original-image value for the SPM. After that the
											// temp file is deleted and the bitmap is saved as the
											// permanent portrait.
											BabyInfo babyInfo = new BabyInfo(
													sres.getJSONArrayFirstObjFromObjResult(ServerResponse.KEY_ARRAY_BABY_INFO));
											SPMUtils.setBabyOriginImage(GlobalApplication.getBabySPM(), 
													babyInfo.getBabyOrgImg());
											
											FileUtils.delFile(mHeadPortraitImageTempFile, true);
											FileUtils.saveBitmap(mHeadPortraitImageFile, mHeadPortraitBM);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				// On success, only the three fields that were sent are written back into the SPM.
				// Failure shows a short toast, where create shows a long one.
				BabyAPI.getInstance().update(nBabyID, sNickName, babySex, sBabyBirthday, 
						new BasicAsyncHttpResponseHandler(BabyAPI.TAG, "update") {
					@Override
					protected void afterFailure(String content) {
						super.afterFailure(content);
						ToastUtils.showShortToast(BabyInfoActivity.this, R.string.baby_info_update_failed);
					}
					
					@Override
					protected void afterSuccess(ServerResponse sres) {
						super.afterSuccess(sres);
						SPMUtils.setBabyName(GlobalApplication.getBabySPM(), sNickName);
						SPMUtils.setBabySex(GlobalApplication.getBabySPM(), babySex);
						SPMUtils.setBabyBirthday(GlobalApplication.getBabySPM(), 
								nBabyBirthday);
						ToastUtils.showLongToast(BabyInfoActivity.this, 
								R.string.baby_info_update_success);
					}
				});
			}
			
			// For an existing baby, started together with the update and independent of it. nBabyID
			// is the value read at the start of this click.
			if (isBabyExist && mHeadPortraitBM != null && mHeadPortraitImageTempFile.exists()) {
				ImgAPI.getInstance().uploadBabyHeadPortrait(nBabyID, 
						GlobalApplication.getDeviceStringUUID(), 
						mHeadPortraitImageTempFile, 
						new BasicAsyncHttpResponseHandler(ImgAPI.TAG, "upload") {
					@Override
					protected void afterSuccess(ServerResponse sres) {
						super.afterSuccess(sres);
						
						try {
							// If parsing fails, the temp file is not deleted and nothing is saved
							// permanently, so a later submit uploads the same file again.
							BabyInfo babyInfo = new BabyInfo(
									sres.getJSONArrayFirstObjFromObjResult(ServerResponse.KEY_ARRAY_BABY_INFO));
							SPMUtils.setBabyOriginImage(GlobalApplication.getBabySPM(), 
									babyInfo.getBabyOrgImg());
							
							FileUtils.delFile(mHeadPortraitImageTempFile, true);
							FileUtils.saveBitmap(mHeadPortraitImageFile, mHeadPortraitBM);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only backgrounds change. The selected gender gets its focused drawable and the other gets
	 * its normal one.
	 */
	private void updateBabyGenderView(boolean gender) {
		if (gender) {
			mBabyGenderMaleIV.setBackgroundResource(R.drawable.btn_prince_focused);
			mBabyGenderFemaleIV.setBackgroundResource(R.drawable.btn_princess_normal);
		} else {
			mBabyGenderMaleIV.setBackgroundResource(R.drawable.btn_prince_normal);
			mBabyGenderFemaleIV.setBackgroundResource(R.drawable.btn_princess_focused);
		}
	}
	
	/**
	 * With no stored baby, the form resets to male, the current date and an empty name. Otherwise
	 * it loads sex, birthday and name from the SPM.
	 */
	private void updateBabyInfos() {
		boolean isBabyExist = SPMUtils.getBabyExistState(GlobalApplication.getBabySPM());
		if (!isBabyExist) {
			mBabyGender = true;
			mBabyBirthday.setTime(new Date());
			mBabyNameEdt.setText("");
		} else {
			int nSex = SPMUtils.getBabySex(GlobalApplication.getBabySPM());
			// Any stored value other than female shows as male.
			if (nSex == Constants.BABY_SEX_FEMALE) {
				mBabyGender = false;
			} else {
				mBabyGender = true;
			}
			
			long nBabyBirthday = SPMUtils.getBabyBirthday(GlobalApplication.getBabySPM());
			// -1 is read as no stored birthday, so the current date is used instead.
			if (nBabyBirthday != -1) {
				mBabyBirthday.setTime(new Date(nBabyBirthday));
			} else {
				mBabyBirthday.setTime(new Date());
			}
			
			String sBabyName = SPMUtils.getBabyName(GlobalApplication.getBabySPM());
			if (!TextUtils.isEmpty(sBabyName)) {
				mBabyNameEdt.setText(sBabyName);
			} else {
				mBabyNameEdt.setText("");
			}
		}
		updateBabyGenderView(mBabyGender);
		
		mBabyBirthdayTV.setText(getBabyBirthdayString());
	}
	
	/**
	 * Calendar.MONTH is zero-based, so 1 is added. Month and day are padded to two digits: month
	 * index 2 and day 5 give the suffix "-03-05".
	 */
	private String getBabyBirthdayString() {
		int nYear = mBabyBirthday.get(Calendar.YEAR);
		int nMonth = mBabyBirthday.get(Calendar.MONTH);
		int nDayOfMonth = mBabyBirthday.get(Calendar.DAY_OF_MONTH);
		return new StringBuilder().append(nYear).append("-")
				.append((nMonth + 1) < 10 ? "0" + (nMonth + 1) : (nMonth + 1))
				.append("-")
				.append((nDayOfMonth) < 10 ? "0" + (nDayOfMonth) : (nDayOfMonth)).toString();
	}
	
	/**
	 * The picker's month is zero-based like Calendar's, so monthOfYear goes in unchanged. The text
	 * is rebuilt from the updated Calendar.
	 */
	private DatePickerDialog.OnDateSetListener mBabyBirthdaySetListener = 
			new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mBabyBirthday.set(Calendar.YEAR, year);
			mBabyBirthday.set(Calendar.MONTH, monthOfYear);
			mBabyBirthday.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			mBabyBirthdayTV.setText(getBabyBirthdayString());
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			int nYear = mBabyBirthday.get(Calendar.YEAR);
			int nMonth = mBabyBirthday.get(Calendar.MONTH);
			int nDayOfMonth = mBabyBirthday.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, mBabyBirthdaySetListener, nYear, nMonth, nDayOfMonth);
		}
		return null;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			int nYear = mBabyBirthday.get(Calendar.YEAR);
			int nMonth = mBabyBirthday.get(Calendar.MONTH);
			int nDayOfMonth = mBabyBirthday.get(Calendar.DAY_OF_MONTH);
			((DatePickerDialog) dialog).updateDate(nYear, nMonth, nDayOfMonth);
			break;
		}
	}
	
	/**
	 * EXTRA_OUTPUT asks the camera to write into the temp file. REQC_CAMERA is handled in
	 * onActivityResult.
	 */
	private class DialogCaptureOnClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Without EXTRA_OUTPUT, the camera returns a small bitmap in the "data" extra. The
			// REQC_CAMERA branch of onActivityResult handles that case.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (null == mHeadPortraitImageTempFile) {
				Log.d(TAG, "Fail to get head file url!");
			} else {
				Log.d(TAG, "Head file uri: " + mHeadPortraitImageTempFile.getPath());
				intent.putExtra(MediaStore.EXTRA_OUTPUT, 
						Uri.fromFile(mHeadPortraitImageTempFile));
			}
			startActivityForResult(intent, HeadPortraitConstants.REQC_CAMERA);
		}
	}
	
	private class DialogGalleryOnClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The picked image's content Uri comes back through data.getData and is passed
			// straight to crop.
			Intent intent = new Intent(Intent.ACTION_PICK, 
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(intent, HeadPortraitConstants.REQC_GALLERY);
		}
	}
	
	/**
	 * Starts the system crop activity for a square 1:1 JPEG sized to the portrait view. The result
	 * comes back as a bitmap in the "data" extra under REQC_CROP.
	 */
	private void crop(Uri uri) {
		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		cropIntent.setDataAndType(uri, "image/*");
		
		cropIntent.putExtra("crop", "true");
		cropIntent.putExtra("aspectX", 1);
		cropIntent.putExtra("aspectY", 1);
		
		// A view that is not yet laid out reports 0, hence the constant fallback. For example, a
		// 120x120 view sends outputX 120 and outputY 120, and the values are then cached for later
		// crops.
		if (mHeadImgWidth == 0) {
			mHeadImgWidth = mHeadPortraitIV.getWidth();
		}
		if (mHeadImgHeight == 0) {
			mHeadImgHeight = mHeadPortraitIV.getHeight();
		}
		if (mHeadImgWidth == 0) {
			mHeadImgWidth = Constants.HEAD_PORTRAIT_IMAGE_WIDTH;
		}
		if (mHeadImgHeight == 0) {
			mHeadImgHeight = Constants.HEAD_PORTRAIT_IMAGE_HEIGHT;
		}
		Log.d(TAG, "crop target: i =>" + mHeadImgWidth
				+ ", j => " + mHeadImgHeight);
		cropIntent.putExtra("outputX", mHeadImgWidth);
		cropIntent.putExtra("outputY", mHeadImgHeight);
		
		cropIntent.putExtra("outputFormat", "JPEG");
		cropIntent.putExtra("noFaceDetection", true);
		cropIntent.putExtra("return-data", true);
		
		startActivityForResult(cropIntent, HeadPortraitConstants.REQC_CROP);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than OK, a cancel included, is only logged. The shown portrait and the
		// temp file keep their earlier state.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case HeadPortraitConstants.REQC_GALLERY:
				if (data != null) {
					Uri uri = data.getData();
					crop(uri);
				}
				break;
			case HeadPortraitConstants.REQC_CAMERA:
				// If the camera wrote the temp file, the image is cropped from there, whether or not
				// data comes back too. Otherwise the "data" bitmap of data is used directly, no crop,
				// and saved to the temp file that submit uploads.
				if (data != null && mHeadPortraitImageTempFile.length() == 0) {
					Log.d(TAG, "Image saved to:\n" + data.getData());
					if (data.hasExtra("data")) {
						mHeadPortraitBM = data.getParcelableExtra("data");
						mHeadPortraitIV.setImageBitmap(mHeadPortraitBM);
						FileUtils.saveBitmap(mHeadPortraitImageTempFile, mHeadPortraitBM);
					}
				} else {
					Log.d(TAG, "file saved on target position.");
					Log.d(TAG, "view: i=>" + mHeadPortraitIV.getWidth() 
							+ ", j=>" + mHeadPortraitIV.getHeight());
					if (null != mHeadPortraitImageTempFile) {
						crop(Uri.fromFile(mHeadPortraitImageTempFile));
					}
				}
				break;
			case HeadPortraitConstants.REQC_CROP:
				// A null result, or one without the "data" extra, leaves the previous bitmap and
				// temp file unchanged.
				if (data != null) {
					if (data.hasExtra("data")) {
						mHeadPortraitBM = data.getParcelableExtra("data");
						Log.d(TAG, "crop: i =>" + mHeadPortraitBM.getWidth() 
								+ ", j=>" + mHeadPortraitBM.getHeight());
						mHeadPortraitIV.setImageBitmap(mHeadPortraitBM);
						FileUtils.saveBitmap(mHeadPortraitImageTempFile, mHeadPortraitBM);
					} else {
						Log.e(TAG, "Return none cropped data!");
					}
				}
				break;
			}
			break;
		default:
			Log.e(TAG, "Activity Result resultCode Error!!!");
			break;
		}
	}
	
	/**
	 * Opens the date picker by posting to mDatePickerHandler rather than calling showDialog directly.
	 */
	class BabyBirthdayTextViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Message msg = new Message();
			if (mBabyBirthdayTV.equals(v)) {
				msg.what = SHOW_DATEPICK;
			}
			mDatePickerHandler.sendMessage(msg);
		}
	}
}
