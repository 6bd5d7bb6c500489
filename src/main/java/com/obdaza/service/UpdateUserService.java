/*
 * Refreshes the user's profile from the server. On success it takes the first record of the
 * returned array and, when the record names an original image, refreshes the user's head-portrait
 * file. It then saves the record to the user preferences and broadcasts to the settings screen
 * that user info changed.
 */
package com.obdaza.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.obdaza.global.GlobalApplication;
import com.obdaza.global.HeadPortraitConstants;
import com.obdaza.global.SharedPreferencesManager;
import com.obdaza.http.api.UserAPI;
import com.obdaza.http.handler.BasicAsyncHttpResponseHandler;
import com.obdaza.http.response.ServerResponse;
import com.obdaza.http.response.UserInfo;
import com.obdaza.ui.activity.SettingsActivity;
import com.obdaza.utils.FileUtils;
import com.obdaza.utils.SPMUtils;

import java.io.File;

import org.json.JSONException;

public class UpdateUserService extends Service {
    public static final String TAG = UpdateUserService.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "start command...");
        UserAPI.getInstance().getinfo(new BasicAsyncHttpResponseHandler(UserAPI.TAG, "getinfo") {

            @Override
            protected void afterSuccess(ServerResponse sres) {
                super.afterSuccess(sres);
                UserInfo userBaseInfo;
                SharedPreferencesManager userSPM = GlobalApplication.getUserSPM();
                // The stored image address is read before the new record is saved, so the
                // comparison below sees the previous value; DEF_STRING_ERROR is the default when
                // none is stored.
                String userOriginImage = userSPM.get("userOriginalImage", SharedPreferencesManager.DEF_STRING_ERROR);

                try {
                    userBaseInfo = new UserInfo(sres.getJSONArrayFirstObjFromObjResult(ServerResponse.KEY_ARRAY_USER_INFO));
                    Log.d(TAG, "[UpdateUserService]" + userOriginImage);
                    Log.d(TAG, "[UpdateUserService]" + userBaseInfo.getUserOriginalImage());
                    if (!TextUtils.isEmpty(userBaseInfo.getUserOriginalImage())) {
                        File userHeadPortraitDir = FileUtils.createFileDir(getApplicationContext(),
                                HeadPortraitConstants.HEAD_PORTRAIT_DIR);
                        // The file name is built from the user id in the server's record.
                        File userHeadPortraitFile = new File(userHeadPortraitDir,
                                HeadPortraitConstants.GetUserHeadPortraitFilename(userBaseInfo.getUserId()));
                        // The image is downloaded when the file is absent, when the stored address
                        // is the error default, or when it differs from the server's address. An
                        // unchanged address with an existing file keeps the file.
                        if (!userHeadPortraitFile.exists()
                                || SharedPreferencesManager.DEF_STRING_ERROR == userOriginImage
                                || !(TextUtils.equals(userOriginImage, userBaseInfo.getUserOriginalImage()))) {
                            FileUtils.downloadFile(userBaseInfo.getUserOriginalImage(), userHeadPortraitFile);
                        }
                    }
                    // The save and broadcast run even when the record has no image address; a
                    // parse failure skips both.
                    SPMUtils.saveUserInfo(userBaseInfo, userSPM);
                    Intent updateSettingsUserInfoIntent = new Intent(
                            SettingsActivity.USERINFO_UPDATE_RECEIVED_ACTION);
                    sendBroadcast(updateSettingsUserInfoIntent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void afterFailure(String content) {
                super.afterFailure(content);
            }
        });
        Log.d(TAG, "complete command...");
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
}
