/*
 * Reads and writes the app's message, group-member and image rows through the content resolver,
 * using the ids of the current group, user and baby read from the preferences held by
 * GlobalApplication. A value of -1 for any of these ids makes the methods that need it skip all
 * provider access and return their "nothing done" result. Messages are added once per user and
 * message id, and later change only through their msgState column. Member rows are keyed by group
 * and member id, and roles are read, checked and set on them. Image rows move through states as a
 * local upload or a server download goes on: insertImageFromLocal or downloadSyncImageInfo creates
 * the row, and later calls locate it by its _id to fill in server fields, local file paths or the
 * state.
 */
package com.obdaza.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.obdaza.R;
import com.obdaza.db.data.ImageDBD;
import com.obdaza.db.data.MemberDBD;
import com.obdaza.db.provider.ImageProvider;
import com.obdaza.db.provider.MemberProvider;
import com.obdaza.db.provider.MsgProvider;
import com.obdaza.global.Constants;
import com.obdaza.global.GlobalApplication;
import com.obdaza.http.response.ImageInfo;
import com.obdaza.http.response.MemberInfo;
import com.obdaza.http.response.PushmsgInfo;
import com.obdaza.ui.activity.SettingsActivity;

import java.util.ArrayList;

public class ContentProviderUtils
{
    /**
     * Log tag for the debug lines written by addMember and getMembersInGroup.
     */
    public static final String TAG = ContentProviderUtils.class.getSimpleName();
    
    /**
     * Stores a push message unless one with the same userId and msgId already exists. Returns
     * false for such a duplicate, and true only when the provider's insert hands back a row uri.
     */
    public static boolean addPushmsg(Context context, PushmsgInfo pmsg)
    {
        boolean res;
        
        ContentResolver cr = context.getContentResolver();
        String selection = "userId=? AND msgId=?";
        String[] selectionArgs = new String[]
                {
                String.valueOf(pmsg.getUserId()),
                String.valueOf(pmsg.getMsgId())
                };
        // Existence check before inserting: any matching row means the message was already stored,
        // so the pair userId plus msgId acts as the dedup key.
        Cursor cur =
                cr.query(MsgProvider.CONTENT_URI, null, selection,
                        selectionArgs, MsgProvider.DEFAULT_SORT);
        // A null cursor counts as "no match", so the message is still inserted.
        if(cur != null && cur.moveToFirst())
        {
            res = false;
        }
        else
        {
            ContentValues values = new ContentValues();
            
            values.put("userId", pmsg.getUserId());
            values.put("msgId", pmsg.getMsgId());
            values.put("msgType", pmsg.getMsgType());
            // The params object is stored as its string form, and getMsgParamsByID later returns
            // exactly this text.
            values.put("msgParams", pmsg.getMsgParams()
                    .toString());
            values.put("msgTimestamp", pmsg.getMsgTimestamp());
            values.put("msgContent", pmsg.getMsgContent());
            
            // An invitation is stored with its confirm button showing from the start; every other
            // type starts with nothing to show.
            switch(pmsg.getMsgType())
            {
                case MsgProvider.TYPE_INVITE:
                    values.put("msgState", MsgProvider.STATE_CONFIRM_BTN);
                    break;
                    
                default:
                    values.put("msgState", MsgProvider.STATE_NOTHING);
                    break;
            }
            
            Uri uri = cr.insert(MsgProvider.CONTENT_URI, values);
            res = (uri != null);
        }
        
        // The cursor is closed on both paths, the duplicate one and the insert one, which is why
        // the close sits after the branch.
        if(cur != null)
        {
            cur.close();
        }
        
        return res;
    }
    
    /**
     * Marks every message of the current user as deleted instead of removing the rows, so they
     * stay in the table with msgState set to STATE_DELETED.
     */
    public static void clearAllPushmsg(Context context)
    {
        long userId = SPMUtils.getUserId(GlobalApplication.getUserSPM());
        
        ContentResolver cr = context.getContentResolver();
        // Rows that are already deleted are left out, so update does not rewrite them again.
        String selection = "userId =? AND msgState!=?";
        String[] selectionArgs = new String[]
                {
                String.valueOf(userId), String.valueOf(MsgProvider.STATE_DELETED)
                };
        ContentValues values = new ContentValues();
        
        values.put("msgState", MsgProvider.STATE_DELETED);
        
        cr.update(MsgProvider.CONTENT_URI, values, selection, selectionArgs);
    }
    
