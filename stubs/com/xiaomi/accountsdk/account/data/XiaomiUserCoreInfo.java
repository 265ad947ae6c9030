// Stand-in for the Xiaomi account SDK: the signed-in user's basic profile.
package com.xiaomi.accountsdk.account.data;

public class XiaomiUserCoreInfo {
    public String userId;
    public String userName;
    public String nickName;
    public String emailAddress;
    public String safePhone;
}
