/*
 * Serializable copy of the UserInfo fields that SerializeUtils caches, with the avatar held as a
 * Base64 PNG string instead of a bitmap. Each setter returns this so covert2LocalUserInfo can
 * chain the calls. No serialVersionUID is declared, so adding, removing or changing fields changes
 * the computed one. Previously cached entries then fail to deserialize, and serialize2Obj returns
 * null for them.
 */
package com.pritenor.video.core.feature.account;

import java.io.Serializable;

public class UserInfoSerializabled implements Serializable {
    private String miID; //用户id

    private String miUserName; //用户名

    private String miEmail;  // 用户邮箱

    private String miPhone; //用户电话

    private String miNick; //用户昵称

    /**
     * An empty string when the user had no avatar, as written by bitmap2String.
     */
    private String miIconString; // 用户头像


    public String getMiID() {
        return miID;
    }

    public UserInfoSerializabled setMiID(String miID) {
        this.miID = miID;
        return this;
    }

    public String getMiUserName() {
        return miUserName;
    }

    public UserInfoSerializabled setMiUserName(String miUserName) {
        this.miUserName = miUserName;
        return this;
    }

    public String getMiNick() {
        return miNick;
    }

    public UserInfoSerializabled setMiNick(String miNick) {
        this.miNick = miNick;
        return this;
    }

    public String getMiEmail() {
        return miEmail;
    }

    public UserInfoSerializabled setMiEmail(String miEmail) {
        this.miEmail = miEmail;
        return this;
    }

    public String getMiPhone() {
        return miPhone;
    }

    public UserInfoSerializabled setMiPhone(String miPhone) {
        this.miPhone = miPhone;
        return this;
    }

    public String getMiIconString() {
        return miIconString;
    }

    public UserInfoSerializabled setMiIconString(String miIconString) {
        this.miIconString = miIconString;
        return this;
    }
}
