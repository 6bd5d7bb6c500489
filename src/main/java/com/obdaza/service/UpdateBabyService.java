/*
 * Refreshes the stored baby profile from the server. It reads the baby id from the baby
 * preferences, requests that baby's info and takes the first record of the returned array. When
 * the record names an original image, it refreshes the local head-portrait file, then saves the
 * record to the same preferences.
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
import com.obdaza.http.api.BabyAPI;
import com.obdaza.http.handler.BasicAsyncHttpResponseHandler;
import com.obdaza.http.response.BabyInfo;
import com.obdaza.http.response.ServerResponse;
import com.obdaza.utils.FileUtils;
import com.obdaza.utils.SPMUtils;

import java.io.File;

import org.json.JSONException;

public class UpdateBabyService extends Service {
    public static final String TAG = UpdateBabyService.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "start command...");
        // The id is sent as stored; UpdateMemberService writes it before starting this service.
        long babyId = SPMUtils.getBabyId(GlobalApplication.getBabySPM());
        BabyAPI.getInstance().getinfo(babyId, new BasicAsyncHttpResponseHandler(BabyAPI.TAG, "getinfo") {
            @Override
            protected void afterSuccess(ServerResponse sres) {
                super.afterSuccess(sres);
                BabyInfo babyInfo;
                String babyOriginImage = SPMUtils.getBabyOriginImage(GlobalApplication.getBabySPM());
                try {
                    babyInfo = new BabyInfo(sres.getJSONArrayFirstObjFromObjResult(ServerResponse.KEY_ARRAY_BABY_INFO));
                    Log.d(TAG, "[Loacal BabyOriginImage] " + babyOriginImage);
                    Log.d(TAG, "[Server BabyOriginImage] " + babyInfo.getBabyOrgImg());
                    // An empty or missing image address skips the file step, but the profile is
                    // still saved below.
                    if (!TextUtils.isEmpty(babyInfo.getBabyOrgImg())) {
                        File babyHeadPortraitDir = FileUtils.createFileDir(getApplicationContext(),
                                HeadPortraitConstants.HEAD_PORTRAIT_DIR);
                        File babyHeadPortraitFile = new File(babyHeadPortraitDir,
                                HeadPortraitConstants.GetBabyHeadPortraitFilename());
                        // The image is downloaded when the file is absent, when the stored address
                        // is the error default, or when the stored address differs from the
                        // server's. Otherwise the existing file is kept.
                        if (!babyHeadPortraitFile.exists()
                                || SharedPreferencesManager.DEF_STRING_ERROR == babyOriginImage
                                || !(TextUtils.equals(babyOriginImage, babyInfo.getBabyOrgImg()))) {
                            FileUtils.downloadFile(babyInfo.getBabyOrgImg(), babyHeadPortraitFile);
                        }
                    }
                    SPMUtils.saveBabyInfo(babyInfo, GlobalApplication.getBabySPM());
                } catch (JSONException e) {
                    // If the record fails to parse, nothing is downloaded or saved.
                    e.printStackTrace();
                }

            }

            // A failed request leaves the stored profile and the file unchanged.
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
