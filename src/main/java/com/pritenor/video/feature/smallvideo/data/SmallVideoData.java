/*
 * Loads the short-video list for the player screen and reports each outcome to the activity
 * listener through onUIRefresh. initVideoData reads the intent's ref extra and picks a start path:
 * author page, push, home list, or a fresh load with a loading indicator. runGetVideoList either
 * hands the work to AuthorPageData, when the screen was opened from an author page, or enqueues a
 * network request. Depending on the request type, that request's result replaces or extends
 * mVideoDataList. Before any entries are added, addHuoShanReportItem stamps report fields on them
 * that depend on the ref. isRequesting is true only while a network list request started here is
 * in flight.
 */
package com.pritenor.video.feature.smallvideo.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pritenor.video.common.net.CallLifecycleManager;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.core.CBaseData;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.feature.smallvideo.network.SmallVideoApi;
import com.pritenor.video.feature.smallvideo.network.SmallVideoHttpCallback;
import com.pritenor.video.feature.smallvideo.network.SmallVideoResponseEntity;
import com.pritenor.video.feature.smallvideo.utils.Constants;
import com.pritenor.video.feature.smallvideo.utils.SmallVideoStatics;
import com.pritenor.video.framework.constant.SmallVideoConfig;
import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.impl.IActivityListener;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.EntityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SmallVideoData extends CBaseData {
    private static final String TAG = "SmallVideoData";

    public static final int TYPE_ITEM_VIDEO = 1;
    public static final int TYPE_ITEM_AD = 2;

    /**
     * Request type codes for runGetVideoList. UPDATE clears the list and refreshes the UI, MORE
     * appends and refreshes, and PRELOAD appends without a refresh.
     */
    public static final int REQUEST_UPDATE_VIDEO_LIST = 1000;
    public static final int REQUEST_MORE_VIDEO_LIST = 1001;
    public static final int REQUEST_PRELOAD_VIDEO_LIST = 1002;

    /**
     * In the author and home paths this field holds the list returned by
     * CEntitys.getSmallVideoList(), so changes to it can also be changes to that shared list.
     */
    private List<BaseEntity> mVideoDataList = new ArrayList<>();
    private boolean mIsFromAuthor = false;
    /**
     * Overwritten in initVideoData with the intent extra, which may be null; the comparisons below
     * call equals on the literal, so a null ref is harmless there.
     */
    private String mRef = "";
    private String mUserId;

    private AuthorPageData mAuthorPageData;
    private boolean isRequesting = false;

    public SmallVideoData(Context context, IActivityListener activityListener, Intent intent) {
        super(context, activityListener, intent);
    }

    /**
     * Returns at once when there is no activity listener, so no request is made and no UI event is
     * sent. The author, push and non-empty home branches return early. Every other case falls
     * through to the loading path at the bottom.
     */
    public void initVideoData(Intent intent) {
        IActivityListener listener = getActivityListener();
        if (listener == null) {
            return;
        }
        mRef = intent.getStringExtra("small_video_ref");
        if (!TextUtils.isEmpty(mRef)) {
            LogUtils.i(TAG + " ref:" + mRef);
            int position = intent.getIntExtra("small_video_position", 0);
            // The author ref is compared case-sensitively, while the push and home refs below
            // ignore case.
            if ("small_video_ref_author".equals(mRef)) {
                mIsFromAuthor = true;
                Context context = getContext();
                if (context == null) {
                    return;
                }
                mAuthorPageData = new AuthorPageData(context, listener, intent);
                // The author path shows the shared list as it is and passes the intent's position
                // as the refresh payload. The list is left in the shared store because
                // getVideoList reads it again on each call.
                mVideoDataList = CEntitys.getSmallVideoList();
                mUserId = intent.getStringExtra("user_id");
                listener.onUIRefresh("com.pritenor.videoplayer.KEY_CORE_LIST", Constants.RESULT_SUCCESS, position);
                // Preloading from AuthorPageData is skipped when SmallVideoConfig selects the H5
                // author page.
                if (!SmallVideoConfig.useH5AuthorPage()) {
                    runGetVideoList(REQUEST_PRELOAD_VIDEO_LIST);
                }
                return;
            } else if ("Push".equalsIgnoreCase(mRef)) {
                // The single-video request is sent only when the intent carries a video id; a list
                // preload is started either way.
                String videoId = intent.getStringExtra("video_id");
                LogUtils.i(TAG, "from push:" + videoId);
                if (!TextUtils.isEmpty(videoId)) {
                    runGetVideoInfo(videoId);
                }
                runGetVideoList(REQUEST_PRELOAD_VIDEO_LIST);
                return;
            } else if ("small_video_ref_home".equalsIgnoreCase(mRef)) {
                // Takes the list handed over from the home screen and then empties the shared
                // store, so this instance becomes the list's only holder.
                mVideoDataList = CEntitys.getSmallVideoList();
                CEntitys.setSmallVideoList(Collections.emptyList());
                addHuoShanReportData(mVideoDataList, mRef, true);
                listener.onUIRefresh("com.pritenor.videoplayer.KEY_CORE_LIST", Constants.RESULT_SUCCESS, null);
                // An empty or null home list is not returned from here; it falls through to the
                // loading path, which requests a full UPDATE.
                if (mVideoDataList != null && mVideoDataList.size() > 0) {
                    runGetVideoList(REQUEST_PRELOAD_VIDEO_LIST);
                    return;
                }
            }
        }
        listener.onUIRefresh("com.pritenor.videoplayer.ACTION_SHOW_LOADING", -1, null);
        runGetVideoList(REQUEST_UPDATE_VIDEO_LIST);
    }

    /**
     * Fetches one video by id. On success it replaces the whole list with the returned entries and
     * refreshes the UI with no payload.
     */
    public void runGetVideoInfo(String videoId) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Call<SmallVideoResponseEntity<SmallVideoListEntity>> call = SmallVideoApi.get().getVideoInfo(videoId);
        CallLifecycleManager.attachActivityLifecycle(context, call);
        call.enqueue(new SmallVideoHttpCallback<SmallVideoResponseEntity<SmallVideoListEntity>>() {
            @Override
            protected void onSuccess(Call<SmallVideoResponseEntity<SmallVideoListEntity>> call, Response<SmallVideoResponseEntity<SmallVideoListEntity>> response) {
                // A response whose data or video list is null is ignored, and no UI event is sent.
                if (response.body().getData() != null && response.body().getData().getVideoList() != null) {
                    LogUtils.i(TAG, "getVideoInfo response :" + response.body().getData().getVideoList().size());
                    List<SmallVideoEntity> list = response.body().getData().getVideoList();
                    if (mVideoDataList == null) {
                        mVideoDataList = new ArrayList<>();
                    } else {
                        mVideoDataList.clear();
                    }
                    addHuoShanReportData(list, mRef, true);
                    mVideoDataList.addAll(list);
                    IActivityListener listener = getActivityListener();
                    if (listener != null) {
                        listener.onUIRefresh("com.pritenor.videoplayer.KEY_CORE_LIST", Constants.RESULT_SUCCESS, null);
                    }
                }
            }

            @Override
            protected void onFail(Call<SmallVideoResponseEntity<SmallVideoListEntity>> call, HttpException e) {
                LogUtils.e(TAG, "getVideoInfo response  fail", e);
                // Only network errors reach the UI, as RESULT_FAIL; other failures are only
                // logged.
                if (e.getErrorType() == HttpException.ERROR_NETWORK) {
                    IActivityListener listener = getActivityListener();
                    if (listener != null) {
                        listener.onUIRefresh("com.pritenor.videoplayer.KEY_CORE_LIST", Constants.RESULT_FAIL, null);
                    }
                }
            }
        });
    }

    /**
     * Tags every entry with report fields, casting each to SmallVideoEntity. Lists that
     * EntityUtils.isEmpty reports as empty are skipped.
     */
    private void addHuoShanReportData(List<? extends BaseEntity> list, String ref, boolean hasCategoryName) {
        if (!EntityUtils.isEmpty(list)) {
            for (BaseEntity baseEntity : list) {
                addHuoShanReportItem((SmallVideoEntity) baseEntity, ref, hasCategoryName);
            }
        }
    }

    /**
     * 视频列表分为来自首页列表和来自@作者页，埋点参数有差异，做相应的设置
     *
     * @param videoEntity     新添加的视频
     * @param ref             首页列表还是@作者页Ref标识
     * @param hasCategoryName 是否是首页列表/(标识是视频列表还是跳转视频列表)
     */
    private void addHuoShanReportItem(SmallVideoEntity videoEntity, String ref, boolean hasCategoryName) {
        // Worked example: ref "PUSH" with hasCategoryName false only sets listEntrance to
        // "more_shortvideo"; categoryName and enterFrom keep their server values. With the author
        // ref, all three fields are set whatever the flag is.
        if ("small_video_ref_author".equals(ref)) {
            videoEntity.setCategoryName("profile");
            videoEntity.setEnterFrom("click_pgc");
            videoEntity.setListEntrance("");
        } else if ("small_video_ref_home".equalsIgnoreCase(ref) || "Push".equalsIgnoreCase(ref)) {
            if (hasCategoryName) {
                videoEntity.setCategoryName("_all_");
                videoEntity.setEnterFrom("click_headline");
            }
            videoEntity.setListEntrance("more_shortvideo");
        }
    }


    /**
     * 获取视频列表，来自作者页时交给AuthorPageData处理
     */
    public void runGetVideoList(int type) {
        // With no context the call returns silently and isRequesting stays unchanged.
        Context context = getContext();
        if (context == null) {
            return;
        }
        // The author path passes only a preload flag, true just for REQUEST_PRELOAD_VIDEO_LIST,
        // and does not touch isRequesting.
        if (mIsFromAuthor && mAuthorPageData != null) {
            mAuthorPageData.getAuthorVideoList(mUserId, type == REQUEST_PRELOAD_VIDEO_LIST);
            return;
        }
        // Built with the multiplication sign, e.g. a 1080 by 2340 screen gives "1080×2340".
        String resolution = DeviceUtils.getInstance().getScreenWidthPixels() + "×" + DeviceUtils.getInstance().getScreenHeightPixels();
        Call<SmallVideoResponseEntity<SmallVideoListEntity>> call = SmallVideoApi.get().getVideoList(
                DeviceUtils.getInstance().getPhoneVersion(),
                0,
                0,
                resolution);
        CallLifecycleManager.attachActivityLifecycle(context, call);
        // Set before enqueue and cleared first in both callbacks, so callers polling
        // isRequesting() see the full span of the request.
        isRequesting = true;
        call.enqueue(new SmallVideoHttpCallback<SmallVideoResponseEntity<SmallVideoListEntity>>() {
            @Override
            protected void onSuccess(Call<SmallVideoResponseEntity<SmallVideoListEntity>> call, Response<SmallVideoResponseEntity<SmallVideoListEntity>> response) {
                LogUtils.i(TAG, "getVideoList response  on success");
                isRequesting = false;
                if (response.body().getData() != null && response.body().getData().getVideoList() != null) {
                    LogUtils.i(TAG, "getVideoList response :" + response.body().getData().getVideoList().size());
                    List<SmallVideoEntity> list = response.body().getData().getVideoList();
                    // An empty list is swapped for a new one rather than reused, so an emptied
                    // shared list from CEntitys is not refilled here.
                    if (mVideoDataList == null || mVideoDataList.size() == 0) {
                        mVideoDataList = new ArrayList<>();
                    }
                    if (type == REQUEST_UPDATE_VIDEO_LIST) {
                        mVideoDataList.clear();
                    }
                    // hasCategoryName is false, so home and push entries get only listEntrance set
                    // here; author entries never reach this point.
                    addHuoShanReportData(list, mRef, false);
                    mVideoDataList.addAll(list);
                    // The UI payload is only the new batch, not the whole list. Example: 10 items
                    // held and 8 returned by MORE gives 18 stored and 8 sent.
                    if (type != REQUEST_PRELOAD_VIDEO_LIST) {
                        IActivityListener listener = getActivityListener();
                        if (listener != null) {
                            listener.onUIRefresh("com.pritenor.videoplayer.KEY_CORE_LIST", Constants.RESULT_SUCCESS, list);
                        }
                    }
                } else {
                    // A missing body list is reported as RESULT_FAIL for every request type,
                    // including a silent preload.
                    LogUtils.i(TAG, "getVideoList response  on success but no data");
                    IActivityListener listener = getActivityListener();
                    if (listener != null) {
                        listener.onUIRefresh("com.pritenor.videoplayer.KEY_CORE_LIST", Constants.RESULT_FAIL, null);
                    }
                }
            }

            @Override
            protected void onFail(Call<SmallVideoResponseEntity<SmallVideoListEntity>> call, HttpException e) {
                isRequesting = false;
                LogUtils.e(TAG, "getVideoList response  fail", e);
                if (e.getErrorType() == HttpException.ERROR_NETWORK) {
                    IActivityListener listener = getActivityListener();
                    if (listener != null) {
                        listener.onUIRefresh("com.pritenor.videoplayer.KEY_CORE_LIST", Constants.RESULT_FAIL_NETWORK_ERROR, null);
                    }
                } else {
                    IActivityListener listener = getActivityListener();
                    if (listener != null) {
                        listener.onUIRefresh("com.pritenor.videoplayer.KEY_CORE_LIST", Constants.RESULT_FAIL, null);
                    }
                }
                // Runs on every failure type, after the UI has been told.
                SmallVideoStatics.end(false, false);
            }
        });
    }

    public boolean isRequesting() {
        return isRequesting;
    }

    /**
     * From an author page, each call re-reads the shared list and tags it again, so the result
     * follows what CEntitys holds at that moment.
     */
    public List<BaseEntity> getVideoList() {
        if (mIsFromAuthor) {
            mVideoDataList = CEntitys.getSmallVideoList();
            addHuoShanReportData(mVideoDataList, mRef, false);
        }
        return mVideoDataList;
    }

    public boolean isFromAuthor() {
        return mIsFromAuthor;
    }

}
