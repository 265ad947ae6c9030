/*
 * Drives the collect button and count for one short video on a main view group, and optionally on
 * a head view group that mirrors it. A caller loads a video with refreshCollectByMedia or
 * refreshCollectByTinyCardEntity. These store the video's id and display fields, show the server
 * count and ask FavouriteManager whether the video is already collected; the answer arrives
 * through the query callback, which records it and recolours both view sets. A click checks the
 * network and the login, then adds or removes the favourite through FavouriteManager. It derives
 * the shown count from the server count and the initial state, and reports the result to
 * CollectActionCallback. onDestroy unregisters the pending query callback.
 */
package com.pritenor.video.feature.detail.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.base.event.MiDevUtils;
import com.pritenor.video.core.manager.FavouriteManager;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.utils.FormatUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.ToastUtils;

public class ShortVideoDetailActivityCollectHelper {

    private static final String TAG = "com.pritenor.video.feature.detail.helper.ShortVideoDetailActivityCollectHelper";
    /**
     * Text colour for the collected state; the not-collected state uses R.color.black_40.
     */
    private final String COLLECTED_COLOR = "#FF1B60";
    /**
     * The server count as parsed, or 0 when parsing fails; clicks never change it, so it stays the
     * baseline for the shown count.
     */
    private int mCurrentCollectCount;
    private String mPlayCount;
    private String mCurrentTitle;
    private String mCurrentPoster;
    private String mCurrentEid;
    private String mCurrentDurationText;
    private TextView mTvCollectCount;
    private ImageView mIvCollect;
    private TextView mTvCollectCountHead;
    private ImageView mIvCollectHead;
    private Context mContext;
    /**
     * The collected state from the last query answer, used together with mCurrentCollectCount to
     * work out the shown count.
     */
    private boolean mIsCollectedInit;
    private CollectActionCallback collectActionCallback;
    /**
     * When true, clicks use the XiGua favourite methods without a toast, and updatePointIcon picks
     * the other head drawable.
     */
    private boolean mIsWasterMelon;
    private FavouriteManager.QueryFavouriteCallBack mQueryFavouriteCallBack = new FavouriteManager.QueryFavouriteCallBack() {
        @Override
        public void queryFavouriteResult(final boolean result) {
            LogUtils.i(TAG, "queryFavouriteResult() called with: " + "result = [" + result + "]");
            // Unregisters itself first so each registration handles one answer; onDestroy also
            // removes it in case no answer arrives.
            FavouriteManager.getInstance(mContext.getApplicationContext()).removeQueryFavouriteCallBack(mQueryFavouriteCallBack);
            mIsCollectedInit = result;
            // The head icon is preferred as the view to post to; with neither icon present the
            // state is still recorded but nothing is redrawn.
            View stateView = mIvCollectHead != null ? mIvCollectHead : mIvCollect;
            if (stateView == null) {
                return;
            }
            // Posting runs the view changes on the view's UI thread, whatever thread delivers the
            // result.
            stateView.post(() -> {
                if (result) {//已收藏
                    if (mIvCollect != null) {
                        mIvCollect.setSelected(true);
                    }
                    if (mTvCollectCount != null) {
                        mTvCollectCount.setTextColor(Color.parseColor(COLLECTED_COLOR));
                    }
                    if (mIvCollectHead != null) {
                        mIvCollectHead.setSelected(true);
                    }
                    if (mTvCollectCountHead != null) {
                        mTvCollectCountHead.setTextColor(Color.parseColor(COLLECTED_COLOR));
                    }
                } else {//未收藏
                    if (mIvCollect != null) {
                        mIvCollect.setSelected(false);
                    }
                    if (mTvCollectCount != null) {
                        mTvCollectCount.setTextColor(mContext.getResources().getColor(R.color.black_40));
                    }
                    if (mIvCollectHead != null) {
                        mIvCollectHead.setSelected(false);
                    }
                    if (mTvCollectCountHead != null) {
                        mTvCollectCountHead.setTextColor(mContext.getResources().getColor(R.color.black_40));
                    }
                }
            });
        }
    };

    public ShortVideoDetailActivityCollectHelper(Context context, ViewGroup viewGroup) {
        this(context, viewGroup, null);
    }

