/*
 * Shows the current user's invitation messages from MsgProvider in a list and lets the user accept
 * a pending one. A CursorLoader queries invites for the user id kept in SPMUtils, excluding
 * deleted rows, and feeds the cursor to a SimpleCursorAdapter. MessageViewBinder formats each row
 * and wires the confirm button. A successful confirm writes STATE_ADDED_TV back through
 * ContentProviderUtils, starts the user and group update services and shows a toast.
 */
package com.obdaza.ui.fragment;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdaza.R;
import com.obdaza.db.provider.MsgProvider;
import com.obdaza.global.GlobalApplication;
import com.obdaza.http.api.InviteAPI;
import com.obdaza.http.handler.BasicAsyncHttpResponseHandler;
import com.obdaza.http.response.ServerResponse;
import com.obdaza.receiver.PushMsg;
import com.obdaza.service.UpdateGroupService;
import com.obdaza.service.UpdateUserService;
import com.obdaza.utils.ContentProviderUtils;
import com.obdaza.utils.SPMUtils;
import com.obdaza.utils.TimeUtils;
import com.obdaza.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	public static final String	TAG						= MessageFragment.class.getSimpleName();

	/**
	 * Only this id is handled in onCreateLoader; any other id gets a null loader.
	 */
	private final static int	LOADER_ID				= 42;

	private SimpleCursorAdapter	mAdapter;
	/**
	 * FROM and TO pair up by index, so msgState is listed twice to deliver the same state column
	 * to both the button and the text view, which the binder shows or hides in opposite ways.
	 */
	private static final String[]	FROM					= {
			"msgContent", "msgTimestamp",
			"msgState", "msgState" };
	private static final int[]			TO					= { R.id.list_item_message_center_content,
			R.id.list_item_message_center_datetime,
			R.id.list_item_message_center_right_btn,
			R.id.list_item_message_center_right_tv };

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter starts with no cursor and flag 0, so rows appear only once the loader
		// delivers a cursor in onLoadFinished.
		mAdapter = new SimpleCursorAdapter(getActivity(),
				R.layout.list_item_message_center, null, FROM, TO, 0);
		mAdapter.setViewBinder(new MessageViewBinder());

		setListAdapter(mAdapter);

		// Prepare CursorLoader.
		getLoaderManager().initLoader(LOADER_ID, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;

		if (id == LOADER_ID) {
			Log.d(TAG, "conCreateLoader");
			// The user id is read each time the loader is created, so the query follows whichever
			// user is stored at that moment.
			long userId = SPMUtils.getUserId(GlobalApplication.getUserSPM());
			// Invitations of the current user that are not deleted.
			String where = "userId=? AND "
					+ "msgType=? AND "
					+ "msgState!=?";

			String[] selectionArgs = { String.valueOf(userId),
					String.valueOf(MsgProvider.TYPE_INVITE),
					String.valueOf(MsgProvider.STATE_DELETED) };
			loader = new CursorLoader(getActivity(),
					MsgProvider.CONTENT_URI,
					null,
					where,
					selectionArgs,
					MsgProvider.DEFAULT_SORT);
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// swapCursor hands back the old cursor without closing it, leaving the cursor's lifetime
		// to the loader.
		mAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Dropping the cursor here stops the adapter from touching one the loader is about to
		// close.
		mAdapter.swapCursor(null);
	}

	/**
	 * Called only from the confirm success callback, after the local message states have been
	 * updated.
	 */
	private void startServicesAfterSuccessfullyConfirmedInvite() {
		// Update current user info.
		getActivity().startService(
				new Intent(getActivity(), UpdateUserService.class));
		// Sync group info.
		getActivity().startService(
				new Intent(getActivity(), UpdateGroupService.class));
	}

	class MessageViewBinder implements SimpleCursorAdapter.ViewBinder {

		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			// Returning false for unhandled views lets SimpleCursorAdapter apply its default
			// binding instead.
			boolean isBound = true;
			switch (view.getId()) {
			case R.id.list_item_message_center_content:
				String sContent = cursor.getString(columnIndex);
				((TextView) view).setText(sContent);
				break;
			case R.id.list_item_message_center_datetime:
				long timestamp = cursor.getLong(columnIndex);
				Log.d("Debug", String.valueOf(timestamp));
				Log.d("Debug", TimeUtils.timestampToYYYY_MM_DD__HH_MM_SS(timestamp));
				((TextView) view).setText(
						TimeUtils.timestampToYYYY_MM_DD__HH_MM_SS(timestamp));
				break;
			// STATE_CONFIRM_BTN shows the confirm button; any other state hides it. The text view
			// in the same row does the opposite.
			case R.id.list_item_message_center_right_btn:
				final Button confirmBtn = (Button) view;
				
				int msgState = cursor.getInt(columnIndex);
				
				if (MsgProvider.STATE_CONFIRM_BTN == msgState) {
					confirmBtn.setVisibility(View.VISIBLE);
					
					// The row id is captured now because the cursor moves on to other rows after
					// binding. The listener is set again on every bind, so a recycled button
					// always points at its current row.
					final long _id = cursor.getLong(cursor
							.getColumnIndex("_id"));
					
					confirmBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Params are fetched by id when clicked, not while binding, and parsed
							// as JSON into a PushMsg. A parse failure is only printed, and no
							// request is sent.
							String msgParams = ContentProviderUtils.getMsgParamsByID(
									getActivity(), _id);
							try {
								final PushMsg pmsg = new PushMsg(new JSONObject(msgParams));
								InviteAPI.getInstance().confirm(pmsg.getGroupId(),
										pmsg.getUserRole(),
										new BasicAsyncHttpResponseHandler(
												InviteAPI.TAG, "confirm") {
											@Override
											protected void afterSuccess(
													ServerResponse sres) {
												super.afterSuccess(sres);
												Log.d(TAG, "confirm invite");
												
												// STATE_ADDED_TV still passes the not-deleted filter, so
												// the row stays listed and switches from the button
												// to the text view.
												ContentProviderUtils
														.updateMsgStateByID(
																getActivity(),
																_id,
																MsgProvider.STATE_ADDED_TV);
												
												// This second update uses the user id from the push
												// message, not the id the loader filters on.
												ContentProviderUtils.updateMsgStateByUserIdAndType(
														getActivity(),
														pmsg.getUserId(),
														MsgProvider.TYPE_INVITE,
														MsgProvider.STATE_ADDED_TV);
												
												startServicesAfterSuccessfullyConfirmedInvite();
												
												ToastUtils
														.showLongToast(
																getActivity(),
																R.string.message_center_join_family_success);
											}
										});
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					confirmBtn.setVisibility(View.GONE);
				}
				break;
			case R.id.list_item_message_center_right_tv:
				TextView addedTv = (TextView) view;
				// The text view's visibility is the reverse of the button's, so exactly one of the
				// two shows in each row.
				int msgState1 = cursor.getInt(columnIndex);
				if (MsgProvider.STATE_CONFIRM_BTN == msgState1)
					addedTv.setVisibility(View.GONE);
				else
					addedTv.setVisibility(View.VISIBLE);
				break;
			default:
				isBound = false;
			}

			return isBound;
		}

	}

}
