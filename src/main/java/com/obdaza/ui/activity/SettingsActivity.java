/*
 * Shows the settings screen: a title with the user's nickname and role, a head portrait loaded
 * from a file, buttons that open other screens, and a family tree of relative slots. A slot whose
 * role a group member already holds is disabled. Tapping a free slot opens a contact picker, and
 * the picked number is sent to InviteAPI with that slot's role; on success an SMS invite is
 * opened. postInit builds the title and tree from the content provider and shared preferences, and
 * UpdatesReceiver rebuilds them on its two broadcast actions; it is registered in onCreate and
 * unregistered in onDestroy. mInviteRole carries the tapped slot from the click to the
 * contact-pick result.
 */
package com.obdaza.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.util.LongSparseArray;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.obdaza.R;
import com.obdaza.db.data.MemberDBD;
import com.obdaza.global.ActivityConstants;
import com.obdaza.global.Constants;
import com.obdaza.global.GlobalApplication;
import com.obdaza.global.HeadPortraitConstants;
import com.obdaza.global.SharedPreferencesManager;
import com.obdaza.http.api.InviteAPI;
import com.obdaza.http.handler.BasicAsyncHttpResponseHandler;
import com.obdaza.http.response.ServerResponse;
import com.obdaza.ui.view.CheckSwitchButton;
import com.obdaza.utils.ContentProviderUtils;
import com.obdaza.utils.FileUtils;
import com.obdaza.utils.SPMUtils;
import com.obdaza.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = SettingsActivity.class.getSimpleName();

	/**
	 * Actions UpdatesReceiver listens for: the members action rebuilds the family tree, the
	 * user-info action rebuilds the title.
	 */
	public static final String MEMBERS_UPDATE_RECEIVED_ACTION = "com.obdaza.ui.activity.SettingsActivity.MEMBERS_UPDATE_RECEIVED_ACTION";
	public static final String USERINFO_UPDATE_RECEIVED_ACTION = "com.obdaza.ui.activity.SettingsActivity.USERINFO_UPDATE_RECEIVED_ACTION";
	
	/**
	 * Contact-pick request code. It is a case label in the same switch as
	 * Constants.REQ_ACTIVITY_CODE_USER_INFO, so the two must differ.
	 */
	private static final int REQ_CONTACT_ITEM = 0;
	private Button mReturnBtn, mTitleBtn, mMessageBtn;
	private ImageView mHeadPortraitIV;
	private CheckSwitchButton mAutoUploadWiFiCheckSwitchBtn;
	private Button mClearCacheBtn, mFeedbackBtn, mGoodRateBtn, mHelpBtn, mAboutBtn;
	private View mFamilyView;
	private View mRelativeViews[];
	private Button mRelativeButtons[];
	private ImageView mRelativeAddIVs[];
	private int mUserRole;
	private String mUserNickname;

	private File mHeadPortraitDir = null;
	private File mHeadPortraitImageFile = null;
	
	/**
	 * Slot index of the relative last tapped. It is written on the click and read only when the
	 * contact pick returns, so a second tap before the result replaces it.
	 */
	private int mInviteRole;
	
	private UpdatesReceiver mUpdatesReceiver;
	/**
	 * Roles held by non-child members, rebuilt by initCurRoles; a slot is disabled when its index
	 * plus ROLE_INDEX_OFFSET is in here.
	 */
	private HashSet<Integer> mCurRoleSet;
	/**
	 * Maps each non-child member's phone number to their nickname. Only the keys are looked up, to
	 * stop a number already in the group from being invited again.
	 */
	private LongSparseArray<String> mCurRolesPhoneNumberMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		mCurRoleSet = new HashSet<Integer>();
		mCurRolesPhoneNumberMap = new LongSparseArray<String>();
		
		init();
		
		registerMessageReceiver();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, so a portrait changed in BabyInfoActivity shows on return. It
		// needs preInit to have set mHeadPortraitImageFile. With no file yet, the default drawable
		// is used.
		if (mHeadPortraitImageFile.exists()) {
			Bitmap bm = BitmapFactory.decodeFile(mHeadPortraitImageFile.getAbsolutePath());
			mHeadPortraitIV.setImageBitmap(bm);
		} else {
			mHeadPortraitIV.setImageResource(R.drawable.baby_info_def_headportrait);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerMessageReceiver in onCreate. The receiver stays live while screens
		// started from here are on top, so their broadcasts still update this one.
		unregisterReceiver(mUpdatesReceiver);
		super.onDestroy();
	}

	protected void preInit() {
		super.preInit();
		
		// Only the directory is created here. The portrait file inside it may not exist yet, which
		// is why onResume checks for it.
		mHeadPortraitDir = FileUtils.createFileDir(
				getApplicationContext(), 
				HeadPortraitConstants.HEAD_PORTRAIT_DIR);
		mHeadPortraitImageFile = new File(mHeadPortraitDir, HeadPortraitConstants.GetBabyHeadPortraitFilename());
	}

	protected void findViews() {
		super.findViews();
		
		mReturnBtn = (Button) findViewById(R.id.settings_header_left_btn);
		mTitleBtn = (Button) findViewById(R.id.settings_header_center_btn);	
		mMessageBtn = (Button) findViewById(R.id.settings_header_right_btn);
		
		mHeadPortraitIV = (ImageView) findViewById(R.id.settings_baby_headportrait);
		mAutoUploadWiFiCheckSwitchBtn = (CheckSwitchButton) findViewById(R.id.settings_autoupload_wifi_switch);
		mClearCacheBtn = (Button) findViewById(R.id.settings_clearcache_btn);
		mFeedbackBtn = (Button) findViewById(R.id.settings_feedback_btn);
		mGoodRateBtn = (Button) findViewById(R.id.settings_goodrate_btn);
		mHelpBtn = (Button) findViewById(R.id.settings_help_btn);
		mAboutBtn = (Button) findViewById(R.id.settings_about_btn);
		
		mFamilyView = findViewById(R.id.family_tree_view);
		mRelativeViews = new View[Constants.RELATIVE_CNT];
		// Slots are filled by index, not in layout order. The index fixes both the label in
		// Constants.RelativeStringIds and the invited role id (index + ROLE_INDEX_OFFSET).
		mRelativeViews[Constants.INDEX_RELATIVE_PAPA] = mFamilyView.findViewById(R.id.papa_item);
		mRelativeViews[Constants.INDEX_RELATIVE_MAMA] = mFamilyView.findViewById(R.id.mama_item);
		mRelativeViews[Constants.INDEX_RELATIVE_GRANDPA] = mFamilyView.findViewById(R.id.grandpa_item);
		mRelativeViews[Constants.INDEX_RELATIVE_GRANDMA] = mFamilyView.findViewById(R.id.grandma_item);
		mRelativeViews[Constants.INDEX_RELATIVE_WAIGONG] = mFamilyView.findViewById(R.id.waigong_item);
		mRelativeViews[Constants.INDEX_RELATIVE_WAIPO] = mFamilyView.findViewById(R.id.waipo_item);
		
		mRelativeButtons = new Button[Constants.RELATIVE_CNT];
		mRelativeAddIVs = new ImageView[Constants.RELATIVE_CNT];
		for (int i = 0; i < Constants.RELATIVE_CNT; i ++) {
			// All slot layouts reuse the ids body_btn and add_imv, so each lookup is made inside
			// its own slot view rather than on the activity.
			mRelativeButtons[i] = (Button) mRelativeViews[i].findViewById(R.id.body_btn);
			mRelativeAddIVs[i] = (ImageView) mRelativeViews[i].findViewById(R.id.add_imv);
		}
	}

	protected void setListeners() {
		super.setListeners();
		mReturnBtn.setOnClickListener(this);
		mTitleBtn.setOnClickListener(this);
		mMessageBtn.setOnClickListener(this);
		
		mHeadPortraitIV.setOnClickListener(this);
		mAboutBtn.setOnClickListener(this);
		mHelpBtn.setOnClickListener(this);
		mFeedbackBtn.setOnClickListener(this);
		
		// Each listener keeps its own slot index, which becomes mInviteRole when tapped.
		mRelativeButtons[Constants.INDEX_RELATIVE_PAPA].setOnClickListener(new RelativeClickListener(Constants.INDEX_RELATIVE_PAPA));
		mRelativeButtons[Constants.INDEX_RELATIVE_MAMA].setOnClickListener(new RelativeClickListener(Constants.INDEX_RELATIVE_MAMA));
		mRelativeButtons[Constants.INDEX_RELATIVE_GRANDPA].setOnClickListener(new RelativeClickListener(Constants.INDEX_RELATIVE_GRANDPA));
		mRelativeButtons[Constants.INDEX_RELATIVE_GRANDMA].setOnClickListener(new RelativeClickListener(Constants.INDEX_RELATIVE_GRANDMA));
		mRelativeButtons[Constants.INDEX_RELATIVE_WAIGONG].setOnClickListener(new RelativeClickListener(Constants.INDEX_RELATIVE_WAIGONG));
		mRelativeButtons[Constants.INDEX_RELATIVE_WAIPO].setOnClickListener(new RelativeClickListener(Constants.INDEX_RELATIVE_WAIPO));
	}

	protected void postInit() {
		super.postInit();
		updateUserInfo();
		updateFamilyTree();
		
		mClearCacheBtn.setVisibility(View.VISIBLE);
		mGoodRateBtn.setVisibility(View.VISIBLE);
		mAutoUploadWiFiCheckSwitchBtn.setVisibility(View.VISIBLE);
	}

	public void onClick(View v) {
		Intent intent;
		
		switch (v.getId()) {
		case R.id.settings_header_left_btn:
			popFinish();
			break;
		case R.id.settings_header_right_btn:
			intent = new Intent(this, MessageCenterActivity.class);
			// Only REQ_ACTIVITY_CODE_USER_INFO and the contact pick are handled in onActivityResult.
			// Results from this and the other screens started here are ignored.
			startActivityForResult(intent, ActivityConstants.REQC_MESSAGE_CENTER);
			break;
		case R.id.settings_header_center_btn:
			intent = new Intent(this, UserInfoActivity.class);
			startActivityForResult(intent, ActivityConstants.REQC_USER_INFO);
			break;
			
		case R.id.settings_baby_headportrait:
			intent = new Intent(this, BabyInfoActivity.class);
			startActivityForResult(intent, ActivityConstants.REQC_BABY_INFO);
			break;
		case R.id.settings_feedback_btn:
			intent = new Intent(this, FeedbackActivity.class);
			startActivityForResult(intent, ActivityConstants.REQC_FEEDBACK);
			break;
		case R.id.settings_help_btn:
			intent = new Intent(this, HelpActivity.class);
			startActivityForResult(intent, ActivityConstants.REQC_HELP);
			break;
		case R.id.settings_about_btn:
			intent = new Intent(this, AboutActivity.class);
			startActivityForResult(intent, ActivityConstants.REQC_ABOUT);
			break;
		}
	}
	
	public class RelativeClickListener implements View.OnClickListener {
		private int mIndex;
		
		public RelativeClickListener(int index) {
			mIndex = index;
		}

		public void onClick(View v) {
			Log.d(TAG, "Invite " + getResources().getString(Constants.RelativeStringIds[mIndex]) + " with role id " + mIndex);
			mInviteRole = mIndex;
			// ACTION_PICK on the contacts URI returns the chosen contact's URI in the result
			// Intent, handled under REQ_CONTACT_ITEM.
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, REQ_CONTACT_ITEM);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is dropped for every request code, including
		// REQ_ACTIVITY_CODE_USER_INFO, so the family tree is not refreshed on a cancelled result.
		if (resultCode != RESULT_OK) {
			Log.e(TAG, "Activity Result resultCode error");
			return;
		}
		
		Cursor c = null;
		switch (requestCode){
		case REQ_CONTACT_ITEM:
			// A pick that returns OK but carries no Intent does nothing.
			if (data == null) return;
			
			String[] contactProjection = {
				ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME
			};
			
			Uri uri = data.getData();
			try {
				// Two queries are made: the picked contact's _ID first, then the phone table
				// filtered by that CONTACT_ID. Only the first phone row is used, so a contact with
				// several numbers is invited at whichever row comes first. A contact with no
				// number does nothing.
				c = getContentResolver().query(uri, contactProjection, null, null,
						null);
				if (c != null && c.moveToFirst()) {
					// Column 0 is _ID because it comes first in contactProjection.
					int contactId = c.getInt(0);
					Cursor phones = getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME },
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
					if (phones != null && phones.moveToFirst()) {
						int phoneNumberIndex = phones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
						int displayNameIndex = phones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
						// For example, "(010) 123-4567" becomes "0101234567"; a leading + is kept.
						String sPhoneNumber = phones.getString(phoneNumberIndex).replaceAll("[^0-9+]", "");
						
						// The map is keyed by the member phone number parsed as a long, so all but
						// digits and + (spaces, dashes, parentheses) is removed first. A number that
						// already belongs to a member shows a toast and sends no invite.
						if (mCurRolesPhoneNumberMap.get(Long.valueOf(sPhoneNumber), null) != null) {
							ToastUtils.showLongToast(SettingsActivity.this, R.string.settings_invite_already_exists);
						} else {
							String sDisplayName = phones.getString(displayNameIndex);
							// The invite string is "<phone>:<role id>", and role ids are slot
							// index plus ROLE_INDEX_OFFSET. For example, the slot at index 1 is sent as
							// role 3, so a pick gives "13800000000:3".
							String sInviteInfo = sPhoneNumber + ":" + (mInviteRole + Constants.ROLE_INDEX_OFFSET);
							long userId = SPMUtils.getUserId(GlobalApplication.getUserSPM());
							long groupId = SPMUtils.getGroupId(GlobalApplication.getGroupSPM());
							// The server invite goes first, and sendSMS is called only from
							// afterSuccess, so no SMS screen opens unless the request succeeds.
							InviteAPI.getInstance().index(userId, sDisplayName, groupId, sInviteInfo, new BasicAsyncHttpResponseHandler(InviteAPI.TAG, "index") {
								@Override
								protected void afterSuccess(ServerResponse sres) {
									super.afterSuccess(sres);
									sendSMS(sPhoneNumber, getResources().getString(R.string.settings_invite_sms));
								}
							});
						}					
					}
					if (phones != null)
						phones.close();
				}
			
			} finally {
				if (c != null)
					c.close();
			}
			
			break;
		// Re-reads the group members from the content provider, so the slots match after the
		// user-info screen returns OK.
		case Constants.REQ_ACTIVITY_CODE_USER_INFO:
			updateFamilyTree();
			break;
			
		default:
			break;
		}
	}
	
	public class UpdatesReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions run on the main thread through this activity's registration, so the
			// views can be updated directly.
			if (MEMBERS_UPDATE_RECEIVED_ACTION.equals(intent.getAction())) {
				updateFamilyTree();
				
			} else if (USERINFO_UPDATE_RECEIVED_ACTION.equals(intent.getAction())) {
				updateUserInfo();
				
			}
		}
	}
	
	private void updateFamilyTree() {
		Log.d(TAG, "updateFamilyTree");
		
		// Members of the current group, as stored by the content provider. The list is the only
		// source for which slots are taken.
		ArrayList<MemberDBD> memberList = ContentProviderUtils.getMembersInGroup(
				getApplicationContext());
		initCurRoles(memberList);
		
		// The label and head drawable are set again on every rebuild, so each slot is fully reset
		// from the tables in Constants at the same index.
		for (int i = 0; i < Constants.RELATIVE_CNT; i ++) {
			mRelativeButtons[i].setText(Constants.RelativeStringIds[i]);
			Drawable headDrawable = getResources().getDrawable(Constants.RelativeDrawableIds[i]);
			mRelativeButtons[i].setCompoundDrawablesWithIntrinsicBounds(null, headDrawable, null, null);
			// Role ids of relatives start at 2, slot indices at 0
			if (mCurRoleSet.contains(i + Constants.ROLE_INDEX_OFFSET)) {
				// setOnClickListener makes a view clickable again, so this flag holds only if it
				// is set after setListeners has attached the listeners.
				mRelativeButtons[i].setClickable(false);
				mRelativeAddIVs[i].setVisibility(View.INVISIBLE);
			} else {
				mRelativeButtons[i].setClickable(true);
				mRelativeAddIVs[i].setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void initCurRoles(ArrayList<MemberDBD> memberList) {
		// Parse the current members role
		mCurRoleSet.clear();
		mCurRolesPhoneNumberMap.clear();
		for (MemberDBD aMember: memberList) {
			// The child role has no relative slot. Skipping it keeps a child from marking a slot
			// as taken or blocking a number.
			if (aMember.nRole != Constants.ROLE_CHILD) {
				mCurRoleSet.add(aMember.nRole);
				mCurRolesPhoneNumberMap.put(aMember.nPhoneNumber, aMember.sNickname);
			}
		}
	}
	
	private void updateUserInfo() {
		mUserRole = ContentProviderUtils.getUserRole(getApplicationContext());
		mUserNickname = SPMUtils.getUserNickname(GlobalApplication.getUserSPM());
		
		// When no nickname is stored, the manager's DEF_STRING_ERROR value comes back. It is
		// replaced with an empty string and saved, so the title never shows that value.
		if (SharedPreferencesManager.DEF_STRING_ERROR == mUserNickname) {
			mUserNickname = "";
			SPMUtils.setUserNickname(GlobalApplication.getUserSPM(), mUserNickname);
		}
		
		// Roles from ROLE_MAMA to ROLE_WAIGONG read their label at role minus ROLE_INDEX_OFFSET.
		// With an offset of 2, role 4 uses the label at index 2. Any other role shows the set-role
		// prompt.
		if (mUserRole >= Constants.ROLE_MAMA && mUserRole <= Constants.ROLE_WAIGONG) {
			mTitleBtn.setText(mUserNickname + " (" + getResources().getString(Constants.RelativeStringIds[mUserRole - Constants.ROLE_INDEX_OFFSET]) + ")");
		} else {
			mTitleBtn.setText(mUserNickname + " (" + getResources().getString(R.string.settings_setrole) + ")");
		}
	}
	
	public void registerMessageReceiver() {
		mUpdatesReceiver = new UpdatesReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority only affects the order of ordered broadcasts. The filter accepts just the two
		// actions declared above.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MEMBERS_UPDATE_RECEIVED_ACTION);
		filter.addAction(USERINFO_UPDATE_RECEIVED_ACTION);
		registerReceiver(mUpdatesReceiver, filter);
	}
	
	/**
	 * 调用系统发送短信
	 * 
	 * @param sPhoneNumber
	 * @param sText
	 */
	public void sendSMS(String sPhoneNumber, String sText) {
		// An ACTION_SENDTO with an smsto: URI and an sms_body extra opens the messaging app with
		// number and text filled in; the user still has to send it.
		Uri smsToUri = Uri.parse("smsto:" + sPhoneNumber);
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
				smsToUri);
		intent.putExtra("sms_body", sText);
		startActivity(intent);
	}
	
}