    /**
     * Upserts one member of the current group. With no group set (-1) nothing is written and false
     * is returned. Otherwise the result is true whether the row was updated or inserted.
     */
    public static boolean addMember(Context context, MemberInfo groupMember)
    {
        boolean res = false;
        long groupId =
                SPMUtils.getGroupId(GlobalApplication.getGroupSPM());
        if(-1 != groupId)
        {
            ContentResolver cr = context.getContentResolver();
            String selection = "groupId=? AND memberId=?";
            String[] selectionArgs = new String[]
                    {
                    String.valueOf(groupId),
                    String.valueOf(groupMember.getMemberId())
                    };
            
            ContentValues values = new ContentValues();
            
            // groupId comes from preferences, not from the MemberInfo, so the member is always
            // filed under the group that is current at call time.
            values.put("groupId", groupId);
            values.put("role", groupMember.getRole());
            values.put("sex", groupMember.getSex());
            values.put("memberId", groupMember.getMemberId());
            values.put("orgImgUrl",
                    groupMember.getOrgImgUrl());
            values.put("tinyImgUrl",
                    groupMember.getTinyImgUrl());
            values.put("nickName", groupMember.getNickName());
            values.put("phoneNumber",
                    groupMember.getPhoneNumber());
            
            // Update the existing row, insert when none matched
            int affectRow =
                    cr.update(MemberProvider.CONTENT_URI, values, selection,
                            selectionArgs);
            if(affectRow <= 0)
            {
                Uri uri = cr.insert(MemberProvider.CONTENT_URI, values);
                // The log line calls toString on the returned uri, so insert must return a
                // non-null uri here.
                Log.d(TAG, "[addMember] Inserted uri => " + uri.toString());
            }
            Log.d(TAG,
                    "[addMember] Update affected rows => "
                            + String.valueOf(affectRow));
            res = true;
        }
        return res;
    }
    
    /**
     * Returns the role column of the current user in the current group, or -1 when either id is
     * unset or the user has no member row there.
     */
    public static int getUserRole(Context context)
    {
        int res = -1;
        long groupId =
                SPMUtils.getGroupId(GlobalApplication.getGroupSPM());
        long userId = SPMUtils.getUserId(GlobalApplication.getUserSPM());
        if(-1 != groupId && -1 != userId)
        {
            ContentResolver cr = context.getContentResolver();
            String selection = "groupId=? AND memberId=?";
            String[] selectionArgs = new String[]
                    {
                    String.valueOf(groupId), String.valueOf(userId)
                    };
            
            Cursor cur =
                    cr.query(MemberProvider.CONTENT_URI, new String[]
                            {
                            "role"
                            }, selection, selectionArgs,
                            MemberProvider.DEFAULT_SORT);
            // The cursor is used without a null check, so the member provider must return a cursor
            // for this query.
            if(cur.moveToFirst())
            {
                int roleIndex =
                        cur.getColumnIndex("role");
                res = cur.getInt(roleIndex);
            }
            cur.close();
        }
        return res;
    }
    
    /**
     * Returns true only when a group is set, userRole lies in the range ROLE_MAMA through
     * ROLE_WAIGONG, and no member row in the group holds it yet. A role outside that range, or an
     * unset group, gives false without any query.
     */
    public static boolean validSetUserRole(Context context, int userRole)
    {
        boolean res = false;
        long groupId =
                SPMUtils.getGroupId(GlobalApplication.getGroupSPM());
        if(-1 != groupId
                && (userRole >= Constants.ROLE_MAMA && userRole <= Constants.ROLE_WAIGONG))
        {
            ContentResolver cr = context.getContentResolver();
            String selection = "groupId=? AND role=?";
            String[] selectionArgs = new String[]
                    {
                    String.valueOf(groupId), String.valueOf(userRole)
                    };
            
            // The role is settable only if no member in the group holds it yet
            Cursor cur =
                    cr.query(MemberProvider.CONTENT_URI, new String[]
                            {
                            "memberId"
                            }, selection, selectionArgs,
                            MemberProvider.DEFAULT_SORT);
            // Either branch closes the cursor; only the presence of a first row decides the
            // answer.
            if(cur.moveToFirst())
            {
                res = false;
                cur.close();
            }
            else
            {
                res = true;
                cur.close();
            }
        }
        return res;
    }
    
