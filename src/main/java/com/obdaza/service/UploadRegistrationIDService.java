/*
 * Sends this device's JPush registration id to the server through PushAPI each time the service is
 * started.
 */
package com.obdaza.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.obdaza.http.api.PushAPI;
import com.obdaza.http.handler.BasicAsyncHttpResponseHandler;

public class UploadRegistrationIDService extends Service {
    public static final String TAG = UploadRegistrationIDService.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "start command...");
        String sRegistrationID = JPushInterface.getRegistrationID(getApplicationContext());
        // The handler overrides nothing, so the outcome is handled only by the base class, and
        // nothing further follows here on success or failure.
        PushAPI.getInstance().uploadAndroidToken(sRegistrationID,
                new BasicAsyncHttpResponseHandler(PushAPI.TAG, "uploadtoken") {});
        Log.d(TAG, "complete command...");
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
}
