/*
 * Drives the family features through the real screens against the local backend: login, the user
 * center, user info (portrait, nickname, role, logout), baby create, update and delete, inviting a
 * relative from a contact, accepting an invitation in the message center, single-row provider
 * updates and the about and help web pages. Each test registers fresh phone numbers from
 * AppTestSupport, so every run starts with users the server has not seen. Results are checked in
 * the app's preferences and content providers, then cross-checked on the server with direct HTTP
 * calls carrying the app's session cookie. Requests to other apps (gallery, crop, camera,
 * contacts) are answered by hand through shadow activity results, DeviceProvider is registered as
 * the contacts or media provider where needed, and background services are run with
 * runStartedServices.
 */
package com.obdaza;

import static com.obdaza.AppTestSupport.appCookie;
import static com.obdaza.AppTestSupport.http;
import static com.obdaza.AppTestSupport.logIn;
import static com.obdaza.AppTestSupport.newPhone;
import static com.obdaza.AppTestSupport.open;
import static com.obdaza.AppTestSupport.registerOnServer;
import static com.obdaza.AppTestSupport.runStartedServices;
import static com.obdaza.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.obdaza.db.data.MemberDBD;
import com.obdaza.db.provider.GroupProvider;
import com.obdaza.db.provider.ImageProvider;
import com.obdaza.db.provider.MemberProvider;
import com.obdaza.db.provider.MsgProvider;
import com.obdaza.db.provider.UserProvider;
import com.obdaza.global.GlobalApplication;
import com.obdaza.global.GlobalConfig;
import com.obdaza.global.SharedPreferencesManager;
import com.obdaza.service.UpdateMemberService;
import com.obdaza.ui.activity.AboutActivity;
import com.obdaza.ui.activity.BabyInfoActivity;
import com.obdaza.ui.activity.HelpActivity;
import com.obdaza.ui.activity.MessageCenterActivity;
import com.obdaza.ui.activity.OfficialWebsiteActivity;
import com.obdaza.ui.activity.SettingsActivity;
import com.obdaza.ui.activity.TakePhotoActivity;
import com.obdaza.ui.activity.UserInfoActivity;
import com.obdaza.ui.activity.WelcomeActivity;
import com.obdaza.utils.ContentProviderUtils;
import com.obdaza.utils.SPMUtils;

/** Jobs 10, 11, 13, 14 and the official website of 16, all reached from the user center. */
@RunWith(RobolectricTestRunner.class)
public class FamilyJobsTest {
	static {
		// Forces AppTestSupport's static initializer so the backend is running and the server
		// property set before any test body runs.
		AppTestSupport.SERVER.getPort();
	}

	/**
	 * The user and baby preference managers are read by the assertions to see what the screens
	 * stored.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferencesManager user = GlobalApplication.getUserSPM(), baby = GlobalApplication.getBabySPM();

	/**
	 * Runs any services started so far before opening the user center from the camera screen's
	 * button, so that screen reads what they stored.
	 */
	private static SettingsActivity userCenter(TakePhotoActivity camera) throws Exception {
		runStartedServices();
		return open(camera, R.id.takephoto_user_center_btn, SettingsActivity.class);
	}

	/**
	 * Returns the first userInfo entry of /user/getinfo for the given session, the server's own
	 * record of nickname, portrait URL, userId and groupId.
	 */
	private static JSONObject userOnServer(String cookie) throws Exception {
		return new JSONObject(http("GET", "/user/getinfo", null, cookie)).getJSONObject("result")
				.getJSONArray("userInfo").getJSONObject(0);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Executes everything posted to the main looper, such as dialog clicks and the HTTP replies.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a button of the dialog on screen; its click arrives through the main looper. */
	private static void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	/** Answers the screen's latest startActivityForResult as the other app would; returns what was asked. */
	private static String answer(Activity a, Intent data) {
		// Takes the oldest unanswered startActivityForResult and answers it with RESULT_OK and
		// data; since requests are consumed in order, callers must answer them in the order the
		// screen made them.
		IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, data);
		return asked.intent.getAction();
	}