    /**
     * Writes userRole onto the current user's member row without checking it first;
     * validSetUserRole is the separate check for whether the role is still free. Returns false
     * when either id is unset or no row was updated.
     */
    public static boolean setUserRole(Context context, int userRole)
    {
        boolean res = false;
        long groupId =
                SPMUtils.getGroupId(GlobalApplication.getGroupSPM());
        long userId = SPMUtils.getUserId(GlobalApplication.getUserSPM());
        if(-1 != groupId && -1 != userId)
        {
            ContentResolver cr = context.getContentResolver();
            String selection = "groupId=? AND memberId=?";
            String[] selectionArgs = new String[]
                    {
                    String.valueOf(groupId), String.valueOf(userId)
                    };
            
            ContentValues values = new ContentValues();
            
            values.put("role", userRole);
            
            int affectRow =
                    cr.update(MemberProvider.CONTENT_URI, values, selection,
                            selectionArgs);
            if(affectRow <= 0)
            {
                res = false;
            }
            else
            {
                res = true;
                // After a successful update, the settings screen is told through two broadcasts,
                // first that the member list changed and then that the user info changed. A failed
                // update sends neither.
                Intent updateSettingsMembersIntent =
                        new Intent(
                                SettingsActivity.MEMBERS_UPDATE_RECEIVED_ACTION);
                Intent updateSettingsUserInfoIntent =
                        new Intent(
                                SettingsActivity.USERINFO_UPDATE_RECEIVED_ACTION);
                context.sendBroadcast(updateSettingsMembersIntent);
                context.sendBroadcast(updateSettingsUserInfoIntent);
            }
        }
        return res;
    }
    
    /**
     * Returns role, phone number and nickname of every member row in the current group, in
     * MemberProvider.DEFAULT_SORT order. With no group set, the list is empty.
     */
    public static ArrayList<MemberDBD> getMembersInGroup(Context context)
    {
        final ArrayList<MemberDBD> memberList = new ArrayList<MemberDBD>();
        
        long groupId =
                SPMUtils.getGroupId(GlobalApplication.getGroupSPM());
        if(groupId != -1)
        {
            ContentResolver cr = context.getContentResolver();
            String[] projections = new String[]
                    {
                            "role",
                            "phoneNumber",
                            "nickName"
                    };
            String selection = "groupId=?";
            String[] selectionArgs = new String[]
                    {
                        String.valueOf(groupId)
                    };
            Cursor cur =
                    cr.query(MemberProvider.CONTENT_URI, projections, selection, selectionArgs,
                            MemberProvider.DEFAULT_SORT);
            
            // On an empty result moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs and the empty list is returned.
            cur.moveToFirst();
            while(!cur.isAfterLast())
            {
                // The column indexes refer to the three-column projection above, so a name dropped
                // from the projection would make getColumnIndex return -1 here.
                int roleIndex =
                        cur.getColumnIndex("role");
                int phoneNumberIndex =
                        cur.getColumnIndex("phoneNumber");
                int nickNameIndex =
                        cur.getColumnIndex("nickName");
                
                MemberDBD aMember = new MemberDBD();
                
                aMember.nRole = cur.getInt(roleIndex);
                // phoneNumber is read as a long, so the stored value must be numeric; any
                // formatting characters would not survive.
                aMember.nPhoneNumber = cur.getLong(phoneNumberIndex);
                aMember.sNickname = cur.getString(nickNameIndex);
                
                memberList.add(aMember);
                
                Log.d(TAG, "[getMembersInGroup] role: " + aMember.nRole);
                Log.d(TAG, "[getMembersInGroup] role: " + aMember.nPhoneNumber);
                Log.d(TAG, "[getMembersInGroup] role: " + aMember.sNickname);
                
                cur.moveToNext();
            }
            cur.close();
        }
        
        return memberList;
    }
    
