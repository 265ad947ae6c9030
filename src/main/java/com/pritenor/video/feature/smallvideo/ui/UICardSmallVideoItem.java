/*
 * Binds one small-video entity to the SmallVideoContainer in a recycler row and acts as that
 * view's presenter. On an ACTION_SET_VALUE refresh it previews the entity and fetches the real
 * play URL if the entity lacks one. It then resumes playback when the owning list reports the
 * position as playable. Likes, dislikes, comments, shares and author-page taps from the view are
 * either sent as action requests through SmallVideoApi or passed up to the ListCallBack or the
 * parent IActionListener. URL responses arrive asynchronously through RequestCallBack, which holds
 * the item weakly and applies a result only while the item is still bound to the entity it was
 * requested for. prepareUrl and prepareVideo do nothing until onUIRefresh has bound an entity.
 */
package com.pritenor.video.feature.smallvideo.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pritenor.video.R;
import com.pritenor.video.common.net.CallLifecycleManager;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.feature.smallvideo.data.ISmallVideo;
import com.pritenor.video.feature.smallvideo.data.SmallVideoActionEntity;
import com.pritenor.video.feature.smallvideo.data.SmallVideoDetailEntity;
import com.pritenor.video.feature.smallvideo.data.SmallVideoEntity;
import com.pritenor.video.feature.smallvideo.network.SmallVideoApi;
import com.pritenor.video.feature.smallvideo.network.SmallVideoHttpCallback;
import com.pritenor.video.feature.smallvideo.network.SmallVideoResponseEntity;
import com.pritenor.video.feature.smallvideo.ui.view.SmallVideoContainer;
import com.pritenor.video.feature.smallvideo.ui.view.SmallVideoShareDialog;
import com.pritenor.video.feature.smallvideo.utils.SmallVideoStatics;
import com.pritenor.video.framework.impl.IActionListener;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.videoplayer.media.IMediaPlayer;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Response;

public class UICardSmallVideoItem extends UIRecyclerBase implements ISmallVideo.IPresenter {

    private static final String TAG = "SmallVideoItem";

    /**
     * Implemented by the owning list. The item reports row events through it and asks it about
     * paging context, playability and audio focus.
     */
    public interface ListCallBack {
        void onViewShow(int position, SmallVideoContainer video);

        void onItemRemove(int position);

        void onUseMobileNetWork(SmallVideoEntity smallVideoEntity, boolean isCanPlay);

        void enterAuthorPage();

        void onNoNetWork(int position);

        boolean isFromSecondPage();

        boolean isFromAuthorPage();

        /**
         * Called from onPauseOrResume with the negated click flag, so a click passes false and any
         * other pause or resume passes true.
         */
        boolean requestAudioFocus(boolean request);

        boolean canPlay(int position);

        void followSuccess();

        void checkAndAutoPlayNext(int position);

        boolean isTabTransparent();
    }

    /**
     * Assigned only in initFindViews and cast there to SmallVideoContainer, so other code may cast
     * it back.
     */
    private ISmallVideo.IView mSmallVideoView;
    private SmallVideoShareDialog mShareDialog;
    /**
     * The latest URL request, tied to the activity lifecycle. It is reset to null whenever a new
     * entity is bound.
     */
    private Call<SmallVideoResponseEntity<SmallVideoDetailEntity>> mUrlCall;
    private ListCallBack mCallBack;

    private SmallVideoEntity smallVideoEntity;

    /**
     * Receives comment-list requests. Until it is set, comment clicks are ignored.
     */
    private IActionListener mParentActionListener;

    public UICardSmallVideoItem(Context context, ViewGroup parent, int layoutId, int position, ListCallBack callBack) {
        super(context, parent, layoutId, position);
        this.mCallBack = callBack;
        init();
    }

    public ISmallVideo.IView getVideoView() {
        return mSmallVideoView;
    }

    /**
     * Dereferences mSmallVideoView, which nothing but initFindViews assigns, so the view lookup
     * must already have happened when the constructor calls this.
     */
    public void init() {
        mSmallVideoView.setPresenter(this);
    }

    @Override
    public void initFindViews() {
        mSmallVideoView = (SmallVideoContainer) findViewById(R.id.video_view_item);
        LogUtils.i(TAG, "UICardSmallVideoItem mSmallVideoView initFindViews");
    }