    /**
     * viewGroup, when given, must contain iv_collect, and viewgroupHead both head ids, because
     * their click listeners are set without null checks. The head fields stay null when there is
     * no head group, and every later method checks them.
     */
    public ShortVideoDetailActivityCollectHelper(Context context, ViewGroup viewGroup, ViewGroup viewgroupHead) {
        mContext = context;
        if (viewGroup != null) {
            mTvCollectCount = (TextView) viewGroup.findViewById(R.id.tv_collect_count);
            mIvCollect = (ImageView) viewGroup.findViewById(R.id.iv_collect);
            mIvCollect.setOnClickListener(v -> collectClicked());
        }

        mIvCollectHead = null;
        mTvCollectCountHead = null;

        if(viewgroupHead == null) {
            return;
        }

        mIvCollectHead = (ImageView) viewgroupHead.findViewById(R.id.iv_collect_video_head);
        mTvCollectCountHead = (TextView) viewgroupHead.findViewById(R.id.tv_collect_count_video_head);
        mIvCollectHead.setOnClickListener(v -> collectClicked());
    }

    public boolean isWasterMelon() {
        return mIsWasterMelon;
    }

    public void setIsWasterMelon(boolean wasterMelon) {
        this.mIsWasterMelon = wasterMelon;
    }

    public CollectActionCallback getCollectActionCallback() {
        return collectActionCallback;
    }

    public void setCollectActionCallback(CollectActionCallback collectActionCallback) {
        this.collectActionCallback = collectActionCallback;
    }

    public void onDestroy() {

        // Removes the query callback so an answer that arrives after destruction no longer touches
        // the views.
        FavouriteManager.getInstance(mContext.getApplicationContext()).removeQueryFavouriteCallBack(mQueryFavouriteCallBack);
    }

    public void collectClicked() {
        // When offline, a click only shows a toast: no statistic, no change of state, no callback.
        if (!NetworkUtils.isNetworkConnected(mContext)) {
            ToastUtils.getInstance().showToast(R.string.t_network_error_to_retry);
            return;
        }
        // isToCollect is true when the list icon is not yet selected, that is, when this click
        // will collect. The statistic is sent only when a list icon exists.
        if (mIvCollect != null) {
            MiDevUtils.addStatistics("v2_user", "video_short_click_collect", MiDevUtils.getParamsMap(
                    MiDevUtils.getParams("page", "短视频详情页面V2"),
                    MiDevUtils.getParams("video_id", mCurrentEid),
                    MiDevUtils.getParams("isToCollect", !mIvCollect.isSelected()),
                    MiDevUtils.getParams("title", mCurrentTitle)
            ));
        }
        // When not logged in, a system login is requested, but only if the context is an Activity;
        // otherwise the click does nothing.
        if (UserManager.getInstance().isLoginXiaomiAccount()) {
            if (mTvCollectCount != null) {
                mTvCollectCount.setVisibility(View.VISIBLE);
            }
            if (mTvCollectCountHead != null) {
                mTvCollectCountHead.setVisibility(View.VISIBLE);
            }

            // The head icon's state decides when it exists; otherwise the list icon's does.
            // Selected means this click cancels.
            if (mIvCollectHead != null ? mIvCollectHead.isSelected() : isCollectSelected()) {//取消收藏
                if (mIsWasterMelon){
                    // The XiGua delete shows no toast, unlike the normal branch.
                    FavouriteManager.getInstance(mContext).deleteXiGuaFavouriteByEid(mCurrentEid);
                }else {
                    FavouriteManager.getInstance(mContext).deleteFavouriteByEid(mCurrentEid);
                    ToastUtils.getInstance().showToast(R.string.toast_cancel_collect);
                }

                // Example: with a server count of 10 and the video collected at first, cancelling
                // shows 9 and collecting again shows 10. With the video not collected at first,
                // collecting shows 11 and cancelling shows 10. Counting from a fixed baseline
                // keeps repeated toggles from drifting.
                final int currentCount = mIsCollectedInit ? mCurrentCollectCount - 1 : mCurrentCollectCount;
                if (mTvCollectCount != null) {
                    mTvCollectCount.setTextColor(mContext.getResources().getColor(R.color.black_40));
                    refreshCollectCount(currentCount);
                }
                if (mIvCollect != null) {
                    mIvCollect.setSelected(false);
                }
                if (mTvCollectCountHead != null) {
                    mTvCollectCountHead.setTextColor(mContext.getResources().getColor(R.color.black_40));
                    refreshCollectCount(currentCount);
                }
                if (mIvCollectHead != null) {
                    mIvCollectHead.setSelected(false);
                }

                // Called after all views are updated; false means the favourite was removed.
                if (collectActionCallback != null) {
                    collectActionCallback.onCollect(false);
                }

            } else {//添加收藏
                // Mirrors the cancel branch: the initially collected case shows the server count
                // unchanged, and otherwise shows one more.
                final int currentCount = mIsCollectedInit ? mCurrentCollectCount : mCurrentCollectCount + 1;
                if (mTvCollectCount != null) {
                    mTvCollectCount.setTextColor(Color.parseColor(COLLECTED_COLOR));
                    refreshCollectCount(currentCount);
                }
                if (mIvCollect != null) {
                    mIvCollect.setSelected(true);
                }
                // The favourite is saved after the list views change and before the head views
                // change.
                if(mIsWasterMelon) {
                    FavouriteManager.getInstance(mContext).saveMiniXiGuaFavourite(mCurrentEid, mCurrentTitle,
                            mPlayCount, mCurrentPoster, mCurrentDurationText, null);
                }else {
                    ToastUtils.getInstance().showToast(R.string.toast_add_collect);
                    FavouriteManager.getInstance(mContext).saveMiniFavourite(mCurrentEid, mCurrentTitle,
                            mPlayCount, mCurrentPoster, mCurrentDurationText, null);
                }
                if (mTvCollectCountHead != null) {
                    mTvCollectCountHead.setTextColor(Color.parseColor(COLLECTED_COLOR));
                    refreshCollectCount(currentCount);
                }
                if (mIvCollectHead != null) {
                    mIvCollectHead.setSelected(true);
                }
                if (collectActionCallback != null) {
                    collectActionCallback.onCollect(true);
                }

            }
        } else {
            if (mContext instanceof Activity) {
                UserManager.getInstance().requestSystemLogin((Activity) mContext, null);
            }
        }
    }