    /**
     * The baby's id is read with getBabyId from the baby preferences. It is removed like any
     * member row of the current group. Returns true only when a row was deleted.
     */
    public static boolean deleteBaby(Context context)
    {
        boolean res = false;
        long groupId =
                SPMUtils.getGroupId(GlobalApplication.getGroupSPM());
        long babyId = SPMUtils.getBabyId(GlobalApplication.getBabySPM());
        if(-1 != groupId && -1 != babyId)
        {
            ContentResolver cr = context.getContentResolver();
            String selection = "groupId=? AND memberId=?";
            String[] selectionArgs = new String[]
                    {
                    String.valueOf(groupId), String.valueOf(babyId)
                    };
            
            int affectRow =
                    cr.delete(MemberProvider.CONTENT_URI, selection, selectionArgs);
            if(affectRow > 0)
            {
                res = true;
            }
        }
        
        return res;
    }
    
    /**
     * Sets msgState on the single message row with this _id. The result is true whatever update
     * reports, even when no row matched.
     */
    public static boolean updateMsgStateByID(Context context, long _id, int msgState)
    {
        ContentResolver cr = context.getContentResolver();
        String where = "_id=?";
        String[] whereArgs = new String[]
                {
                String.valueOf(_id)
                };
        ContentValues values = new ContentValues();
        
        values.put("msgState", msgState);
        cr.update(MsgProvider.CONTENT_URI, values, where, whereArgs);
        return true;
    }
    
    /**
     * Sets msgState on all messages of one type for the given user, not only the current user.
     * Like updateMsgStateByID, it returns true whatever the number of updated rows.
     */
    public static boolean updateMsgStateByUserIdAndType(Context context, long userId, int msgType, int msgState)
    {
        ContentResolver cr = context.getContentResolver();
        String selection = "userId=? AND msgType=?";
        String[] selectionArgs = new String[]
                {
                String.valueOf(userId), String.valueOf(msgType)
                };
        ContentValues values = new ContentValues();
        
        values.put("msgState", msgState);
        cr.update(MsgProvider.CONTENT_URI, values, selection,
                selectionArgs);
        return true;
    }
    
    /**
     * Returns the msgParams text that addPushmsg stored for this _id, or null when the cursor is
     * null or no row matches.
     */
    public static String getMsgParamsByID(Context context, long _id)
    {
        ContentResolver cr = context.getContentResolver();
        String where = "_id=?";
        String[] whereArgs = new String[]
                {
                String.valueOf(_id)
                };
        Cursor cur = cr.query(MsgProvider.CONTENT_URI, null, where, whereArgs,
                MsgProvider.DEFAULT_SORT);
        String res = null;
        if(cur != null && cur.moveToFirst())
        {
            int msgParamsIndex =
                    cur.getColumnIndex("msgParams");
            res = cur.getString(msgParamsIndex);
        }
        
        if(cur != null)
        {
            cur.close();
        }
        return res;
    }
    
    /**
     * Same lookup as getUserRole, but for any memberId in the current group. Returns -1 when the
     * group is unset or the member has no row.
     */
    public static int getMemberRole(Context context, long memberId)
    {
        int res = -1;
        long groupId =
                SPMUtils.getGroupId(GlobalApplication.getGroupSPM());
        if(-1 != groupId)
        {
            ContentResolver cr = context.getContentResolver();
            String selection = "groupId=? AND memberId=?";
            String[] selectionArgs = new String[]
                    {
                    String.valueOf(groupId), String.valueOf(memberId)
                    };
            
            Cursor cur =
                    cr.query(MemberProvider.CONTENT_URI, new String[]
                            {
                            "role"
                            }, selection, selectionArgs,
                            MemberProvider.DEFAULT_SORT);
            if(cur.moveToFirst())
            {
                int roleIndex =
                        cur.getColumnIndex("role");
                res = cur.getInt(roleIndex);
            }
            cur.close();
        }
        return res;
    }
    
