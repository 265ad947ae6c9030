package com.midavia.apps.boss.account;

/**
 * The signed-in user: id, access token and profile. Setters return this so they can be chained.
 * Gender is kept as an int: 0 unknown, 1 male, 2 female.
 */
public class UserAccount {

    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    private String mUserId;
    private String mAccessToken;
    private String mNickName;
    private String mAvatarUrl;
    private int mGender = GENDER_UNKNOWN;

    public String getUserId() {
        return mUserId;
    }

    public UserAccount setUserId(String userId) {
        mUserId = userId;
        return this;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public UserAccount setAccessToken(String accessToken) {
        mAccessToken = accessToken;
        return this;
    }

    public String getNickName() {
        return mNickName;
    }

    public UserAccount setNickName(String nickName) {
        mNickName = nickName;
        return this;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public UserAccount setAvatarUrl(String avatarUrl) {
        mAvatarUrl = avatarUrl;
        return this;
    }

    public int getGender() {
        return mGender;
    }

    public UserAccount setGenderInt(int gender) {
        mGender = gender;
        return this;
    }

    /**
     * The service sends "m"/"male" or "f"/"female" (any case); anything else is unknown.
     */
    public UserAccount setGenderString(String gender) {
        if ("m".equalsIgnoreCase(gender) || "male".equalsIgnoreCase(gender)) {
            mGender = GENDER_MALE;
        } else if ("f".equalsIgnoreCase(gender) || "female".equalsIgnoreCase(gender)) {
            mGender = GENDER_FEMALE;
        } else {
            mGender = GENDER_UNKNOWN;
        }
        return this;
    }
}