    @Override
    public void onUIRefresh(String key, int position, Object object) {
        LogUtils.i(TAG, "UICardSmallVideoItem smallVideoItem onUIRefresh:" + key + ",position: " + position);
        if ("ACTION_SET_VALUE".equals(key)) {
            if (object instanceof SmallVideoEntity) {
                smallVideoEntity = (SmallVideoEntity) object;
                // Drops the reference to any request made for the previous entity, so the guard in
                // prepareUrl only considers calls made for this entity.
                mUrlCall = null;
                // Stores the row position on the entity so later handlers and statistics can tell
                // which row it came from.
                smallVideoEntity.setItemPosition(position);
                mSmallVideoView.preview(smallVideoEntity);
                mSmallVideoView.scrollAnim(1.0f);

                // Only the first row of the main feed, not a second page, closes timing step 2 and
                // opens step 3.
                if (!mCallBack.isFromSecondPage() && position == 0) {
                    SmallVideoStatics.endStep(2);
                    SmallVideoStatics.startStep(3);
                }
                // Runs before play so that a URL already on the entity reaches the view before
                // playback is attempted.
                prepareUrl();
                if (mCallBack.canPlay(position)) {//在可见范围才进行播放
                    // With false, play skips the URL check and only asks the view to resume.
                    play(false);
                }
                if (null != mCallBack) {
                    mCallBack.onViewShow(position, (SmallVideoContainer)mSmallVideoView);
                }
                LogUtils.i(TAG, "UICardSmallVideoItem mSmallVideoView show:" + mSmallVideoView);
            }
        }
    }

    @Override
    public void onLike(SmallVideoEntity smallVideoEntity) {
        // The response is ignored on success. On a network-type failure the list gets onNoNetWork
        // with the position captured when the request was sent.
        huoShanAction(smallVideoEntity.getGroupIDStr(), "digg");
    }

    @Override
    public void onUnlike(SmallVideoEntity smallVideoEntity) {
        huoShanAction(smallVideoEntity.getGroupIDStr(), "undigg");
    }

    @Override
    public void onClickCommentButton() {
        if (mParentActionListener == null) {
            return;
        }

        mParentActionListener.runAction("show_comment_list_dialog", 0, smallVideoEntity);
    }

    public void onCommentDialogDismiss() {
        if (mSmallVideoView == null) {
            return;
        }
        mSmallVideoView.onCommentDialogDismiss();
    }

    @Override
    public void onDisLike(SmallVideoEntity smallVideoEntity, final boolean isUp) {
        if (mCallBack != null) {
            // getAdapterPosition is negative when the row is no longer attached to an adapter
            // position. In that case only the list removal is skipped; the bury request, toast and
            // report still run.
            int pos = getAdapterPosition();
            if (pos >= 0) {
                mCallBack.onItemRemove(pos);
            }
        }

        huoShanAction(smallVideoEntity.getGroupIDStr(), "bury");

        Toast.makeText(mContext,
                mContext.getResources().getString(R.string.small_video_no_interested_success),
                Toast.LENGTH_SHORT).show();

        SmallVideoStatics.reportNoInterest(smallVideoEntity, isUp);
    }

    @Override
    public void onShare(SmallVideoShareDialog.ShareInfo shareInfo, SmallVideoShareDialog.ShareDialogCallBack callBack) {
        // A single dialog is created lazily per item and reused. Share info, callback, author-page
        // flag and activity are refreshed on every call, so the first shareInfo passed to the
        // constructor is overwritten anyway.
        if (mShareDialog == null) {
            mShareDialog = new SmallVideoShareDialog(mContext, shareInfo);
        }
        mShareDialog.setShareInfo(shareInfo);
        mShareDialog.setCallBack(callBack);
        mShareDialog.setIsFromAuthorPage(isFromAuthorPage());
        // The item's context must be an Activity, or this cast throws ClassCastException.
        mShareDialog.setActivity((Activity) mContext);
        mShareDialog.show();
    }

    @Override
    public void onEnterAuthorPage() {
        mCallBack.enterAuthorPage();
    }

    public void pause(boolean isPause) {
        mSmallVideoView.pause(isPause);
    }

    @Override
    public void onNoNetwork(SmallVideoEntity smallVideoEntity) {
        // Forwards the mobile-network notice with isCanPlay set to false.
        mCallBack.onUseMobileNetWork(smallVideoEntity, false);
    }

    @Override
    public boolean isFromSecondPage() {
        return mCallBack != null && mCallBack.isFromSecondPage();
    }

    @Override
    public void onPauseOrResume(boolean isClick) {
        if (mCallBack != null) {
            mCallBack.requestAudioFocus(!isClick);
        }
    }

