/*
 * Refreshes the stored group info, then hands on to the member refresh. On success it takes the
 * first record of the returned array, saves it to the group preferences and starts
 * UpdateMemberService. A failed request or a record that will not parse ends the chain there.
 */
package com.obdaza.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.obdaza.global.GlobalApplication;
import com.obdaza.http.api.GroupAPI;
import com.obdaza.http.handler.BasicAsyncHttpResponseHandler;
import com.obdaza.http.response.GroupInfo;
import com.obdaza.http.response.ServerResponse;
import com.obdaza.utils.SPMUtils;

import org.json.JSONException;

public class UpdateGroupService extends Service {
    public static final String TAG = UpdateGroupService.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "start command...");
        GroupAPI.getInstance().getgroupinfo(new BasicAsyncHttpResponseHandler(GroupAPI.TAG, "getgroupinfo") {

            @Override
            protected void afterSuccess(ServerResponse sres) {
                super.afterSuccess(sres);
                try {
                    GroupInfo groupInfo = new GroupInfo(sres.getJSONArrayFirstObjFromObjResult(ServerResponse.KEY_ARRAY_GROUP_INFO));
                    // Saving comes before the member service starts because that service reads its
                    // group id from these same group preferences and does nothing when none is
                    // there.
                    SPMUtils.saveGroupInfo(groupInfo, GlobalApplication.getGroupSPM());
                    Intent intent = new Intent(UpdateGroupService.this, UpdateMemberService.class);
                    startService(intent);//continue update member info
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void afterFailure(String content) {
                super.afterFailure(content);
            }
        });
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
}