	/** Portrait tap -> gallery -> a picked image -> crop, whose bitmap comes back in "data". */
	private static void pickAndCropPortrait(Activity a, int portraitId) {
		a.findViewById(portraitId).performClick();
		press(AlertDialog.BUTTON_NEGATIVE);
		// The gallery must be asked first; its answer names a picked media item, and the crop
		// request that follows is answered with a 300x300 bitmap.
		assertEquals(Intent.ACTION_PICK, answer(a, new Intent().setData(Uri.parse("content://media/external/images/media/3"))));
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		assertEquals("com.android.camera.action.CROP", answer(a, new Intent().putExtra("data", cropped)));
	}

	/** Portrait tap -> camera, which writes its output file unless it answers with a bitmap; returns that file's uri. */
	private static Uri shoot(Activity a, int portraitId, Intent reply) throws IOException {
		a.findViewById(portraitId).performClick();
		// The positive button of the portrait dialog is the camera choice.
		press(AlertDialog.BUTTON_POSITIVE);
		IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// A reply without a "data" bitmap means the camera wrote to EXTRA_OUTPUT, so one byte is
		// written to that path first; this treats the uri as a file path, which DeviceProvider's
		// scan_file reply provides.
		Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (!reply.hasExtra("data")) {
			Files.write(new File(photo.getPath()).toPath(), new byte[] { 1 });
		}
		shadowOf(a).receiveResult(capture.intent, Activity.RESULT_OK, reply);
		return photo;
	}

	/** Picks a role in the user info spinner and submits. */
	private static void submitRole(UserInfoActivity info, int position) {
		((Spinner) info.findViewById(R.id.user_info_status_spinner)).setSelection(position);
		// The spinner's selection is delivered through the main looper, so it is idled before
		// submitting or the old role would be sent.
		idle();
		info.findViewById(R.id.control_bottom_btn).performClick();
	}