    /**
     * Reads only the list icon, so it returns false when there is no list icon, even if the head
     * icon is selected.
     */
    public boolean isCollectSelected() {
        return mIvCollect != null && mIvCollect.isSelected();
    }

    /**
     * A null or non-numeric collectCount leaves the count at 0; media must not be null.
     */
    public void refreshCollectByMedia(MediaData.Media media, String playCount, String durationText, String
            collectCount) {
        try {
            mCurrentCollectCount = Integer.parseInt(collectCount);
        } catch (Exception e) {
            mCurrentCollectCount = 0;
        }
        mCurrentEid = media.id;
        mCurrentTitle = media.title;
        mPlayCount = playCount;
        mCurrentPoster = media.poster;
        mCurrentDurationText = durationText;
        refreshCollectView();
    }

    /**
     * The entity's subtitle stands in as the play count and its bottom hint as the duration text.
     */
    public void refreshCollectByTinyCardEntity(TinyCardEntity entity, String collectCount) {
        try {
            mCurrentCollectCount = Integer.parseInt(collectCount);
        } catch (Exception e) {
            mCurrentCollectCount = 0;
        }
        mCurrentEid = entity.getId();
        mCurrentTitle = entity.getTitle();
        mPlayCount = entity.getSubTitle();
        mCurrentPoster = entity.getImageUrl();
        mCurrentDurationText = entity.getHintBottom();
        refreshCollectView();
    }

    /**
     * Counts appear at once from the server value, while icon selection and colours wait for the
     * query answer; each call registers the query callback again.
     */
    private void refreshCollectView() {
        if (mTvCollectCount != null) {
            mTvCollectCount.setVisibility(View.VISIBLE);
            refreshCollectCount(mCurrentCollectCount);
        }
        if (mTvCollectCountHead != null) {
            mTvCollectCountHead.setVisibility(View.VISIBLE);
            refreshCollectCount(mCurrentCollectCount);
        }
        FavouriteManager.getInstance(mContext).queryFavouriteByEid(mCurrentEid, mQueryFavouriteCallBack);
    }

    /**
     * Writes the list count text and the head count text. A count of zero or below hides the
     * head count.
     */
    private void refreshCollectCount(int count) {
        if (mTvCollectCount != null) {
            // The list text is written even for zero or negative counts; only the head count is
            // hidden for them.
            mTvCollectCount.setText(FormatUtils.getStandardCount(count));
        }
        if (mTvCollectCountHead == null) {
            return;
        }
        if (count <= 0) {
            mTvCollectCountHead.setVisibility(View.GONE);
        } else {
            mTvCollectCountHead.setVisibility(View.VISIBLE);
            mTvCollectCountHead.setText(FormatUtils.getStandardCount(count));
        }
    }

    /**
     * 更新头部收藏按钮图标
     */
    public void updatePointIcon() {
        // Reads mIsWasterMelon at call time, so call it after setIsWasterMelon for the icon to
        // match the flag.
        if(mIvCollectHead != null) {
            if (mIsWasterMelon) {
                mIvCollectHead.setImageResource(R.drawable.selector_short_detail_btn_collect_wastermelon);
            } else {
                mIvCollectHead.setImageResource(R.drawable.selector_short_detail_btn_collect_v2);
            }
        }

    }

    /**
     * 收藏数据回调接口
     */
    public interface CollectActionCallback {
        /**
         * Receives true after a favourite is added and false after one is removed; it is only
         * called for logged-in clicks made with a network connection.
         */
        void onCollect(boolean result);
    }

}