    /**
     * Maps a member and role to a string resource id for the family tree. The current user gets
     * family_tree_item_me whatever the role, and a role outside the relative range gets
     * family_tree_item_unknown.
     */
    public static int getMemberRoleNameStringResId(long memberId, int role)
    {
        int memberRoleResId = R.string.family_tree_item_unknown;
        
        long userId = SPMUtils.getUserId(GlobalApplication.getUserSPM());
        
        // When both memberId and userId are -1 they compare equal, and the inner check keeps that
        // case on the unknown string instead of "me".
        if(memberId == userId)
        {
            if(-1 != userId)
            {
                memberRoleResId = R.string.family_tree_item_me;
            }
        }
        else
        {
            // Roles 2..7 map onto the relative name table
            if(role >= Constants.ROLE_MAMA
                    && role <= Constants.ROLE_WAIGONG)
            {
                // The index is the role minus ROLE_INDEX_OFFSET, so RelativeStringIds must hold
                // one entry for each role from ROLE_MAMA to ROLE_WAIGONG in that order.
                memberRoleResId =
                        Constants.RelativeStringIds[role - Constants.ROLE_INDEX_OFFSET];
            }
        }
        return memberRoleResId;
    }
    
    /**
     * Creates an image row for a picture taken or picked on the device, marked STATE_NOT_UPLOADED
     * and tied to the current group and uploader. Returns false when either id is unset or insert
     * gives no uri.
     */
    public static boolean insertImageFromLocal(Context context, String sImgLocal, String sImgTinyLocal)
    {
        boolean ret = false;
        long userId = SPMUtils.getUserId(GlobalApplication.getUserSPM());
        long groupId =
                SPMUtils.getGroupId(GlobalApplication.getGroupSPM());
        
        if(-1 != userId && -1 != groupId)
        {
            ContentValues values = new ContentValues();
            
            values.put("groupId", groupId);
            values.put("uploadUserId", userId);
            // The upload time is the local clock in milliseconds. updateImageInfoByBaseId later
            // overwrites it with the server's value.
            values.put("imgUploadTime",
                    System.currentTimeMillis());
            values.put("imgState", ImageProvider.STATE_NOT_UPLOADED);
            
            values.put("imageLocal", sImgLocal);
            values.put("imageTinyLocal", sImgTinyLocal);
            values.put("imageLoad", "file://" + sImgLocal);
            values.put("imageTinyLoad", "file://"
                    + sImgTinyLocal);
            
            values.put("imgDeleteStatus", ImageProvider.DELETE_STATUS_EXIST);
            
            Uri uri =
                    context.getContentResolver().insert(
                            ImageProvider.CONTENT_URI, values);
            if(uri != null)
            {
                ret = true;
            }
        }
        
        return ret;
    }
    
    public static void updateImageFromLocalById(Context context, String sImgLocal, String sImgTinyLocal, long _id)
    {
    }
    
    /**
     * Soft-deletes an image by setting imgDeleteStatus to DELETE_STATUS_DELETED; the row and its
     * files stay in place.
     */
    public static void deleteImageByBaseId(Context context, long _id)
    {
        ContentResolver cr = context.getContentResolver();
        String selection = "_id=?";
        String[] selectionArgs = new String[]
                {
                String.valueOf(_id)
                };
        
        ContentValues values = new ContentValues();
        
        values.put("imgDeleteStatus", ImageProvider.DELETE_STATUS_DELETED);
        
        cr.update(ImageProvider.CONTENT_URI, values, selection,
                selectionArgs);
    }
    