    @Override
    public boolean isFromAuthorPage() {
        return mCallBack != null && mCallBack.isFromAuthorPage();
    }

    @Override
    public boolean isTabTransparent() {
        // Unlike the two flags above, this one defaults to true when there is no callback.
        return mCallBack == null || mCallBack.isTabTransparent();
    }

    public void showFollowGuide(boolean show) {
        if (mSmallVideoView != null) {
            mSmallVideoView.showFollowGuide(show);
        }
    }

    @Override
    public void checkAndAutoPlayNext(int position) {
        if (null != mCallBack) {
            mCallBack.checkAndAutoPlayNext(position);
        }
    }

    @Override
    public void followSuccess() {
        if (null != mCallBack) {
            mCallBack.followSuccess();
        }
    }

    /**
     * Has three outcomes. With no entity it does nothing. With a non-empty URL already on the
     * entity it hands that description straight to the view. Otherwise it enqueues a getVideo
     * request keyed by phone version and video id, and records the request start with the current
     * network level.
     */
    public void prepareUrl() {
        if (smallVideoEntity == null) {
            return;
        }

        // 已经获取真实播放连接，无需再请求
        if (smallVideoEntity.getVideoDescription() != null
                && !TextUtils.isEmpty(smallVideoEntity.getVideoDescription().getUrl())) {
            LogUtils.i(TAG, "url has loaded .");
            mSmallVideoView.setVideoInfo(smallVideoEntity.getVideoDescription());
            return;
        }

        // 已有正在请求，无需再次请求
        if (mUrlCall != null && !mUrlCall.isExecuted()) {
            LogUtils.i(TAG, "mUrlCall has running .");
            return;
        }
        mUrlCall = SmallVideoApi.get().getVideo(
                DeviceUtils.getInstance().getPhoneVersion(), smallVideoEntity.getVideoId());
        // Binds the call to the activity lifecycle so the manager can cancel it with the activity.
        CallLifecycleManager.attachActivityLifecycle(mContext, mUrlCall);
        // The callback captures the entity bound right now. Its responses are compared by identity
        // with whatever the item holds when they arrive.
        mUrlCall.enqueue(new RequestCallBack(new WeakReference<>(this), smallVideoEntity));

        SmallVideoStatics.reportRequestUrlStart(smallVideoEntity.getVideoId(),
                NetworkUtils.getNetowrkLevel(mContext));
    }

    /**
     * With checkUrl true and no URL on the entity's description, it requests the URL and calls the
     * view's play. In every other case it only resumes. The view's layout is updated first in both
     * branches.
     */
    public void play(boolean checkUrl) {
        LogUtils.d(TAG, "play check url : " + checkUrl);
        mSmallVideoView.updateLayout();

        if (checkUrl && (smallVideoEntity.getVideoDescription() == null || smallVideoEntity.getVideoDescription().getUrl() == null)) {
            prepareUrl();
            mSmallVideoView.play();
        } else {
            mSmallVideoView.resume();
        }
    }

    /**
     * Prepares the player only once a description with a non-null URL exists. A missing entity or
     * description is a silent no-op.
     */
    public void prepareVideo() {
        if (smallVideoEntity == null)
            return;
        if (smallVideoEntity.getVideoDescription() == null)
            return;

        if (smallVideoEntity.getVideoDescription().getUrl() != null) {
            mSmallVideoView.prepare();
        }
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mSmallVideoView.setOnCompletionListener(listener);
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mSmallVideoView.setOnErrorListener(listener);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mSmallVideoView.setOnPreparedListener(listener);
    }

    public void setParentActionListener(IActionListener listener) {
        mParentActionListener = listener;
    }

    /**
     * Static, with the list callback held weakly, so a pending action request does not keep the
     * list reachable. The row position is fixed at construction.
     */
    private static class HuoshanActionCallback extends SmallVideoHttpCallback<SmallVideoResponseEntity<SmallVideoActionEntity>> {

        private WeakReference<ListCallBack> mCallbackRef;
        private int mPosition;

        public HuoshanActionCallback(ListCallBack callback, int pos) {
            mCallbackRef = new WeakReference<>(callback);
            mPosition = pos;
        }

        @Override
        protected void onSuccess(Call<SmallVideoResponseEntity<SmallVideoActionEntity>> call,
                Response<SmallVideoResponseEntity<SmallVideoActionEntity>> response) {
        }

