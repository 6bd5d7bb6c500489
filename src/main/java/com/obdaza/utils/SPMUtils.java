/*
 * Stores and reads the signed-in user's login details, profile, group, baby profile and two
 * last-version ids as keyed entries in a SharedPreferencesManager. The save methods copy several
 * fields from server response objects at once. The getter and setter pairs read and write single
 * keys, and they share the same key strings as the save methods, so a key renamed in one place no
 * longer matches the others. Every method checks for a null manager first: setters then write
 * nothing, and getters return the same fallback they pass to the store for a missing key (-1,
 * false or DEF_STRING_ERROR).
 */
package com.obdaza.utils;

import com.obdaza.global.SharedPreferencesManager;
import com.obdaza.http.response.BabyInfo;
import com.obdaza.http.response.GroupInfo;
import com.obdaza.http.response.UserInfo;

public class SPMUtils {
    /**
     * Sets the login flag together with phone number and password, so getUserLoginState then
     * returns true; with a null manager not even the flag is written.
     */
    public static void saveUserLoginInfo(long userPhoneNumber, String sUserPassword,
            SharedPreferencesManager spm) {
        if (null != spm) {
            spm.put("userLoginState", true);
            spm.put("userPhoneNumber", userPhoneNumber);
            spm.put("userPassword", sUserPassword);
        }
    }

    /**
     * Copies id, nickname and image under the keys the single setters use; a null userInfo or
     * manager leaves any earlier values in place rather than clearing them.
     */
    public static void saveUserInfo(UserInfo userInfo, SharedPreferencesManager spm) {
        if (null != userInfo && null != spm) {
            spm.put("userId", userInfo.getUserId());
            spm.put("userNickname", userInfo.getUserNickname());
            spm.put("userOriginalImage", userInfo.getUserOriginalImage());
        }
    }

    /**
     * groupId is the key getGroupId reads; the creator id is stored alongside it under its own
     * key.
     */
    public static void saveGroupInfo(GroupInfo groupInfo, SharedPreferencesManager spm) {
        if (null != groupInfo && null != spm) {
            spm.put("groupId", groupInfo.getGroupId());
            spm.put("groupCreateUserId", groupInfo.getGroupCreateUserId());
        }
    }

    /**
     * Writes babyExistState true along with the profile, so getBabyExistState reports a baby after
     * any call with non-null arguments; the keys babyID and babyOriginImage must match their
     * getters character for character.
     */
    public static void saveBabyInfo(BabyInfo babyInfo, SharedPreferencesManager spm) {
        if (null != babyInfo && null != spm) {
            spm.put("babyExistState", true);
            spm.put("babyID", babyInfo.getBabyId());
            spm.put("babyOriginImage", babyInfo.getBabyOrgImg());
            spm.put("babySex", babyInfo.getBabySex());
            spm.put("babyName", babyInfo.getBabyNickName());
            spm.put("babyBirthday", babyInfo.getBabyBirthday());
        }
    }

    /**
     * Writes back to each baby key exactly the default its getter uses for a missing key, so after
     * clearing, every baby getter returns the same result as if no baby had ever been saved; user,
     * group and version keys are not touched.
     */
    public static void clearBabySPM(SharedPreferencesManager spm) {
        if (null != spm) {
            spm.put("babyExistState", false);
            spm.put("babyID", -1L);
            spm.put("babyOriginImage",
                    SharedPreferencesManager.DEF_STRING_ERROR);
            // Written as int -1, matching getBabySex, which reads this key with an int default;
            // babyID and babyBirthday use long -1L, like their getters.
            spm.put("babySex", -1);
            spm.put("babyName", SharedPreferencesManager.DEF_STRING_ERROR);
            spm.put("babyBirthday", -1L);
        }
    }

    /**
     * A null manager and a never-written key both yield false, so both cases read as logged out.
     */
    public static boolean getUserLoginState(SharedPreferencesManager spm) {
        if (null != spm) {
            return spm.get("userLoginState", false);
        } else {
            return false;
        }
    }

    /**
     * Only the flag changes: after setting false, getUserPhoneNumber and getUserPassword still
     * return the stored values.
     */
    public static void setUserLoginState(SharedPreferencesManager spm, boolean bLogin) {
        if (null != spm) {
            spm.put("userLoginState", bLogin);
        }
    }

    /**
     * Kept as long because an 11-digit number such as 13,000,000,000 exceeds the int maximum of
     * about 2.1 billion; -1 means absent or null manager.
     */
    public static long getUserPhoneNumber(SharedPreferencesManager spm) {
        if (null != spm) {
            return spm.get("userPhoneNumber", -1L);
        } else {
            return -1L;
        }
    }

    /**
     * Absence is reported as DEF_STRING_ERROR, not null, so callers must compare against that
     * constant.
     */
    public static String getUserPassword(SharedPreferencesManager spm) {
        if (null != spm) {
            return spm.get("userPassword",
                    SharedPreferencesManager.DEF_STRING_ERROR);
        } else {
            return SharedPreferencesManager.DEF_STRING_ERROR;
        }
    }

    public static void setUserPassword(SharedPreferencesManager spm, String sUserPassword) {
        if (null != spm) {
            spm.put("userPassword", sUserPassword);
        }
    }
    
    public static String getUserNickname(SharedPreferencesManager spm) {
        if (null != spm) {
            return spm.get("userNickname",
                    SharedPreferencesManager.DEF_STRING_ERROR);
        } else {
            return SharedPreferencesManager.DEF_STRING_ERROR;
        }
    }

