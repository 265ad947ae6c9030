/*
 * Renders the call-to-action button of an ad video: a progress bar behind two round text views
 * whose text and colors show whether the advertised app is new, downloading, paused, installing or
 * installed. On attach, if the entity has a package name and download type 1, it asks
 * AdApkDownloadManger for the status and repeats that query every second until detached. Otherwise
 * it just shows the initial label. A tap goes through the same status query, and the status code
 * decides whether to resume, pause or open the ad link. setEntity must run before a tap, and
 * before attaching if the download path is to be taken.
 */
package com.pritenor.video.feature.smallvideo.ui.view.widget;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.pritenor.video.R;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.launcher.download.AdApkDownloadManger;
import com.pritenor.video.common.launcher.download.AdApkDownloadTask;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.feature.smallvideo.data.SmallVideoEntity;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.AppUtils;

public class AdActionLayout extends FrameLayout {
    /**
     * Values of mActionState. STATE_UNKNOWN holds until the first state setter runs, and
     * isShowMiniCard treats it like STATE_INIT.
     */
    private static final int STATE_UNKNOWN = -1;
    private static final int STATE_INIT = 0;
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_INSTALLED = 3;
    /**
     * These tell updateDownloadStatus who asked: the attach hook, a tap or the one-second poll.
     * Only VIEW_STATE_CLICK changes what the status callback does; the other two only refresh the
     * look.
     */
    private static final int VIEW_STATE_INIT = 0;
    private static final int VIEW_STATE_CLICK = 1;
    private static final int VIEW_STATE_LOOP = 2;
    /**
     * Chosen through setAdViewAttachType. Only AD_VIEW_ATTACH_TYPE_CARD switches the init and
     * installed colors to the card palette.
     */
    public static final int AD_VIEW_ATTACH_TYPE_FRAGMENT = 0;
    public static final int AD_VIEW_ATTACH_TYPE_CARD = 1;
    private static final String TAG = "AdActionLayout";
    /**
     * Set when the grey-to-highlight background animation finishes. While it is true the init
     * color is not reapplied, and the downloading or paused states clear it.
     */
    private boolean mIsHighLight = false;
    private int mActionState = STATE_UNKNOWN;
    private int mAdViewAttachType = AD_VIEW_ATTACH_TYPE_FRAGMENT;
    private String mPackageName;
    private View mContentView;
    private ProgressBar mProgressBar;
    private UIRoundTextView mRoundBgTv;
    private UIRoundTextView mRoundFrontTv;
    private Context mContext;
    /**
     * Download percentage read from AdApkDownloadManger on every status callback. Only values 1 to
     * 100 are ever shown.
     */
    private int mProgress = 0;
    private SmallVideoEntity mEntity;
    /**
     * Set by reset so the next state setter redraws even if mActionState already matches; that
     * setter then clears it.
     */
    private boolean mIsForceUpdateState = false;
    /**
     * Created on the constructing thread. It carries the one-second status poll, and all its
     * callbacks are dropped on detach and on each tap.
     */
    private Handler mHandler = new Handler();

    public AdActionLayout(Context context) {
        super(context);
        initView(context);
    }

    public AdActionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setAdViewAttachType(int type) {
        mAdViewAttachType = type;
    }

    /**
     * clear highlight and force the next state update.
     */
    public void reset() {
        mIsHighLight = false;
        mIsForceUpdateState = true;
        LogUtils.i(TAG, "reset mIsHighLight:" + mIsHighLight);
    }

    /**
     * whether to show mini card.
     *
     * @return whether to show mini card.
     */
    public boolean isShowMiniCard() {
        // An installed package hides the mini card whatever the state. Otherwise the card shows
        // only before any download state has been reached.
        boolean installed = AppUtils.isPackageInstalled(mContext, mPackageName);
        if (installed) {
            return false;
        }
        return mActionState == STATE_UNKNOWN || mActionState == STATE_INIT;
    }

