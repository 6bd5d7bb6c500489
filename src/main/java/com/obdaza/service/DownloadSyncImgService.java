/*
 * Pulls new image records for the current group from the server into local storage, one page per
 * start. A start first asks whether anything new exists. If so, it fetches a page after the last
 * stored version, stores each record newer than that bound, saves the raised bound and starts
 * itself again, so pages repeat until one adds nothing. The bound lives both in settings and in
 * the static ImgLastVersionId, which is reloaded from settings before each fetch. A start that
 * does not restart itself ends in a broadcast to the album screen, either up to date or failed.
 */
package com.obdaza.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.obdaza.global.Constants;
import com.obdaza.global.GlobalApplication;
import com.obdaza.http.api.ImgAPI;
import com.obdaza.http.handler.BasicAsyncHttpResponseHandler;
import com.obdaza.http.response.ImageInfo;
import com.obdaza.http.response.JSONUtils;
import com.obdaza.http.response.ServerResponse;
import com.obdaza.ui.activity.AlbumActivity;
import com.obdaza.utils.ContentProviderUtils;
import com.obdaza.utils.SPMUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class DownloadSyncImgService extends Service {
    public static final String TAG = DownloadSyncImgService.class.getSimpleName();

    /**
     * Version bound shared with the fetch callback below. It is set from settings before each
     * fetch, raised as newer records arrive, and written back to settings when raised. Being
     * static, it is one value for all starts.
     */
    private static long ImgLastVersionId;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "start command...");

        // A group id of -1 means no group is stored; then no request is made and only the failure
        // broadcast is sent.
        final long groupId = SPMUtils.getGroupId(GlobalApplication.getGroupSPM());
        if (-1 != groupId) {
            ImgAPI.getInstance().anynew(groupId, GlobalApplication.getDeviceStringUUID(),
                    new BasicAsyncHttpResponseHandler(ImgAPI.TAG, "anynew") {

                        @Override
                        protected void afterFailure(String content) {
                            super.afterFailure(content);
                            doAfterDownloadSyncFailed();
                        }

                        @Override
                        protected void afterSuccess(ServerResponse sres) {
                            super.afterSuccess(sres);
                            // The anynew answer carries a boolean; false means nothing newer
                            // exists, so the run ends as up to date without a fetch.
                            boolean flag = JSONUtils.GetBoolean(sres.getObjResult(), ServerResponse.KEY_BOOLEAN_IMG_ANYNEW_FLAG);
                            if (!flag) {
                                doAfterDownloadSyncToLatest();
                            }
                            else {
                                // The bound is reloaded from settings rather than kept from an
                                // earlier start, so a restart continues from the value the
                                // previous page saved.
                                ImgLastVersionId = getImgLastVersionId();
                                ImgAPI.getInstance().fetch(Constants.PAGE_SIZE_IMG_FETCH, groupId, GlobalApplication.getDeviceStringUUID(),
                                        ImgLastVersionId, new BasicAsyncHttpResponseHandler(ImgAPI.TAG, "fetch") {

                                            @Override
                                            protected void afterSuccess(ServerResponse sres) {
                                                super.afterSuccess(sres);
                                                JSONArray jArray = sres.getJSONArrayFromObjResult(ServerResponse.KEY_ARRAY_IMAGE_INFO);
                                                if (jArray.length() > 0) {
                                                    boolean bUpdatedImgLastVersionId = false;
                                                    // The comparison below uses this copy and not the
                                                    // field, because the field rises inside the loop as
                                                    // records are stored.
                                                    final long fetchedAfterVersionId = ImgLastVersionId;
                                                    for (int i = 0; i < jArray.length(); i++) {
                                                        // A record that fails to parse is printed and
                                                        // skipped, and the rest of the page is still
                                                        // processed.
                                                        try {
                                                            ImageInfo imgInfo = new ImageInfo(jArray.getJSONObject(i));
                                                            // Every entry above the bound the batch was fetched
                                                            // after is stored, in whatever order it comes, and the
                                                            // bound becomes the highest of them. For example, from
                                                            // 0 a batch of 10, 5, 12 stores all three.
                                                            if (imgInfo.getImageVersionId() > fetchedAfterVersionId) {
                                                                ImgLastVersionId = Math.max(ImgLastVersionId, imgInfo.getImageVersionId());
                                                                bUpdatedImgLastVersionId = true;

                                                                ContentProviderUtils.downloadSyncImageInfo(
                                                                        DownloadSyncImgService.this, imgInfo);
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    // The new bound is saved before the restart so the
                                                    // next run fetches after it. If the batch's highest
                                                    // entry was 12, the next fetch asks after 12.
                                                    if (bUpdatedImgLastVersionId) {
                                                        SPMUtils.setSettingsImgLastVersionId(
                                                                GlobalApplication.getSettingSPM(), ImgLastVersionId);
                                                        startService(new Intent(DownloadSyncImgService.this,
                                                                DownloadSyncImgService.class));
                                                    }
                                                    else {
                                                        // A non-empty page where no record beat the bound
                                                        // ends the chain as up to date, which stops the
                                                        // restarts when the server keeps returning old
                                                        // records.
                                                        doAfterDownloadSyncToLatest();
                                                    }
                                                }
                                                else {
                                                    // An empty page also counts as up to date.
                                                    doAfterDownloadSyncToLatest();
                                                }
                                            }

                                            @Override
                                            protected void afterFailure(String content) {
                                                super.afterFailure(content);
                                                doAfterDownloadSyncFailed();
                                            }
                                        });
                            }
                        }
                    });
        }
        else {
            doAfterDownloadSyncFailed();
        }
        Log.d(TAG, "complete command...");
        // START_STICKY asks Android to recreate the service after it is killed; the intent is not
        // read here, so a restart with a null intent runs the same check again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Settings return -1 when no bound was saved yet, and the first fetch then starts after
     * Constants.DEF_VERSION_ID.
     */
    private static long getImgLastVersionId() {
        long imgLastVersionId = SPMUtils.getSettingsImgLastVersionId(GlobalApplication.getSettingSPM());
        if (-1 == imgLastVersionId) {
            imgLastVersionId = Constants.DEF_VERSION_ID;
        }
        return imgLastVersionId;
    }

    /**
     * Broadcasts the album screen's up-to-date action, with no extras.
     */
    private void doAfterDownloadSyncToLatest() {
        Intent showSyncToLatestToastIntent = new Intent(AlbumActivity.MSG_SYNC_TO_LATEST);
        sendBroadcast(showSyncToLatestToastIntent);
    }

    /**
     * Broadcasts the album screen's failure action, used for a missing group and for either
     * request failing.
     */
    private void doAfterDownloadSyncFailed() {
        Intent showSyncFailedToastIntent = new Intent(AlbumActivity.MSG_SYNC_FAILED);
        sendBroadcast(showSyncFailedToastIntent);
    }
}
