/*
 * Caches the last signed-in user in the private preferences file "uid_userinfo". obj2Serialize
 * converts a UserInfo into UserInfoSerializabled, with the avatar turned into a Base64 PNG string.
 * It Java-serializes that object, Base64-encodes the bytes, stores them under the user's id and
 * points LAST_USER at that id. serialize2Obj follows LAST_USER to that entry and reverses each
 * step. Entries for earlier users stay under their own ids; only LAST_USER decides which one is
 * read back.
 */
package com.pritenor.video.core.feature.account;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.pritenor.video.common.account.entity.UserInfo;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.utils.TxtUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializeUtils {
    private static final String TAG = "SerializeUtils";

    private static final String LAST_USER = "last_user";

    public static UserInfo serialize2Obj() {
        UserInfo userInfo = null;
        SharedPreferences sharedPreferences = getSharedPreferences();
        // An empty LAST_USER means nothing was ever cached, and null is returned without reading
        // any entry.
        String uid = sharedPreferences.getString(LAST_USER, "");
        if (!TxtUtils.isEmpty(uid)) {
            // If the id has no entry, the empty string decodes to zero bytes and the
            // ObjectInputStream constructor throws, so the catch below leaves the result null.
            String userInfoString = sharedPreferences.getString(uid, "");
            byte[] mobileBytes = Base64.decode(userInfoString.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bis = new ByteArrayInputStream(mobileBytes);
            ObjectInputStream ois;
            try {
                ois = new ObjectInputStream(bis);
                // Any read failure, such as a stored class whose fields no longer match, is caught
                // and printed, and the method then returns whatever was converted, normally null.
                userInfo = localCovert2UserInfo((UserInfoSerializabled) ois.readObject());
                ois.close();
                bis.close();
                Log.i(TAG, "serialize2Obj.userInfo = "+userInfo.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return userInfo;
    }

    public static void obj2Serialize(UserInfo userInfo) {
        Log.e(TAG, "userInfoSerializabled = " + userInfo.toString());
        UserInfoSerializabled userInfoSerializabled = covert2LocalUserInfo(userInfo);
        SharedPreferences.Editor shareEditor = getSharedPreferences().edit();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(userInfoSerializabled);
            objectOutputStream.close();
            byteArrayOutputStream.close();
            // Base64.DEFAULT inserts line breaks, and decoding with the same flag in serialize2Obj
            // accepts them.
            String userInfoString = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
            // The id serves both as LAST_USER's value and as the key of the entry. Both puts go
            // through one synchronous commit, so they are written together.
            shareEditor.putString(LAST_USER, userInfoSerializabled.getMiID());
            shareEditor.putString(userInfoSerializabled.getMiID(), userInfoString);
            shareEditor.commit();
        } catch (IOException e) {
            // On an IOException nothing is committed, and the previously cached user stays in
            // place.
            e.printStackTrace();
        }
    }

    private static UserInfo localCovert2UserInfo(UserInfoSerializabled userInfoSerializabled) {
        UserInfo userInfo = new UserInfo();
        userInfo.miID = userInfoSerializabled.getMiID();
        userInfo.miEmail = userInfoSerializabled.getMiEmail();
        userInfo.miNick = userInfoSerializabled.getMiNick();
        userInfo.miUserName = userInfoSerializabled.getMiUserName();
        userInfo.miPhone = userInfoSerializabled.getMiPhone();
        // An empty icon string turns back into a null bitmap, mirroring bitmap2String.
        userInfo.miIcon = string2Bitmap(userInfoSerializabled.getMiIconString());
        return userInfo;
    }

    private static UserInfoSerializabled covert2LocalUserInfo(UserInfo userInfo) {
        UserInfoSerializabled userInfoSerializabled = new UserInfoSerializabled();

        userInfoSerializabled.setMiID(userInfo.miID)
                .setMiUserName(userInfo.miUserName)
                .setMiPhone(userInfo.miPhone)
                .setMiNick(userInfo.miNick)
                .setMiEmail(userInfo.miEmail)
                .setMiIconString(bitmap2String(userInfo.miIcon));

        return userInfoSerializabled;
    }

    public static String bitmap2String(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream ous = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value 100. A null bitmap becomes an
        // empty string above, which string2Bitmap maps back to null.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, ous);
        return Base64.encodeToString(ous.toByteArray(), Base64.DEFAULT);
    }

    private static Bitmap string2Bitmap(String bitmapString) {
        if (TxtUtils.isEmpty(bitmapString)) {
            return null;
        }

        // Malformed Base64 throws IllegalArgumentException here; within serialize2Obj that is
        // caught like any other read failure.
        byte[] iconBytes = Base64.decode(bitmapString, Base64.DEFAULT);

        if (iconBytes != null) {
            // decodeByteArray returns null when the bytes are not a decodable image.
            return BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
        }

        return null;
    }

    private static SharedPreferences getSharedPreferences() {
        // MODE_PRIVATE keeps the file readable only by this app.
        return FrameworkApplication.getAppContext().getSharedPreferences("uid_userinfo", Activity.MODE_PRIVATE);
    }
}