	@Test
	public void userInfoChangesPortraitNicknameAndRoleThenLogsOut() throws Exception {
		// Logs in a fresh user and opens the user center.
		SettingsActivity settings = userCenter(logIn(newPhone(), "secret1"));
		UserInfoActivity info = open(settings, R.id.settings_header_center_btn, UserInfoActivity.class);
		pickAndCropPortrait(info, R.id.user_info_headportrait_iv);
		// The portrait upload is done once the stored original image URL points at the local
		// server; the server must hold the same URL afterwards.
		waitFor(() -> SPMUtils.getUserOriginImage(user).startsWith("http://127.0.0.1"));
		assertEquals(info.getString(R.string.user_info_change_headportrait_success), ShadowToast.getTextOfLatestToast());
		assertEquals(SPMUtils.getUserOriginImage(user), userOnServer(appCookie()).getString("userOriginalImage"));
		// A camera that writes the output file and still returns an intent: the photo goes on to the crop.
		Robolectric.setupContentProvider(DeviceProvider.class, MediaStore.AUTHORITY);
		// An empty reply means the camera wrote its file, so the next request must be a crop of
		// that same photo uri.
		Uri photo = shoot(info, R.id.user_info_headportrait_iv, new Intent());
		assertEquals(photo, shadowOf(info).getNextStartedActivityForResult().intent.getData());

		((TextView) info.findViewById(R.id.user_info_name_edt)).setText("Grandma Li");
		// Spinner position 2 is expected to become role 4, which the settings header shows as the
		// grandma label after the nickname.
		submitRole(info, 2);
		waitFor(() -> ContentProviderUtils.getUserRole(app) == 4 && "Grandma Li".equals(SPMUtils.getUserNickname(user)));
		assertEquals("Grandma Li", userOnServer(appCookie()).getString("userNickname"));
		// The header refresh is posted to the main looper, so it runs before the header text is
		// read.
		idle();
		assertTrue(text(settings, R.id.settings_header_center_btn).startsWith("Grandma Li (" + info.getString(R.string.family_tree_item_grandma)));

		UserInfoActivity again = open(settings, R.id.settings_header_center_btn, UserInfoActivity.class);
		// The header's right button logs out after confirmation: login state cleared,
		// WelcomeActivity started and the user center finishing.
		again.findViewById(R.id.control_header_right_btn).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(SPMUtils.getUserLoginState(user));
		assertEquals(WelcomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void roleHeldByAnotherMemberIsRefused() throws Exception {
		// The second phone is invited into this user's group with role 3 and accepts it, so that
		// role is taken before this user asks for it.
		String otherPhone = newPhone();
		TakePhotoActivity camera = logIn(newPhone(), "secret1");
		JSONObject me = userOnServer(appCookie());
		String other = registerOnServer(otherPhone, "secret1");
		http("GET", "/invite/index?inviterUserId=" + me.getLong("userId") + "&groupId=" + me.getLong("groupId")
				+ "&inviteInfo=" + otherPhone + ":3", null, appCookie());
		http("GET", "/invite/confirm?groupId=" + me.getLong("groupId") + "&userRole=3", null, other);
		UserInfoActivity info = open(userCenter(camera), R.id.settings_header_center_btn, UserInfoActivity.class);
		// The test relies on spinner position 1 meaning role 3, so the screen must refuse it with
		// the setrole_invalid toast.
		submitRole(info, 1);
		assertEquals(info.getString(R.string.user_info_setrole_invalid), ShadowToast.getTextOfLatestToast());
		// After the services run, the local role must still be 0, i.e. the refusal left it unset.
		runStartedServices();
		assertEquals(0, ContentProviderUtils.getUserRole(app));
	}

	@Test
	public void babyIsCreatedUpdatedWithPortraitAndDeleted() throws Exception {
		// Registering DeviceProvider under the media authority lets the camera flow later in this
		// test get its output file uri.
		Robolectric.setupContentProvider(DeviceProvider.class, MediaStore.AUTHORITY);
		SettingsActivity settings = userCenter(logIn(newPhone(), "secret1"));
		BabyInfoActivity screen = open(settings, R.id.settings_baby_headportrait, BabyInfoActivity.class);
		((TextView) screen.findViewById(R.id.baby_info_name_edt)).setText("Mia");
		screen.findViewById(R.id.baby_info_gender_female_iv).performClick();
		// The birthday field opens a DatePickerDialog; its month is zero-based, so
		// updateDate(2014, 2, 7) is shown as 2014-03-07.
		screen.findViewById(R.id.baby_info_birthday_tv).performClick();
		idle();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2014, 2, 7);
		press(DatePickerDialog.BUTTON_POSITIVE);
		assertEquals("2014-03-07", text(screen, R.id.baby_info_birthday_tv));
		pickAndCropPortrait(screen, R.id.baby_info_headportrait_iv);
		screen.findViewById(R.id.control_bottom_btn).performClick();
		// Creation finishes when the baby flag is set and its portrait URL has come back from the
		// server.
		waitFor(() -> SPMUtils.getBabyExistState(baby) && SPMUtils.getBabyOriginImage(baby).startsWith("http://"));
		assertEquals("Mia", SPMUtils.getBabyName(baby));
		// The female button stores sex 2, and the birthday is stored as the millis of local
		// midnight on that date.
		assertEquals(2, SPMUtils.getBabySex(baby));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2014-03-07").getTime(), SPMUtils.getBabyBirthday(baby));
		String created = SPMUtils.getBabyOriginImage(baby);
		// The server's babyOrgImg for this baby must match the URL the app stored.
		assertEquals(created, new JSONObject(http("GET", "/baby/getinfo?babyId=" + SPMUtils.getBabyId(baby), null, appCookie()))
				.getJSONObject("result").getJSONArray("babyinfo").getJSONObject(0).getString("babyOrgImg"));

		// A camera that wrote its file answers without a bitmap: the file is cropped.
		shoot(screen, R.id.baby_info_headportrait_iv, new Intent());
		// The cropped camera photo and a new name are saved; the wait needs both the new name and
		// a portrait URL different from the first one.
		assertEquals("com.android.camera.action.CROP", answer(screen, new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888))));
		((TextView) screen.findViewById(R.id.baby_info_name_edt)).setText("Mia Rose");
		screen.findViewById(R.id.control_bottom_btn).performClick();
		waitFor(() -> "Mia Rose".equals(SPMUtils.getBabyName(baby)) && !created.equals(SPMUtils.getBabyOriginImage(baby)));
		// A camera that answers with a bitmap: that bitmap goes up.
		String cropped = SPMUtils.getBabyOriginImage(baby);
		shoot(screen, R.id.baby_info_headportrait_iv, new Intent().putExtra("data", Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888)));
		screen.findViewById(R.id.control_bottom_btn).performClick();
		waitFor(() -> !cropped.equals(SPMUtils.getBabyOriginImage(baby)));
		// A width of 120 shows the camera's 120x90 bitmap itself was uploaded, not a 300 px crop.
		assertEquals(120, BitmapFactory.decodeStream(new URL(SPMUtils.getBabyOriginImage(baby)).openStream()).getWidth());
		// Starting UpdateMemberService by hand refreshes the member table, which must then hold a
		// role 1 member.
		app.startService(new Intent(app, UpdateMemberService.class));
		runStartedServices();
		assertTrue(hasBaby());

		// The header's right button deletes the baby; the screen finishes, toasts, and both the
		// role 1 member and the baby flag must be gone.
		screen.findViewById(R.id.control_header_right_btn).performClick();
		waitFor(screen::isFinishing);
		assertEquals(screen.getString(R.string.baby_info_delete_success), ShadowToast.getTextOfLatestToast());
		assertFalse(hasBaby());
		assertFalse(SPMUtils.getBabyExistState(baby));
		// UpdateMemberService sets the flag again when a baby appears; the cleared birthday reads as missing.
		SPMUtils.setBabyExistState(baby, true);
		// A reopened screen shows today's date in place of the cleared birthday.
		BabyInfoActivity reopened = Robolectric.buildActivity(BabyInfoActivity.class).setup().get();
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(reopened, R.id.baby_info_birthday_tv));
	}

	/**
	 * Reports whether the group's member table holds any member with role 1, the role the baby
	 * tests look for.
	 */
	private boolean hasBaby() {
		for (MemberDBD m : ContentProviderUtils.getMembersInGroup(app)) {
			if (m.nRole == 1) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void relativeIsInvitedFromAContactAndTheSmsComposerOpens() throws Exception {
		String invitee = newPhone();
		// Contacts are served by DeviceProvider: a contact row plus a phone row whose number is
		// punctuated, e.g. 13800012345 stored as "(138) 0001-2345", so the SMS recipient must come
		// out as bare digits.
		DeviceProvider contacts = Robolectric.setupContentProvider(DeviceProvider.class, Contacts.CONTENT_URI.getAuthority());
		ContentValues c = new ContentValues();
		c.put(Contacts.DISPLAY_NAME, "Grandma Li");
		long contactId = ContentUris.parseId(contacts.insert(Contacts.CONTENT_URI, c));
		c.put(Phone.CONTACT_ID, contactId);
		c.put(Phone.NUMBER, "(" + invitee.substring(0, 3) + ") " + invitee.substring(3, 7) + "-" + invitee.substring(7));
		contacts.insert(Phone.CONTENT_URI, c);

		SettingsActivity settings = userCenter(logIn(newPhone(), "secret1"));
		// The grandma item's button asks the contacts app to pick someone; the answer is the
		// contact's item uri.
		settings.findViewById(R.id.grandma_item).findViewById(R.id.body_btn).performClick();
		assertEquals(Intent.ACTION_PICK, answer(settings, new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId))));
		Intent[] sms = new Intent[1];
		// Started activities that are not ACTION_SENDTO are read and dropped until the SMS
		// composer appears.
		waitFor(() -> (sms[0] = shadowOf(settings).getNextStartedActivity()) != null && Intent.ACTION_SENDTO.equals(sms[0].getAction()));
		assertEquals("smsto:" + invitee, sms[0].getDataString());
		assertEquals(settings.getString(R.string.settings_invite_sms), sms[0].getStringExtra("sms_body"));
		// Registering the invitee afterwards, its pushed messages must include an invitation for
		// role 4, the grandma role.
		String msgs = http("GET", "/push/getmsg?versionId=0&pageSize=10", null, registerOnServer(invitee, "secret1"));
		assertTrue(msgs, msgs.contains("\"userRole\":4"));
	}

	@Test
	public void invitationIsConfirmedInMessageCenterThenCleared() throws Exception {
		String inviter = registerOnServer(newPhone(), "secret1"), phone = newPhone();
		JSONObject family = userOnServer(inviter);
		TakePhotoActivity camera = logIn(phone, "secret1");
		// Another user invites this phone with role 5 and inviter name Grandpa through the server
		// directly.
		http("GET", "/invite/index?inviterUserId=" + family.getLong("userId") + "&groupId=" + family.getLong("groupId")
				+ "&inviteInfo=" + phone + ":5&inviterName=Grandpa", null, inviter);
		MessageCenterActivity center = open(userCenter(camera), R.id.settings_header_right_btn, MessageCenterActivity.class);
		// Services are run so the message list is fetched from the server before the list is
		// checked.
		runStartedServices();
		ListView list = (ListView) center.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(((TextView) row.findViewById(R.id.list_item_message_center_content)).getText().toString().startsWith("Grandpa"));
		// Accepting the invitation must move the app to the inviter's group with role 5 once the
		// services have run again.
		row.findViewById(R.id.list_item_message_center_right_btn).performClick();
		waitFor(() -> center.getString(R.string.message_center_join_family_success).equals(ShadowToast.getTextOfLatestToast()));
		runStartedServices();
		assertEquals(family.getLong("groupId"), SPMUtils.getGroupId(GlobalApplication.getGroupSPM()));
		assertEquals(5, ContentProviderUtils.getUserRole(app));

		// Clearing messages needs the confirm dialog; the list must then be empty.
		center.findViewById(R.id.control_header_right_btn).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void eachProviderUpdatesTheOneRowOfAnItemUri() {
		Uri[] dirs = { UserProvider.CONTENT_URI, GroupProvider.CONTENT_URI, MemberProvider.CONTENT_URI,
				ImageProvider.CONTENT_URI, MsgProvider.CONTENT_URI };
		String[] columns = { UserProvider.Column.USER_NICKNAME, GroupProvider.Column.GROUP_NAME,
				MemberProvider.Column.NICK_NAME, ImageProvider.Column.IMAGE_NAME, MsgProvider.Column.MSG_CONTENT };
		for (int i = 0; i < dirs.length; i++) {
			ContentValues values = new ContentValues();
			values.put(columns[i], "old");
			Uri row = app.getContentResolver().insert(dirs[i], values);
			app.getContentResolver().insert(dirs[i], values);
			values.put(columns[i], "new");
			assertEquals(1, app.getContentResolver().update(row, values, null, null));
			Cursor c = app.getContentResolver().query(dirs[i], new String[] { "_id" }, columns[i] + "=?", new String[] { "new" }, null);
			assertTrue(c.moveToFirst() && c.getCount() == 1 && c.getLong(0) == ContentUris.parseId(row));
			c.close();
		}
	}

	@Test
	public void aboutOpensTheOfficialWebsiteAndHelpItsPage() throws Exception {
		// Settings is built without logging in; about and help only need their web views to load
		// the configured URLs.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		AboutActivity about = open(settings, R.id.settings_about_btn, AboutActivity.class);
		OfficialWebsiteActivity site = open(about, R.id.about_goto_website_btn, OfficialWebsiteActivity.class);
		assertEquals(GlobalConfig.OFFICIAL_WEBSITE, shadowOf((WebView) site.findViewById(R.id.official_website_webview)).getLastLoadedUrl());
		HelpActivity help = open(settings, R.id.settings_help_btn, HelpActivity.class);
		assertEquals(GlobalConfig.HELP_WEBSITE, shadowOf((WebView) help.findViewById(R.id.help_webview)).getLastLoadedUrl());
	}
}