    public static void setUserNickname(SharedPreferencesManager spm, String sUserNickname) {
        if (null != spm) {
            spm.put("userNickname", sUserNickname);
        }
    }

    public static long getUserId(SharedPreferencesManager spm) {
        if (null != spm) {
            return spm.get("userId", -1L);
        } else {
            return -1L;
        }
    }

    public static void setUserId(SharedPreferencesManager spm, long userId) {
        if (null != spm) {
            spm.put("userId", userId);
        }
    }

    /**
     * The key is spelled userOriginalImage and must stay equal to the key that saveUserInfo and
     * setUserOriginImage write.
     */
    public static String getUserOriginImage(SharedPreferencesManager spm) {
        if (null != spm) {
            return spm.get("userOriginalImage",
                    SharedPreferencesManager.DEF_STRING_ERROR);
        } else {
            return SharedPreferencesManager.DEF_STRING_ERROR;
        }
    }

    public static void setUserOriginImage(SharedPreferencesManager spm, String sUserOriginImage) {
        if (null != spm) {
            spm.put("userOriginalImage", sUserOriginImage);
        }
    }

    public static long getGroupId(SharedPreferencesManager spm) {
        if (null != spm) {
            return spm.get("groupId", -1L);
        } else {
            return -1L;
        }
    }

    public static void setGroupId(SharedPreferencesManager spm, long groupId) {
        if (null != spm) {
            spm.put("groupId", groupId);
        }
    }

    public static long getBabyId(SharedPreferencesManager spm) {
        if (null != spm) {
            return spm.get("babyID", -1L);
        } else {
            return -1L;
        }
    }

    public static void setBabyId(SharedPreferencesManager spm, long babyId) {
        if (null != spm) {
            spm.put("babyID", babyId);
        }
    }

    public static boolean getBabyExistState(SharedPreferencesManager spm) {
        if (null != spm) {
            return spm.get("babyExistState", false);
        } else {
            return false;
        }
    }

    public static void setBabyExistState(SharedPreferencesManager spm, boolean bExist) {
        if (null != spm) {
            spm.put("babyExistState", bExist);
        }
    }

    public static String getBabyOriginImage(SharedPreferencesManager spm) {
        if (null != spm) {
            return spm.get("babyOriginImage",
                    SharedPreferencesManager.DEF_STRING_ERROR);
        } else {
            return SharedPreferencesManager.DEF_STRING_ERROR;
        }
    }

    public static void setBabyOriginImage(SharedPreferencesManager spm, String sBabyOriginImage) {
        if (null != spm) {
            spm.put("babyOriginImage", sBabyOriginImage);
        }
    }

    public static String getBabyName(SharedPreferencesManager spm) {
        if (null != spm) {
            return spm.get("babyName",
                    SharedPreferencesManager.DEF_STRING_ERROR);
        } else {
            return SharedPreferencesManager.DEF_STRING_ERROR;
        }
    }

    public static void setBabyName(SharedPreferencesManager spm, String sBabyName) {
        if (null != spm) {
            spm.put("babyName", sBabyName);
        }
    }

    /**
     * 以Millisecond（毫秒)为单位
     */
    public static long getBabyBirthday(SharedPreferencesManager spm) {
        // -1L marks a missing birthday but is also a real instant one millisecond before the
        // epoch, so getBabyExistState is the unambiguous test for whether a baby profile exists.
        if (null != spm) {
            return spm.get("babyBirthday", -1L);
        } else {
            return -1L;
        }
    }

    /**
     * 以Millisecond（毫秒)为单位
     */
    public static void setBabyBirthday(SharedPreferencesManager spm, long babyBirthday) {
        if (null != spm) {
            spm.put("babyBirthday", babyBirthday);
        }
    }

    /**
     * Returns int -1 when the sex was never stored, was cleared by clearBabySPM, or the manager is
     * null.
     */
    public static int getBabySex(SharedPreferencesManager spm) {
        if (null != spm) {
            return spm.get("babySex", -1);
        } else {
            return -1;
        }
    }

    public static void setBabySex(SharedPreferencesManager spm, int babySex) {
        if (null != spm) {
            spm.put("babySex", babySex);
        }
    }

    /**
     * Nothing else in this class writes imgLastVersionId, so -1 means setSettingsImgLastVersionId
     * has never run; clearBabySPM leaves it untouched.
     */
    public static long getSettingsImgLastVersionId(SharedPreferencesManager spm) {
        if (null != spm) {
            return spm.get("imgLastVersionId", -1L);
        } else {
            return -1L;
        }
    }

    public static void setSettingsImgLastVersionId(SharedPreferencesManager spm, long imgLastVersionId) {
        if (null != spm) {
            spm.put("imgLastVersionId", imgLastVersionId);
        }
    }
    
    /**
     * Same contract as the image version id, under the separate key msgLastVersionId.
     */
    public static long getSettingsMsgLastVersionId(SharedPreferencesManager spm) {
        if (null != spm) {
            return spm.get("msgLastVersionId", -1L);
        } else {
            return -1L;
        }
    }

    public static void setSettingsMsgLastVersionId(SharedPreferencesManager spm, long msgLastVersionId) {
        if (null != spm) {
            spm.put("msgLastVersionId", msgLastVersionId);
        }
    }
}
