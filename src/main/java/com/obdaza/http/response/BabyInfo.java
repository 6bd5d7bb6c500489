/*
 * Holds one baby record read from a JSON object, copying each known key into a typed field when
 * the object is built. Values go through JSONUtils, so a missing or mistyped key gives -1 for
 * numbers and null for strings rather than an exception.
 */
package com.obdaza.http.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宝贝基本信息
 *
 */
public class BabyInfo extends BaseJSONInfo {
    /**
     * Keys looked up in the wrapped object; each must match the received JSON key exactly,
     * including case, or its field silently gets the default.
     */
    public static final String FIELD_BABY_NICK_NAME = "babyNickName";
    public static final String FIELD_BABY_ORG_IMG = "babyOrgImg";
    public static final String FIELD_BABY_TINY_IMG = "babyTinyImg";
    public static final String FIELD_BABY_SEX = "babySex";
    public static final String FIELD_BABY_BIRTHDAY = "babyBirthday";
    public static final String FIELD_BABY_CREATE_TIME = "babyCreateTime";
    public static final String FIELD_BABY_UPDATE_TIME = "babyUpdateTime";
    public static final String FIELD_BABY_ID = "babyId";
    /**
     * These fields have no initializers, which matters: they are assigned from super's constructor
     * through initFromJsonObj, and a declared initializer would run afterwards and overwrite the
     * parsed value.
     */
    private long babyCreateTime; // 宝贝创建时间
    private String babyOrgImg; // 宝贝原始头像
    private String babyTinyImg; // 宝贝缩略图头像
    private String babyNickName; // 宝贝昵称
    private long babyBirthday; // 宝贝生日
    private long babyUpdateTime; // 更新时间
    private long babyId; // 宝贝Id
    private int babySex; // 宝贝性别

    /**
     * A null obj skips parsing, so numeric fields stay 0 and strings stay null, unlike the -1 that
     * a missing key gives.
     */
    public BabyInfo(JSONObject obj) throws JSONException {
        super(obj);
    }

    @Override
    protected void initFromJsonObj() throws JSONException {
        super.initFromJsonObj();
        this.babyCreateTime = JSONUtils.GetLong(this.mObj, FIELD_BABY_CREATE_TIME);
        this.babyOrgImg = JSONUtils.GetString(this.mObj, FIELD_BABY_ORG_IMG);
        this.babyTinyImg = JSONUtils.GetString(this.mObj, FIELD_BABY_TINY_IMG);
        this.babyNickName = JSONUtils.GetString(this.mObj, FIELD_BABY_NICK_NAME);
        this.babyBirthday = JSONUtils.GetLong(this.mObj, FIELD_BABY_BIRTHDAY);
        this.babyUpdateTime = JSONUtils.GetLong(this.mObj, FIELD_BABY_UPDATE_TIME);
        this.babyId = JSONUtils.GetLong(this.mObj, FIELD_BABY_ID);
        // A missing or non-numeric babySex leaves -1, while a value such as 1 is stored unchanged.
        this.babySex = JSONUtils.GetInt(this.mObj, FIELD_BABY_SEX);
    }

    public long getBabyCreateTime() {
        return babyCreateTime;
    }

    /**
     * Setters change only the field; getObj and toString still return the JSON as received.
     */
    public void setBabyCreateTime(long babyCreateTime) {
        this.babyCreateTime = babyCreateTime;
    }

    public String getBabyOrgImg() {
        return babyOrgImg;
    }

    public void setBabyOrgImg(String babyOrgImg) {
        this.babyOrgImg = babyOrgImg;
    }

    public String getBabyTinyImg() {
        return babyTinyImg;
    }

    public void setBabyTinyImg(String babyTinyImg) {
        this.babyTinyImg = babyTinyImg;
    }

    public String getBabyNickName() {
        return babyNickName;
    }

    public void setBabyNickName(String babyNickName) {
        this.babyNickName = babyNickName;
    }

    public long getBabyBirthday() {
        return babyBirthday;
    }

    public void setBabyBirthday(long babyBirthday) {
        this.babyBirthday = babyBirthday;
    }

    public long getBabyUpdateTime() {
        return babyUpdateTime;
    }

    public void setBabyUpdateTime(long babyUpdateTime) {
        this.babyUpdateTime = babyUpdateTime;
    }

    public long getBabyId() {
        return babyId;
    }

    public void setBabyId(long babyId) {
        this.babyId = babyId;
    }

    public int getBabySex() {
        return babySex;
    }

    public void setBabySex(int babySex) {
        this.babySex = babySex;
    }
}