    private void initView(Context context) {
        mContext = context;
        mContentView = LayoutInflater.from(context).inflate(
                R.layout.small_video_view_ad_action, this);
        mProgressBar = (ProgressBar) mContentView.findViewById(R.id.ad_action_progress);
        mRoundBgTv = (UIRoundTextView) mContentView.findViewById(R.id.ad_action_bg);
        mRoundFrontTv = (UIRoundTextView) mContentView.findViewById(R.id.ad_action_front);
        setOnClickListener(mDownClickListener);
    }

    private void initActionBtn() {
        // Only download-type ads with a package name poll the download manager. Any other entity
        // gets the static init label once. A missing package name short-circuits before mEntity is
        // read.
        if (!TextUtils.isEmpty(mPackageName) && mEntity.getDownloadType() == 1) {
            updateDownloadStatus(VIEW_STATE_INIT);
        } else {
            setInitState();
        }
    }

    /**
     * set ad viewEntity.
     *
     * @param entity ad entity.
     */
    public void setEntity(SmallVideoEntity entity) {
        mEntity = entity;
        // The package name comes from the package_name parameter of the target link. When it is
        // missing or empty, the ad is handled as a plain link both on attach and on tap.
        mPackageName = new LinkEntity(mEntity.getTarget()).getParams("package_name");
    }