    /**
     * Copies the server's metadata onto the image row with this _id and sets imgState to the given
     * state. The load and local path columns are not touched, so an uploaded local image keeps its
     * file paths.
     */
    public static void updateImageInfoByBaseId(Context context, long _id,
            ImageInfo imgInfo, int imgState)
    {
        ContentResolver cr = context.getContentResolver();
        String selection = "_id=?";
        String[] selectionArgs = new String[]
                {
                String.valueOf(_id)
                };
        
        ContentValues values = new ContentValues();
        
        values.put("groupId", imgInfo.getGroupId());
        values.put("imageVersionId",
                imgInfo.getImageVersionId());
        values.put("imageId", imgInfo.getImageId());
        values.put("deviceId", imgInfo.getDeviceId());
        values.put("uploadUserId",
                imgInfo.getUploadUserId());
        values.put("imageUrl", imgInfo.getImageUrl());
        // The tiny url goes through BitmapUtils.transTinyUrl before storing, the same transform
        // downloadSyncImageInfo applies, so both paths store the same form.
        values.put("imageTinyUrl",
                BitmapUtils.transTinyUrl(imgInfo.getImageTinyUrl()));
        values.put("imageName", imgInfo.getImageName());
        values.put("imageLongitude",
                imgInfo.getImageLongitude());
        values.put("imageLatitude",
                imgInfo.getImageLatitude());
        values.put("imgDeleteStatus",
                imgInfo.getImgDeleteStatus());
        values.put("imgUploadTime",
                imgInfo.getImgUploadTime());
        values.put("imgUpdateTime",
                imgInfo.getImgUpdateTime());
        
        values.put("imgState", imgState);
        
        cr.update(ImageProvider.CONTENT_URI, values, selection,
                selectionArgs);
    }
    
    /**
     * Merges one server image record into the local table. Records from a group other than the
     * current one are ignored and give false.
     */
    public static boolean downloadSyncImageInfo(Context context, ImageInfo imgInfo)
    {
        boolean ret = false;
        
        long groupId =
                SPMUtils.getGroupId(GlobalApplication.getGroupSPM());
        if(groupId == imgInfo.getGroupId())
        {
            ContentResolver cr = context.getContentResolver();
            // A stored image is identified by group, image id and image version together, so a new
            // version of the same image id becomes a separate row.
            String selection = "groupId=? AND imageId=? AND imageVersionId=?";
            String[] selectionArgs = new String[]
                    {
                    String.valueOf(imgInfo.getGroupId()),
                    String.valueOf(imgInfo.getImageId()),
                    String.valueOf(imgInfo.getImageVersionId())
                    };
            
            Cursor cur =
                    cr.query(ImageProvider.CONTENT_URI, null, selection,
                            selectionArgs, ImageProvider.DEFAULT_SORT);
            
            ContentValues values = new ContentValues();
            
            // A null cursor is treated like "not found", and the record is then inserted as new.
            if(cur != null)
            {
                if(cur.moveToFirst())
                {
                    // Already stored: only refresh the delete status
                    values.put("imgDeleteStatus",
                            imgInfo.getImgDeleteStatus());
                    
                    cr.update(ImageProvider.CONTENT_URI, values, selection,
                            selectionArgs);
                    cur.close();
                    return true;
                }
                
                cur.close();
            }
            
            values.put("groupId", imgInfo.getGroupId());
            values.put("imageVersionId",
                    imgInfo.getImageVersionId());
            values.put("imageId", imgInfo.getImageId());
            values.put("deviceId", imgInfo.getDeviceId());
            values.put("uploadUserId",
                    imgInfo.getUploadUserId());
            values.put("imageUrl", imgInfo.getImageUrl());
            values.put("imageTinyUrl",
                    BitmapUtils.transTinyUrl(imgInfo.getImageTinyUrl()));
            // For a downloaded record the load columns first point at the remote urls and the
            // local paths stay empty, until updateDownloadedImageByBaseId replaces them with the
            // saved file.
            values.put("imageLoad", imgInfo.getImageUrl());
            values.put("imageTinyLoad",
                    BitmapUtils.transTinyUrl(imgInfo.getImageTinyUrl()));
            values.put("imageLocal", "");
            values.put("imageTinyLocal", "");
            values.put("imageName", imgInfo.getImageName());
            values.put("imageLongitude",
                    imgInfo.getImageLongitude());
            values.put("imageLatitude",
                    imgInfo.getImageLatitude());
            values.put("imgDeleteStatus",
                    imgInfo.getImgDeleteStatus());
            values.put("imgUploadTime",
                    imgInfo.getImgUploadTime());
            values.put("imgUpdateTime",
                    imgInfo.getImgUpdateTime());
            
            // New server rows start as STATE_NOT_DOWNLOADED. Only saving the full image later
            // moves them to STATE_SYNCHRONISED.
            values.put("imgState", ImageProvider.STATE_NOT_DOWNLOADED);
            
            Uri uri =
                    cr.insert(ImageProvider.CONTENT_URI, values);
            if(uri != null)
            {
                ret = true;
            }
        }
        return ret;
    }
    
