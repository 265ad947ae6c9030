/*
 * Stores one user's OAuth token and profile as rows in the "huoshan_userinfo" table of the shared
 * DataBaseHelper database, and reads them back as an OAuthEntity. insertUserInfo flattens the
 * entity and its nested UserInfo into one row. clearUserInfo deletes every row. queryUserInfo
 * rebuilds an entity from the first row the cursor returns. Inserting does not replace earlier
 * rows, so clearing before inserting keeps a single stored user.
 */
package com.pritenor.video.feature.smallvideo.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.pritenor.video.VApplication;
import com.pritenor.video.common.data.DataBaseHelper;
import com.pritenor.video.feature.smallvideo.network.OAuthEntity;

public class SmallVideoDbManager {

    /**
     * These column keys are shared by insertUserInfo and queryUserInfo, so each name written with
     * put is the same one read back through getColumnIndex.
     */
    private final String COLUMN_OAUTH_TOKEN = "oauth_token";
    private final String COLUMN_USER_ID = "user_id";
    private final String COLUMN_APP_ID = "app_id";
    private final String COLUMN_USER_NAME = "user_name";
    private final String COLUMN_SCREEN_NAME = "screen_name";
    private final String COLUMN_MOBILE = "mobile";
    private final String COLUMN_EMAIL = "email";
    private final String COLUMN_AVATAR_URL = "avatar_url";
    private final String COLUMN_DESCRIPTION = "description";
    private final String COLUMN_CREATE_TIME = "create_time";

    /**
     * A null entity writes nothing. Otherwise getUserInfo() is dereferenced for every profile
     * column, so the nested UserInfo must be set.
     */
    public void insertUserInfo(OAuthEntity entity) {
        if (entity == null) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put(COLUMN_OAUTH_TOKEN, entity.getoAuthToken());

        values.put(COLUMN_USER_ID, entity.getUserInfo().getUserId());
        values.put(COLUMN_APP_ID, entity.getUserInfo().getAppId());
        values.put(COLUMN_USER_NAME, entity.getUserInfo().getUserName());
        values.put(COLUMN_SCREEN_NAME, entity.getUserInfo().getScreenName());
        values.put(COLUMN_MOBILE, entity.getUserInfo().getMobile());
        values.put(COLUMN_EMAIL, entity.getUserInfo().getEmail());
        values.put(COLUMN_AVATAR_URL, entity.getUserInfo().getAvatarUrl());
        values.put(COLUMN_DESCRIPTION, entity.getUserInfo().getDescription());
        values.put(COLUMN_CREATE_TIME, entity.getUserInfo().getCreateTime());

        // SQLiteDatabase.insert returns the new row id, or -1 on failure. This method returns void
        // either way.
        DataBaseHelper.getInstance(VApplication.getAppContext()).getWritableDatabase().insert(
                "huoshan_userinfo", null, values);
    }

    /**
     * A null where clause makes delete remove all rows in the table.
     */
    public void clearUserInfo() {
        DataBaseHelper.getInstance(VApplication.getAppContext()).getWritableDatabase().delete(
                "huoshan_userinfo", null, null);
    }

    /**
     * Returns null both when the table is empty and when reading the row throws, so callers cannot
     * tell those two cases apart.
     */
    public OAuthEntity queryUserInfo() {
        Cursor cursor = DataBaseHelper.getInstance(VApplication.getAppContext()).getReadableDatabase()
                .query("huoshan_userinfo", null, null, null, null, null, null);

        // The empty case closes the cursor itself because it returns before the try/finally below.
        if (cursor.getCount() == 0) {
            if (!cursor.isClosed()) {
                cursor.close();
            }

            return null;
        }

        try {
            // Only the first row is read, even if earlier inserts left several.
            cursor.moveToFirst();

            String oauthToken = cursor.getString(cursor.getColumnIndex(COLUMN_OAUTH_TOKEN));

            // For a NULL column, SQLite cursors return 0 from getLong and getInt, so missing
            // numbers come back as zero rather than failing.
            long userId = cursor.getLong(cursor.getColumnIndex(COLUMN_USER_ID));
            int appId = cursor.getInt(cursor.getColumnIndex(COLUMN_APP_ID));
            String userName = cursor.getString(cursor.getColumnIndex(COLUMN_USER_NAME));
            String screenName = cursor.getString(cursor.getColumnIndex(COLUMN_SCREEN_NAME));
            String mobile = cursor.getString(cursor.getColumnIndex(COLUMN_MOBILE));
            String email = cursor.getString(cursor.getColumnIndex(COLUMN_EMAIL));
            String avatarUrl = cursor.getString(cursor.getColumnIndex(COLUMN_AVATAR_URL));
            String description = cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION));
            long createTime = cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME));

            // The cursor is closed as soon as the values are copied. The isClosed check in finally
            // then skips a second close.
            cursor.close();

            OAuthEntity entity = new OAuthEntity();
            entity.setoAuthToken(oauthToken);

            OAuthEntity.UserInfo userInfo = new OAuthEntity.UserInfo();
            userInfo.setUserId(userId);
            userInfo.setAppId(appId);
            userInfo.setUserName(userName);
            userInfo.setScreenName(screenName);
            userInfo.setMobile(mobile);
            userInfo.setEmail(email);
            userInfo.setAvatarUrl(avatarUrl);
            userInfo.setDescription(description);
            userInfo.setCreateTime(createTime);

            entity.setUserInfo(userInfo);

            return entity;
        } catch (Exception e) {
            return null;
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