        @Override
        protected void onFail(Call<SmallVideoResponseEntity<SmallVideoActionEntity>> call, HttpException e) {
            // Only network-type errors are reported, and only while the callback is still
            // reachable. Every other failure is dropped.
            if (e.getErrorType() == HttpException.ERROR_NETWORK && mCallbackRef.get() != null) {
                mCallbackRef.get().onNoNetWork(mPosition);
            }
        }
    }

    /**
     * Holds the item weakly; once the item is collected, or rebound to another entity, the result
     * is dropped.
     */
    private static class RequestCallBack
            extends SmallVideoHttpCallback<SmallVideoResponseEntity<SmallVideoDetailEntity>> {
        private WeakReference<UICardSmallVideoItem> mItem;
        private SmallVideoEntity mEntity;

        RequestCallBack(WeakReference<UICardSmallVideoItem> item, SmallVideoEntity entity) {
            mItem = item;
            mEntity = entity;
        }

        @Override
        protected void onSuccess(Call<SmallVideoResponseEntity<SmallVideoDetailEntity>> call,
                Response<SmallVideoResponseEntity<SmallVideoDetailEntity>> response) {
            LogUtils.i(TAG, "SmallVideoData getVideo Detail response :"
                    + (response.body().getData() != null ? response.body().getData().getPosterUrl() : null));
            // The identity check (!=, not equals) means a row rebound to any other entity object
            // discards this response, even if that entity describes the same video.
            if (mItem.get() == null || mItem.get().smallVideoEntity != mEntity)
                return;

            if (response.body().getData() != null && response.body().getData() != null) {
                SmallVideoDetailEntity detailEntity = response.body().getData();
                // The duration is copied onto the entity even when the response has no usable
                // video description.
                mItem.get().smallVideoEntity.setDuration(detailEntity.getVideoDuration());
                // Only the first entry of the video list is used, and it reaches the view only if
                // its main HTTP URL is non-empty.
                if (detailEntity.getVideoList() != null && !detailEntity.getVideoList().isEmpty()
                        && detailEntity.getVideoList().get(0) != null) {
                    SmallVideoDetailEntity.VideoDescription desc = detailEntity.getVideoList().get(0);
                    if (!TextUtils.isEmpty(desc.getMainHttpUrl())) {
                        mItem.get().mSmallVideoView.setVideoInfo(desc);
                    }
                }
            }

            if (mItem.get().smallVideoEntity != null) {
                // A successful request is recorded with error code -1.
                SmallVideoStatics.reportRequestUrlEnd(true, -1,
                        NetworkUtils.getNetowrkLevel(mItem.get().mContext),
                        mItem.get().smallVideoEntity.getVideoId());
            }
        }

        @Override
        protected void onFail(Call<SmallVideoResponseEntity<SmallVideoDetailEntity>> call, HttpException e) {
            LogUtils.e("SmallVideoData getVideo Detail response  fail", e.getErrorType());
            UICardSmallVideoItem item = mItem.get();
            if (item == null || item.smallVideoEntity != mEntity) {
                return;
            }
            SmallVideoStatics.reportRequestUrlEnd(false, e.getErrorType(),
                    NetworkUtils.getNetowrkLevel(item.mContext),
                    item.smallVideoEntity.getVideoId());

            if(e.getErrorType() == HttpException.ERROR_NETWORK) {
                // Uses the row position at failure time, whereas action requests use the position
                // captured when they were sent.
                item.mCallBack.onNoNetWork(item.getAdapterPosition());
            }
            // Clears the view's play flag after a failed URL request, and the following line
            // closes the statistics session with both flags false.
            item.mSmallVideoView.clearPlayFlag();
            SmallVideoStatics.end(false, false);
        }
    }

    /**
     * Forwards the stop only if a share dialog was ever created.
     */
    public void onActivityStop() {
        if (mShareDialog != null) {
            mShareDialog.onActivityStop();
        }
    }

    /**
     * Sends a like, unlike or bury action for the given group.
     */
    private void huoShanAction(String groupId, String action) {
        // String.valueOf on a null groupId yields the text "null", which is then sent as the group
        // id.
        Call<SmallVideoResponseEntity<SmallVideoActionEntity>> call = SmallVideoApi.get().action(String.valueOf(groupId), action);
        CallLifecycleManager.attachActivityLifecycle(mContext, call);
        // Captures the adapter position now, so a later network failure reports the row as it was
        // when the action was sent.
        call.enqueue(new HuoshanActionCallback(mCallBack, getAdapterPosition()));
    }

    public SmallVideoEntity getSmallVideoEntity() {
        return smallVideoEntity;
    }
}
