/*
 * Loads the category card list from VideoApi and keeps it in one CategoryEntity that lives as long
 * as this object. runCategory enqueues the request tied to the activity's lifecycle. Success and
 * failure both end in onFeedListFinished, which merges the response into the kept entity and then
 * notifies the activity listener with the key, so the screen can redraw or show a retry.
 */
package com.pritenor.video.feature.category;

import android.content.Context;
import android.content.Intent;

import com.pritenor.video.common.net.CallLifecycleManager;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.core.CBaseData;
import com.pritenor.video.entity.CategoryEntity;
import com.pritenor.video.framework.impl.IActivityListener;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.net.VideoApi;

import retrofit2.Call;
import retrofit2.Response;

public class CategoryData extends CBaseData {

    private CategoryEntity mCategoryEntity;

    public CategoryData(Context context,
                        IActivityListener iActivityListener,
                        Intent intent) {
        super(context, iActivityListener, intent);
        // Called from the constructor so that getCategoryEntity returns a non-null entity before
        // any request completes.
        startData();
    }

    public void startData() {
        if (mCategoryEntity == null) {
            mCategoryEntity = new CategoryEntity();
        }
    }

    /**
     * Returns false without sending anything or calling the listener when no context is available.
     * True means the request was enqueued and a callback will follow.
     */
    public boolean runCategory() {
        Context context = getContext();
        if (context == null) {
            return false;
        }

        Call<CategoryEntity> categoryCall = VideoApi.get().getCategory(getCallingAppRef());
        CallLifecycleManager.attachActivityLifecycle(context, categoryCall);

        categoryCall.enqueue(new HttpCallback<CategoryEntity>() {
            @Override
            protected void onSuccess(Call<CategoryEntity> call, Response<CategoryEntity> response) {
                onFeedListFinished("com.pritenor.video.KEY_FEED_LIST" ,mCategoryEntity, response.body());
            }

            @Override
            protected void onFail(Call<CategoryEntity> call, HttpException e) {
                // A failed call passes null as the new entity. The kept list stays as it was, but
                // the listener is still told, so the screen can leave its loading state.
                onFeedListFinished("com.pritenor.video.KEY_FEED_LIST" ,mCategoryEntity, null);
            }
        });
        return true;
    }

    private void onFeedListFinished(String key,
                                    CategoryEntity entity,
                                    CategoryEntity newEntity) {
        setPageEntityDataState(entity, newEntity);

        // For the KEY_FEED_LIST key the kept list is reset before new cards are appended, so 8 old
        // cards and a response of 5 leave 5. Any other key keeps the old cards and increments the
        // page, but runCategory only passes KEY_FEED_LIST.
        if (EntityUtils.isNotNull(newEntity)) {
            if ("com.pritenor.video.KEY_FEED_LIST".equals(key)) {
                entity.setPage(0);
                entity.getList().clear();
            } else {
                entity.setPage(entity.getPage() + 1);
            }
            if (EntityUtils.isNotEmpty(newEntity.getList())) {
                entity.getList().addAll(newEntity.getList());
            }
        }
        IActivityListener activityListener = getActivityListener();
        if (activityListener != null) {
            activityListener.onUIRefresh(key, 0, entity);
        }
    }

    public CategoryEntity getCategoryEntity(){
        return mCategoryEntity;
    }
}