    /**
     * Reads one image row into an ImageDBD, or returns null when the cursor is null or no row has
     * this _id.
     */
    public static ImageDBD getImageDBDByBaseId(Context context, long _id)
    {
        ImageDBD imgDBD = null;
        
        ContentResolver cr = context.getContentResolver();
        String[] projection = new String[]
                {
                "groupId",
                "imageVersionId",
                "imageId",
                "uploadUserId",
                "imageUrl",
                "imageTinyUrl",
                "imageName",
                "imgDeleteStatus",
                "imgUploadTime",
                "imgUpdateTime",
                
                "imageLoad",
                "imageTinyLoad",
                "imageLocal",
                "imageTinyLocal"
                };
        String selection = "_id=?";
        String[] selectionArgs = new String[]
                {
                String.valueOf(_id)
                };
        
        Cursor cur = cr.query(ImageProvider.CONTENT_URI, projection, selection,
                selectionArgs, ImageProvider.DEFAULT_SORT);
        
        if(cur != null)
        {
            if(cur.moveToFirst())
            {
                imgDBD = new ImageDBD();
                
                // Columns are read by position, so indexes 0 to 13 must keep matching the order of
                // the projection array above. Reordering either one alone would mix up the fields.
                imgDBD.groupId = cur.getLong(0);
                imgDBD.imageVersionId = cur.getLong(1);
                imgDBD.imageId = cur.getLong(2);
                imgDBD.uploadUserId = cur.getLong(3);
                imgDBD.imageUrl = cur.getString(4);
                imgDBD.imageTinyUrl = cur.getString(5);
                imgDBD.imageName = cur.getString(6);
                imgDBD.imgDeleteStatus = cur.getInt(7);
                imgDBD.imgUploadTime = cur.getLong(8);
                imgDBD.imgUpdateTime = cur.getLong(9);
                
                imgDBD.imageLoad = cur.getString(10);
                imgDBD.imageTinyLoad = cur.getString(11);
                imgDBD.imageLocal = cur.getString(12);
                imgDBD.imageTinyLocal = cur.getString(13);
            }
            
            cur.close();
        }
        return imgDBD;
    }
    
    /**
     * Records a file saved from a download. A thumbnail sets only the tiny columns; the full image
     * sets imageLoad and imageLocal and also marks the row STATE_SYNCHRONISED.
     */
    public static void updateDownloadedImageByBaseId(Context context, long _id,
            boolean isThumbnail, String sSavedFilePath)
    {
        ContentResolver cr = context.getContentResolver();
        String selection = "_id=?";
        String[] selectionArgs = new String[]
                {
                String.valueOf(_id)
                };
        
        ContentValues values = new ContentValues();
        
        if(isThumbnail)
        {
            values.put("imageTinyLoad", "file://"
                    + sSavedFilePath);
            values.put("imageTinyLocal", sSavedFilePath);
        }
        else
        {
            values.put("imageLoad", "file://" + sSavedFilePath);
            values.put("imageLocal", sSavedFilePath);
            
            values.put("imgState", ImageProvider.STATE_SYNCHRONISED);
        }
        
        cr.update(ImageProvider.CONTENT_URI, values, selection,
                selectionArgs);
    }
    
    /**
     * Sets only imgState on the image row with this _id. No other column, and no delete status,
     * changes.
     */
    public static void updateImageStateById(Context context, long _id, int imgState)
    {
        ContentResolver cr = context.getContentResolver();
        String selection = "_id=?";
        String[] selectionArgs = new String[]
                {
                String.valueOf(_id)
                };
        
        ContentValues values = new ContentValues();
        values.put("imgState", imgState);
        
        cr.update(ImageProvider.CONTENT_URI, values, selection,
                selectionArgs);
    }
}
