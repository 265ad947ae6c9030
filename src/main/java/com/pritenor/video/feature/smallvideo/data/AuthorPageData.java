/*
 * Holds the author page's item list, with the author header at index 0 once it is set and video
 * cards after it, and keeps that list in step with the video list shared through CEntitys. The
 * constructor seeds the page list from that shared cache. getAuthorInfo and getAuthorVideoList
 * fetch over the network, stamp each request so only the latest reply is applied, and report to
 * the activity listener through onUIRefresh. getPlayData and updateCacheData parse raw JSON pages
 * into the shared cache, placing entries by their position, and updateList copies the cache back
 * into the page list. reset drops pending replies and empties both lists.
 */
package com.pritenor.video.feature.smallvideo.data;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritenor.video.common.net.CallLifecycleManager;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.core.CBaseData;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.feature.smallvideo.network.SmallVideoApi;
import com.pritenor.video.feature.smallvideo.network.SmallVideoHttpCallback;
import com.pritenor.video.feature.smallvideo.network.SmallVideoResponseEntity;
import com.pritenor.video.feature.smallvideo.utils.Constants;
import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.impl.IActivityListener;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class AuthorPageData extends CBaseData {
    private static final String TAG = "AuthorPageData";

    /**
     * Layout types: TYPE_UI_HEAD_VIEW marks the author header entry and TYPE_ITEM marks each video
     * card.
     */
    public static final int TYPE_UI_HEAD_VIEW = 0x01;
    public static final int TYPE_ITEM = 0x02;

    private SmallVideoEntity.UserInfo mUserInfo;
    private boolean mHaveNoData;//数据是否已经全部加载完了（没有更多数据了）
    /**
     * Stamps of the newest author-info and video-list requests. A reply whose captured stamp
     * differs is ignored, and reset sets both to 0 so that no reply still in flight matches.
     */
    private long mAuthorInfoTimestamp;
    private long mVideoListTimestamp;
    /**
     * Set once a video-list or author-info reply succeeds; shouldFetchVideoList and
     * shouldFetchAuthorInfo return their negation, and reset clears them.
     */
    private boolean mHasFetchedVideoList;
    private boolean mHasFetchedAuthorInfo;

    /**
     * The author header, once set, sits at index 0; the other entries are video cards.
     */
    private List<BaseEntity> mList;
    /**
     * Cache index of the earliest entry written so far by getPlayData or updateCacheData; each
     * updateCacheData page moves it back by its size and writes there.
     */
    private int mUpdateIndex;

    /**
     * Calls startData right away, so the page list is already filled from the shared cache when
     * the constructor returns.
     */
    public AuthorPageData(Context context, IActivityListener listener, Intent intent) {
        super(context, listener, intent);
        startData();
    }

    public void startData() {
        // A fresh list is made on each call, so entries added before are dropped; the cache's
        // entries are copied in, and the cache list object itself is not kept.
        mList = new ArrayList<>();
        List<BaseEntity> list = CEntitys.getSmallVideoList();
        if (EntityUtils.isNotEmpty(list)) {
            mList.addAll(list);
        }
    }

    public void setAuthorInfo(SmallVideoEntity.UserInfo userInfo) {
        // Clearing first makes the new header the only entry, so any videos already in the list
        // are removed.
        if (mList != null && mList.size() > 0) {
            mList.clear();
        }
        mUserInfo = userInfo;
        // The header gets TYPE_UI_HEAD_VIEW so it is told apart from the video cards, and the
        // listener gets the same "get_user_info" event that a network reply sends.
        mUserInfo.setLayoutType(TYPE_UI_HEAD_VIEW);
        mList.add(mUserInfo);
        IActivityListener listener = getActivityListener();
        if (listener != null) {
            listener.onUIRefresh("get_user_info", 0, mUserInfo);
        }
    }

    /**
     * 普通方式取出获取的数据
     */
    public SmallVideoEntity getPlayData(String responseBody, int indexYouClicker) {
        if (TxtUtils.isEmpty(responseBody)) {
            return null;
        }
        try {
            SmallVideoListEntity videoList = new Gson().fromJson(responseBody, new TypeToken<SmallVideoListEntity>() {
            }.getType());
            // Null is returned when the body is empty, marked unsuccessful or holds no videos; a
            // parse error is caught below and also ends in null.
            if (videoList == null || !videoList.isSuccess() || videoList.getVideoList() == null || videoList.getVideoList().size() <= 0) {
                return null;
            }
            List list = videoList.getVideoList();
            // The page is reversed before use, and the first entry after reversal sets
            // mUpdateIndex from its position.
            Collections.reverse(list);
            mUpdateIndex = ((SmallVideoEntity) list.get(0)).getPosition();
            // Copies of the first entry are inserted in front of it until it lands at the index
            // equal to its position, holding the earlier slots. Example: reversed entries A
            // (position 3) and B (position 4) become A,A,A,A,B, so A sits at index 3 and B at 4;
            // updateCacheData later overwrites the copies.
            for (int i = 0; i < mUpdateIndex; i++) {
                list.add(0, list.get(0));
            }
            // With -1, setCache appends, so the padded page is added after anything already in the
            // shared cache.
            setCache((List<SmallVideoEntity>) list, -1);
            // Returns the first entry whose position matches the clicked index. The padding copies
            // share A's position, so a match there still returns A. Returns null if no position
            // matches.
            for (SmallVideoEntity entity : (List<SmallVideoEntity>) list) {
                if (entity.getPosition() == indexYouClicker) {
                    return entity;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "getPlayData : " + e.getMessage());
        }
        return null;
    }

    /**
     * 更新缓存设置的值用
     */
    public void updateCacheData(String responseBody) {
        if (TxtUtils.isEmpty(responseBody)) {
            return;
        }
        try {
            SmallVideoListEntity videoList = new Gson().fromJson(responseBody, new TypeToken<SmallVideoListEntity>() {
            }.getType());
            if (videoList == null || !videoList.isSuccess() || videoList.getVideoList() == null || videoList.getVideoList().size() <= 0) {
                return;
            }
            List<SmallVideoEntity> list = videoList.getVideoList();
            // A later page is reversed like the first and written just before the previous start.
            // If mUpdateIndex is 3 and the page holds 2 entries, the index becomes 1 and cache
            // slots 1 and 2 are overwritten in place.
            Collections.reverse(list);
            mUpdateIndex -= list.size();
            setCache(list, mUpdateIndex);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "getPlayData : " + e.getMessage());
        }
    }

    public void getAuthorInfo(String authorId) {
        // Stamping the call lets onSuccess and onFail drop a reply from an older request. The
        // stamp moves even when the context is null and nothing is sent, so an earlier reply in
        // flight is dropped too.
        mAuthorInfoTimestamp = System.currentTimeMillis();
        final long time = mAuthorInfoTimestamp;
        Call<SmallVideoResponseEntity<SmallVideoEntity.UserInfo>> call = SmallVideoApi.get().getAuthorInfo(authorId);
        Context context = getContext();
        if (context == null) {
            return;
        }
        CallLifecycleManager.attachActivityLifecycle(context, call);
        call.enqueue(new SmallVideoHttpCallback<SmallVideoResponseEntity<SmallVideoEntity.UserInfo>>() {
            @Override
            protected void onSuccess(Call<SmallVideoResponseEntity<SmallVideoEntity.UserInfo>> call, Response<SmallVideoResponseEntity<SmallVideoEntity.UserInfo>> response) {
                if (mAuthorInfoTimestamp != time) {
                    return;
                }
                SmallVideoResponseEntity<SmallVideoEntity.UserInfo> body = response.body();
                SmallVideoEntity.UserInfo userInfo = body.getData();
                mUserInfo = userInfo;
                // A header from the reply replaces an existing UserInfo at index 0 rather than
                // stacking a second one; otherwise it is inserted in front of the videos.
                if (mList.size() > 0 && mList.get(0) instanceof SmallVideoEntity.UserInfo) {
                    mList.remove(0);
                }
                mUserInfo.setLayoutType(TYPE_UI_HEAD_VIEW);
                mList.add(0, mUserInfo);
                // Only a reply that gets this far marks author info as fetched. A failure leaves
                // shouldFetchAuthorInfo true, so the fetch can be tried again.
                mHasFetchedAuthorInfo = true;
                IActivityListener listener = getActivityListener();
                if (listener != null) {
                    listener.onUIRefresh("get_user_info", 0, userInfo);
                }
            }

            @Override
            protected void onFail(Call<SmallVideoResponseEntity<SmallVideoEntity.UserInfo>> call, HttpException e) {
                if (mAuthorInfoTimestamp != time) {
                    return;
                }
                IActivityListener listener = getActivityListener();
                if (listener != null) {
                    // A null payload under the same "get_user_info" key tells the listener that
                    // the fetch failed.
                    listener.onUIRefresh("get_user_info", 0, null);
                }
            }
        });
    }

    public void getAuthorVideoList(String authorId, final boolean isPreload) {
        mVideoListTimestamp = System.currentTimeMillis();
        final long time = mVideoListTimestamp;
        // Paging cursor: the behot time of the last loaded video, or 0 for a first page.
        long behotTime = getBehotTimeWhenGetAuthorVideoList();
        Call<SmallVideoResponseEntity<SmallVideoListEntity>> call = SmallVideoApi.get().getAuthorVideoList(authorId, behotTime);
        Context context = getContext();
        if (context == null) {
            return;
        }
        CallLifecycleManager.attachActivityLifecycle(context, call);
        call.enqueue(new SmallVideoHttpCallback<SmallVideoResponseEntity<SmallVideoListEntity>>() {
            @Override
            protected void onSuccess(Call<SmallVideoResponseEntity<SmallVideoListEntity>> call, Response<SmallVideoResponseEntity<SmallVideoListEntity>> response) {
                if (mVideoListTimestamp != time) {
                    return;
                }
                SmallVideoResponseEntity<SmallVideoListEntity> body = response.body();
                SmallVideoListEntity data = body.getData();
                List<SmallVideoEntity> list = data.getVideoList();
                if (list != null) {
                    // New videos go both onto the page list and onto the end of the shared cache;
                    // their layout type is set afterwards on the same objects.
                    mList.addAll(list);
                    setCache(list, -1);
                }
                mHasFetchedVideoList = true;
                // An empty or missing page means the author has no more videos, so haveMoreData
                // turns false.
                if (EntityUtils.isEmpty(list)) {
                    mHaveNoData = true;
                } else {
                    for (BaseEntity baseEntity : list) {
                        //子视频卡片
                        baseEntity.setLayoutType(AuthorPageData.TYPE_ITEM);
                    }
                }
                IActivityListener listener = getActivityListener();
                // A preload fills the lists silently. Only a normal load notifies the listener,
                // and it passes just the new page.
                if (listener != null && !isPreload) {
                    listener.onUIRefresh("com.pritenor.videoplayer.KEY_CORE_LIST", Constants.RESULT_SUCCESS, list);
                }
            }

            @Override
            protected void onFail(Call<SmallVideoResponseEntity<SmallVideoListEntity>> call, HttpException e) {
                // Failures of a preload or of a superseded request are dropped. Otherwise a
                // network error is reported apart from other failures.
                if (isPreload || mVideoListTimestamp != time) {
                    return;
                }
                IActivityListener listener = getActivityListener();
                if (listener == null) {
                    return;
                }
                if (e.getErrorType() == HttpException.ERROR_NETWORK) {
                    listener.onUIRefresh("com.pritenor.videoplayer.KEY_CORE_LIST", Constants.RESULT_FAIL_NETWORK_ERROR, null);
                } else {
                    listener.onUIRefresh("com.pritenor.videoplayer.KEY_CORE_LIST", Constants.RESULT_FAIL, null);
                }
            }
        });
    }

    private long getBehotTimeWhenGetAuthorVideoList() {
        if (EntityUtils.isEmpty(mList)) {
            return 0;
        }
        // A list that holds only the header has no video to page from, so the first page is
        // requested with 0.
        if (mList.get(0) instanceof SmallVideoEntity.UserInfo && mList.size() == 1) {
            return 0;
        }
        // Otherwise the last entry is cast to SmallVideoEntity and its behot time is used as the
        // cursor.
        SmallVideoEntity videoEntity = (SmallVideoEntity) mList.get(mList.size() - 1);
        return videoEntity.getBehotTime();
    }

    private void setCache(List<SmallVideoEntity> list, int startIndex) {
        // When the shared cache is empty, a new list is used; either way the result is stored back
        // through CEntitys.setSmallVideoList.
        List cacheList = CEntitys.getSmallVideoList();
        if (EntityUtils.isEmpty(cacheList)) {
            cacheList = new ArrayList<>();
        }
        // A startIndex other than -1 overwrites consecutive slots from that index onward, so the
        // cache must already hold at least startIndex plus list.size() entries; -1 appends
        // instead.
        if (startIndex != -1) {
            for (int i = 0; i < list.size(); i++) {
                cacheList.set(startIndex, list.get(i));
                startIndex++;
            }
        } else {
            cacheList.addAll(list);
        }
        CEntitys.setSmallVideoList(cacheList);
    }

    public void updateList() {
        List<BaseEntity> cache = CEntitys.getSmallVideoList();
        if (EntityUtils.isEmpty(cache) || EntityUtils.isEmpty(mList)) {
            return;
        }
        // Every cached entry is marked as a video card before it is shown.
        for (BaseEntity baseEntity : cache) {//子视频卡片
            baseEntity.setLayoutType(AuthorPageData.TYPE_ITEM);
        }
        // The page is rebuilt only when the cache holds more videos than the page does beside its
        // header, for example a cache of 5 against a page of header plus 3.
        if (cache.size() > mList.size() - 1) {
            mList = mList.subList(0, 1);
            // After the cut, mList has size 1, so this slice starts at 0 and takes the whole
            // cache. That slice is appended after the header and sent to the listener with code 0.
            List<BaseEntity> list = cache.subList(mList.size() - 1, cache.size());
            mList.addAll(list);
            IActivityListener listener = getActivityListener();
            if (listener != null) {
                listener.onUIRefresh("com.pritenor.videoplayer.KEY_CORE_LIST", 0, list);
            }
        }
    }

    public boolean shouldFetchVideoList() {
        return !mHasFetchedVideoList;
    }

    public boolean shouldFetchAuthorInfo() {
        return !mHasFetchedAuthorInfo;
    }

    public boolean haveMoreData() {
        return !mHaveNoData;
    }

    public List<BaseEntity> getList() {
        return mList;
    }

    public void reset() {
        mAuthorInfoTimestamp = 0;
        mVideoListTimestamp = 0;
        mHasFetchedVideoList = false;
        mHasFetchedAuthorInfo = false;
        // The shared cache is replaced with an empty list; setCache later swaps it for a new
        // ArrayList because it treats an empty cache as absent.
        CEntitys.setSmallVideoList(Collections.<BaseEntity>emptyList());
        mHaveNoData = false;
        mList.clear();
        mUpdateIndex = 0;
    }
}
