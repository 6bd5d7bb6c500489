/*
 * Pulls push messages newer than the last saved message id into local storage, one page per start.
 * Each start loads the bound from settings into the static MsgLastVersionId and requests a page of
 * Constants.PAGE_SIZE_MSG after it. It stores each newer message and, when any was stored, saves
 * the raised bound and starts itself again. A page that adds nothing ends the chain without a
 * broadcast.
 */
package com.obdaza.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.obdaza.global.Constants;
import com.obdaza.global.GlobalApplication;
import com.obdaza.http.api.PushAPI;
import com.obdaza.http.handler.BasicAsyncHttpResponseHandler;
import com.obdaza.http.response.JSONUtils;
import com.obdaza.http.response.PushmsgInfo;
import com.obdaza.http.response.ServerResponse;
import com.obdaza.utils.ContentProviderUtils;
import com.obdaza.utils.SPMUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class UpdateMsgService extends Service {
    public static final String TAG = UpdateMsgService.class.getSimpleName();

    /**
     * Shared between the start and the callback. It holds the bound a page was requested after
     * until the loop raises it.
     */
    private static long MsgLastVersionId;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "start command...");
        MsgLastVersionId = getMsgLastVersionId();
        PushAPI.getInstance().getmsg(MsgLastVersionId, Constants.PAGE_SIZE_MSG, new BasicAsyncHttpResponseHandler(PushAPI.TAG, "getmsg") {

            @Override
            protected void afterSuccess(ServerResponse sres) {
                super.afterSuccess(sres);
                JSONArray jArray = JSONUtils.GetJSONArray(sres.getObjResult(), ServerResponse.KEY_ARRAY_PUSHMSG_INFO);
                if (jArray.length() > 0) {
                    boolean bUpdatedMsgLastVersionId = false;
                    for (int i = 0; i < jArray.length(); i++) {
                        try {
                            PushmsgInfo pmsg = new PushmsgInfo(jArray.getJSONObject(i));
                            // Each message whose id exceeds the current bound is stored and
                            // becomes the new bound. For example, from a bound of 0, a page with
                            // ids 3 and 7 stores both and leaves 7.
                            if (pmsg.getMsgId() > MsgLastVersionId) {
                                MsgLastVersionId = pmsg.getMsgId();
                                bUpdatedMsgLastVersionId = true;
                                ContentProviderUtils.addPushmsg(UpdateMsgService.this.getApplicationContext(), pmsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The saved bound is what the restarted service loads, so in that example the
                    // next request asks after 7.
                    if (bUpdatedMsgLastVersionId) {
                        SPMUtils.setSettingsMsgLastVersionId(GlobalApplication.getSettingSPM(), MsgLastVersionId);
                        startService(new Intent(UpdateMsgService.this, UpdateMsgService.class));
                    }
                }
            }
        });
        Log.d(TAG, "complete command...");
        return START_STICKY;
    }

    private static long getMsgLastVersionId() {
        long msgLastVersionId = SPMUtils.getSettingsMsgLastVersionId(GlobalApplication.getSettingSPM());
        // -1 means no id was saved yet, and the first request then starts after
        // Constants.DEF_VERSION_ID.
        if (-1 == msgLastVersionId) {
            msgLastVersionId = Constants.DEF_VERSION_ID;
        }
        return msgLastVersionId;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
}