    /**
     * Queries the download status for mPackageName and, in the callback, maps the code to a UI
     * change or, for a tap, to an action. Each call also schedules updateStatusAction one second
     * later, which calls this method again, so one call keeps polling every second until the
     * handler's callbacks are removed. For example, an attach at t=0 queries with VIEW_STATE_INIT,
     * then the queries at t=1 s, t=2 s and so on use VIEW_STATE_LOOP.
     */
    private void updateDownloadStatus(final int viewState) {
        AdApkDownloadManger.getDownloadStatus(mPackageName,
                new AdApkDownloadTask.DownloadStatusCallBack() {
                    @Override
                    public void downloadStatusResult(final int code) {
                        // Progress is fetched for every code, so it is current when any later UI
                        // runnable reads it.
                        mProgress = AdApkDownloadManger.getDownloadProgress(mPackageName);
                        LogUtils.i(TAG, "package name:" + mPackageName + "code:" + code +
                                " progress:" + mProgress);
                        switch (code) {
                            case 1:
                                // Code 1 only removes the download. It runs directly in the
                                // callback and leaves the UI unchanged.
                                removeDownload();
                                break;

                            case 4:
                                // Code 4: a tap resumes the download, while attach and poll show
                                // the paused label.
                                AsyncTaskUtils.runOnUIHandler(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (viewState == VIEW_STATE_CLICK) {
                                            LogUtils.i(TAG, "resume download");
                                            AdApkDownloadManger.resumeDownload(mPackageName);
                                        } else {
                                            LogUtils.i(TAG, "set paused state");
                                            setPausedState();
                                        }
                                    }
                                });
                                break;

                            case 3:
                                //install tips.
                                AsyncTaskUtils.runOnUIHandler(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Code 3 updates the bar and label directly without
                                        // changing mActionState, so later setters still compare
                                        // against the previous state.
                                        mProgressBar.setProgress(mProgress);
                                        mRoundFrontTv.setText(R.string.small_video_app_installing);
                                    }
                                });
                                break;

                            case 2:
                                AsyncTaskUtils.runOnUIHandler(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A tap pauses only below 95 percent. At 95 or more, and
                                        // on every non-tap query, the downloading percentage is
                                        // refreshed instead. For example, a tap at 96 leaves the
                                        // download running and shows 96%.
                                        if (viewState == VIEW_STATE_CLICK &&
                                                mProgress < 95) {
                                            AdApkDownloadManger.pauseDownload(mPackageName);
                                        } else {
                                            updateDownloadingState();
                                        }
                                    }
                                });
                                break;

                            case 6:
                                // Codes 6 and -1 open the ad target on a tap. Otherwise code 6
                                // always shows the installed state, while -1 checks whether the
                                // package is really installed.
                                AsyncTaskUtils.runOnUIHandler(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (viewState == VIEW_STATE_CLICK) {
                                            LogUtils.i(TAG, "openLink:" + mEntity.getTarget());
                                            VUtils.getInstance().openLink(mContext,
                                                    mEntity.getTarget(),
                                                    mEntity.getTargetAddition(), null, "", 1);
                                        } else {
                                            setInstalledState();
                                        }
                                    }
                                });
                                break;

                            case -1: //没有在下载状态
                                AsyncTaskUtils.runOnUIHandler(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (viewState == VIEW_STATE_CLICK) {
                                            LogUtils.i(TAG, "openLink:" + mEntity.getTarget());
                                            VUtils.getInstance().openLink(mContext,
                                                    mEntity.getTarget(),
                                                    mEntity.getTargetAddition(), null, "", 1);
                                        } else {
                                            // With no active download, the installed check decides
                                            // between the open label and the initial label.
                                            if (AppUtils.isPackageInstalled(mContext, mPackageName)) {
                                                setInstalledState();
                                            } else {
                                                setInitState();
                                            }
                                        }
                                    }
                                });
                                break;

                            default:
                                break;
                        }
                    }
                });
        // This runs after every query, tap queries included, so a tap restarts the poll that the
        // click listener just cancelled.
        mHandler.postDelayed(updateStatusAction, 1000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.i(TAG, "AdActionLayout event onAttachedToWindow");
        // Each attach restarts the status query and its one-second poll.
        initActionBtn();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.i(TAG, "AdActionLayout event onDetachedFromWindow");
        // Removing every callback stops the poll, so a detached view no longer schedules status
        // queries.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void removeDownload() {
        AdApkDownloadManger.removeDownload(mPackageName);
    }

    /**
     * reset text color.
     */
    public void updateTextColor() {
        // Reapplies colors for the current state. Init keeps an active highlight, downloading and
        // paused drop it, and the unknown state changes nothing.
        switch (mActionState) {
            case STATE_INIT:
                if (!mIsHighLight) {
                    setTextInitColor();
                }
                break;
            case STATE_DOWNLOADING:
            case STATE_PAUSED:
                mIsHighLight = false;
                setTextInitColor();
                break;
            case STATE_INSTALLED:
                setTextInstalledColor();
                break;
            default:
                break;
        }
    }

    private void setInstalledState() {
        // Skips the redraw if the state is already installed, unless forced. The progress bar is
        // zeroed and hidden.
        if (mActionState != STATE_INSTALLED || mIsForceUpdateState) {
            LogUtils.i(TAG, "set installed state");
            mIsForceUpdateState = false;
            mActionState = STATE_INSTALLED;
            mRoundFrontTv.setText(R.string.small_video_app_open);
            mProgressBar.setProgress(0);
            mProgressBar.setVisibility(View.GONE);
            mIsHighLight = false;
            setTextInstalledColor();
        }
    }

    private void setPausedState() {
        if (mActionState != STATE_PAUSED || mIsForceUpdateState) {
            // updateDownloadingState runs first to apply colors and progress; the state and label
            // are then overwritten. In the reverse order, STATE_DOWNLOADING and the percentage
            // text could remain.
            updateDownloadingState();
            mIsForceUpdateState = false;
            mActionState = STATE_PAUSED;
            mRoundFrontTv.setText(R.string.small_video_app_continue_download);
        }
    }

    private void setTextInstalledColor() {
        LogUtils.i(TAG, "setTextInstalledColor");
        mRoundFrontTv.setTextColor(mContext.getResources().getColor(R.color.c_5));
        // The card layout gets its own background; the text is c_5 in both layouts.
        if (mAdViewAttachType == AD_VIEW_ATTACH_TYPE_CARD) {
            mRoundBgTv.setBackGroundColor(
                    mContext.getResources().getColor(R.color.ad_view_btn_card_installing_bg));
        } else {
            mRoundBgTv.setBackGroundColor(mContext.getResources().getColor(R.color.white));
        }
    }

    /**
     * high light text.
     */
    public void highLightTextInitColor() {
        if (!mIsHighLight && mActionState == STATE_INIT) {
            LogUtils.i(TAG, "highLightTextInitColor");
            // ObjectAnimator drives the backGroundColor property through the view's setter, and
            // ArgbEvaluator makes the interpolation run per color channel instead of over the raw
            // int. The animation only starts in STATE_INIT while not highlighted. mIsHighLight
            // becomes true only when the 700 ms animation ends; a cancel leaves it false.
            ValueAnimator animator = ObjectAnimator.ofInt(mRoundBgTv, "backGroundColor",
                    mContext.getResources().getColor(R.color.ad_view_btn_color_grey),
                    mContext.getResources().getColor(R.color.c_5));
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(final Animator animation) {

                }

                @Override
                public void onAnimationEnd(final Animator animation) {
                    mIsHighLight = true;
                    LogUtils.i(TAG, "highLightTextInitColor animation end");
                }

                @Override
                public void onAnimationCancel(final Animator animation) {

                }

                @Override
                public void onAnimationRepeat(final Animator animation) {

                }
            });
            animator.setDuration(700);
            animator.setEvaluator(new ArgbEvaluator());
            animator.start();
        }
    }

    private void setInitState() {
        // Redraws only on a state change or a forced update. The label prefers the entity's button
        // name and falls back to the default ad string, and an active highlight background is
        // kept.
        if (mActionState != STATE_INIT || mIsForceUpdateState) {
            LogUtils.i(TAG, "set init state");
            mActionState = STATE_INIT;
            mIsForceUpdateState = false;
            if (mEntity != null && !TextUtils.isEmpty(mEntity.getButtonName())) {
                mRoundFrontTv.setText(mEntity.getButtonName());
            } else {
                mRoundFrontTv.setText(R.string.small_video_view_ad);
            }
            if (!mIsHighLight) {
                setTextInitColor();
            }
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(0);
        }
    }

    private void setTextInitColor() {
        LogUtils.i(TAG, "set init color");
        if (mAdViewAttachType == AD_VIEW_ATTACH_TYPE_CARD) {
            mRoundFrontTv.setTextColor(mContext.getResources().getColor(R.color.black));
            mRoundBgTv.setBackGroundColor(
                    mContext.getResources().getColor(R.color.ad_view_btn_card_installing_bg));
        } else {
            mRoundFrontTv.setTextColor(mContext.getResources().getColor(R.color.white));
            mRoundBgTv.setBackGroundColor(
                    mContext.getResources().getColor(R.color.ad_view_btn_color_grey));
        }
    }

    private void updateDownloadingState() {
        // Also reruns when highlighted, so the init colors replace the highlight once a download
        // starts.
        if (mActionState != STATE_DOWNLOADING || mIsHighLight || mIsForceUpdateState) {
            LogUtils.i(TAG, "set downloading state");
            setTextInitColor();
            mActionState = STATE_DOWNLOADING;
            mIsHighLight = false;
            mIsForceUpdateState = false;
        }
        // Progress outside 1 to 100, such as 0 before any bytes arrive, leaves the bar and label
        // as they were.
        if (mProgress > 0 && mProgress <= 100) {
            mProgressBar.setProgress(mProgress);
            mRoundFrontTv.setText(mProgress + "%");
        }
    }

    private View.OnClickListener mDownClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Cancels the pending poll first, because the status query below schedules a new one.
            // Without this, each tap would add another one-second loop.
            mHandler.removeCallbacksAndMessages(null);
            // Same test as initActionBtn. A non-download ad opens its target link directly, which
            // needs mEntity to be set.
            if (!TextUtils.isEmpty(mPackageName) && mEntity.getDownloadType() == 1) {
                updateDownloadStatus(VIEW_STATE_CLICK);
            } else {
                VUtils.getInstance().openLink(mContext,
                        mEntity.getTarget(), mEntity.getTargetAddition(), null, "", 1);
            }
        }
    };

    /**
     * Loops indirectly, since updateDownloadStatus schedules this runnable again.
     */
    private final Runnable updateStatusAction = new Runnable() {
        public void run() {
            updateDownloadStatus(VIEW_STATE_LOOP);
        }
    };

}
