/*
 * Loads a tab's channel list from the URL carried in the link entity and keeps the result for
 * callers. runTabList sends the request with the stored dark-mode flag. It caches a received
 * ChannelListEntity globally under the link's host and records its experiment id. It then tells
 * the activity listener to refresh with KEY_CHANNEL_LIST, on success and on failure alike. The
 * refresh carries no data, so the listener reads the outcome through isChannelListEmpty and
 * getChannelListEntity.
 */
package com.pritenor.video.feature.thirdtab;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pritenor.video.common.net.CallLifecycleManager;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.core.CBaseData;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.entity.ChannelListEntity;
import com.pritenor.video.core.net.CoreApi;
import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.impl.IActivityListener;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;

import retrofit2.Call;
import retrofit2.Response;

public class BoxChannelData extends CBaseData {

    private ChannelListEntity mChannelListEntity;

    public BoxChannelData(Context context, IActivityListener iActivityListener, Intent intent) {
        super(context, iActivityListener, intent);
    }

    /**
     * Returns without any callback when the link entity or its "url" parameter is missing, or when
     * the context is null. A caller that has shown a loading state then gets no refresh.
     */
    public void runTabList() {
        if (null == this.mLinkEntity) return;
        String url = this.mLinkEntity.getParams("url");
        if (TextUtils.isEmpty(url)) return;

        // Pass the dark mode flag along with the channel request
        String isDark = VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark", "0");
        Call<ChannelListEntity> call = CoreApi.get().getChannelFromUrl(this.getAppendRefUrl(url), isDark);
        Context context = this.getContext();
        if (context == null) return;
        CallLifecycleManager.attachActivityLifecycle(context, call);
        call.enqueue(new HttpCallback<ChannelListEntity>() {
            @Override
            protected void onSuccess(Call<ChannelListEntity> call, Response<ChannelListEntity> response) {
                // A null body fails the instanceof check and leaves any earlier entity in place,
                // so a later empty check may still see old data.
                if (response.body() instanceof ChannelListEntity) {
                    mChannelListEntity = response.body();
                    CEntitys.setChannelListEntity(mLinkEntity.getHost(), mChannelListEntity);
                    FrameworkPreference.getInstance().setAbTestEid(mChannelListEntity.getEid());
                }

                IActivityListener activityListener = BoxChannelData.this.getActivityListener();

                if (null != activityListener) {
                    activityListener.onUIRefresh("com.pritenor.video.KEY_CHANNEL_LIST", 0, null);
                }
            }

            @Override
            protected void onFail(Call<ChannelListEntity> call, HttpException e) {
                IActivityListener activityListener = BoxChannelData.this.getActivityListener();
                if (null != activityListener) {
                    activityListener.onUIRefresh("com.pritenor.video.KEY_CHANNEL_LIST", 0, null);
                }
            }
        });
    }

    /**
     * True when nothing has loaded yet or the loaded entity has an empty list.
     */
    public boolean isChannelListEmpty() {
        return null == mChannelListEntity || EntityUtils.isEmpty(mChannelListEntity.getList());
    }

    public ChannelListEntity getChannelListEntity() {
        return mChannelListEntity;
    }
}
