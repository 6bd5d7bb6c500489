/*
 * Refreshes the local member list of the stored group. It stores each member the server returns
 * and picks the first member with the child role as the baby, starting UpdateBabyService for it.
 * It then broadcasts to the settings screen that both members and user info changed.
 */
package com.obdaza.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.obdaza.global.Constants;
import com.obdaza.global.GlobalApplication;
import com.obdaza.http.api.GroupAPI;
import com.obdaza.http.handler.BasicAsyncHttpResponseHandler;
import com.obdaza.http.response.JSONUtils;
import com.obdaza.http.response.MemberInfo;
import com.obdaza.http.response.ServerResponse;
import com.obdaza.ui.activity.SettingsActivity;
import com.obdaza.utils.ContentProviderUtils;
import com.obdaza.utils.SPMUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class UpdateMemberService extends Service {
    public static final String TAG = UpdateMemberService.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "start command...");

        // The group id is read under the raw key "groupId" with -1 as default. With no group
        // stored, no request is sent and no broadcast follows.
        long groupId = GlobalApplication.getGroupSPM().get("groupId", -1L);
        if (groupId != -1) {
            GroupAPI.getInstance().members(groupId, new BasicAsyncHttpResponseHandler(GroupAPI.TAG, "members") {

                @Override
                protected void afterSuccess(ServerResponse sres) {
                    super.afterSuccess(sres);
                    JSONArray jArray = JSONUtils.GetJSONArray(sres.getObjResult(), ServerResponse.KEY_ARRAY_GROUP_MEMBER);
                    // Ensures only the first child member becomes the baby; later child members
                    // are still stored but start no further baby update.
                    boolean hasUpdatedBaby = false;

                    for (int i = 0; i < jArray.length(); i++) {
                        try {
                            MemberInfo groupMember = new MemberInfo(jArray.getJSONObject(i));
                            ContentProviderUtils.addMember(UpdateMemberService.this.getApplicationContext(),
                                    groupMember);
                            // The baby id is written before UpdateBabyService starts, since that
                            // service reads it from the baby preferences.
                            if (groupMember.getRole() == Constants.ROLE_CHILD && !hasUpdatedBaby) {//is baby
                                SPMUtils.setBabyExistState(GlobalApplication.getBabySPM(), true);
                                SPMUtils.setBabyId(GlobalApplication.getBabySPM(), groupMember.getMemberId());
                                Intent intent = new Intent(UpdateMemberService.this, UpdateBabyService.class);
                                startService(intent);// update baby info
                                hasUpdatedBaby = true;
                            }
                        } catch (JSONException e) {
                            // A member that fails to parse is printed and skipped, and the loop
                            // goes on with the next one.
                            e.printStackTrace();
                        }
                    }
                    // Both broadcasts go out after the whole loop, whether or not any member
                    // parsed.
                    Intent updateSettingsMembersIntent = new Intent(
                            SettingsActivity.MEMBERS_UPDATE_RECEIVED_ACTION);
                    Intent updateSettingsUserInfoIntent = new Intent(
                            SettingsActivity.USERINFO_UPDATE_RECEIVED_ACTION);
                    sendBroadcast(updateSettingsMembersIntent);
                    sendBroadcast(updateSettingsUserInfoIntent);
                }
            });
        }
        Log.d(TAG, "complete command...");
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
}
