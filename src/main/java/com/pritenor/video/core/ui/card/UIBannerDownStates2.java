/*
 * Binds a FeedRowEntity banner card that shows an image, an optional subtitle and a
 * download-status overlay for an app package named in the card's target link. An ACTION_SET_VALUE
 * refresh advances the row, fills the image and title, takes package_name from the target and
 * checks install and download state through apkstates. Package status updates arrive through the
 * same onUIRefresh under another key and go to setDownstates, which sets the status text and the
 * two progress bars. While a download is running or paused, mHandler polls AdApkDownloadManger
 * once a second until progress reaches 100; detaching, or an unknown state for an app that is not
 * installed, stops the polling. Tapping the image opens the link or shows the overlay for three
 * seconds, and the corner button either deletes the row or opens a dislike window whose result
 * also deletes it.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.launcher.ApkInstallHelper;
import com.pritenor.video.common.launcher.download.AdApkDownloadManger;
import com.pritenor.video.common.launcher.download.AdApkDownloadTask;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.statistics.AdStatisticsUtil;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.impl.IUIShowOrHideListener;
import com.pritenor.video.framework.statistics.StatisticsUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.FormatUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.framework.utils.xoutUtils;
import com.xiaomi.ad.feedback.IAdFeedbackListener;

/**
 * Keeps state between binds: row and packageName from the last ACTION_SET_VALUE, isShow for the
 * overlay timer, and mHandler, which exists only once a running or paused state has started
 * polling.
 */
public class UIBannerDownStates2 extends UIRecyclerBase implements IUIShowOrHideListener {
    protected RelativeLayout rl_btn_container;
    protected UITinyImage vImg;
    protected TextView vTitle;

    /**
     * Forwards a click to vImg through callOnClick, so any view given this listener acts like a
     * tap on the banner image.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            vImg.callOnClick();
        }
    };

    private ProgressBar progress;
    private ProgressBar download_processbar1;
    /**
     * Created on the main looper by setDownstates when a running or paused state arrives, and set
     * back to null by destroy_Hander; the polling runnable treats null as stopped.
     */
    private android.os.Handler mHandler;
    /**
     * Bound to the looper of the thread that constructs the card; only changeProcess uses it, for
     * the delayed hide of the overlay.
     */
    private android.os.Handler timeHander = new android.os.Handler(Looper.myLooper());
    private TextView txtstatus;
    private String packageName;
    private ImageView vBottomRight;
    private FeedRowEntity row;
    private boolean isAnimation;
    private View viewgroup_download;

    /**
     * Polls progress for the current packageName, copies values from 0 to 100 into both bars and
     * reposts itself every 1000 ms until progress equals 100. Example: 42 sets both bars to 42 and
     * schedules another check; -1 leaves the bars alone but still reposts.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Null means destroy_Hander has run, so returning here ends the chain without posting
            // again.
            if (mHandler == null) {
                return;
            }
            int process = AdApkDownloadManger.getDownloadProgress(packageName);
            if (process >= 0 && process <= 100) {
                progress.setProgress(process);
                download_processbar1.setProgress(process);
            }
            Log.d("process", "process====: " + process);
            // Clearing all callbacks at 100 ends the loop and leaves both bars full.
            if (process == 100) {
                mHandler.removeCallbacksAndMessages(null);
            } else {
                mHandler.postDelayed(runnable, 1000);
            }
        }
    };

    /**
     * Uses the default download-states layout; the four-argument form takes another layout, which
     * must contain every view id looked up in initFindViews.
     */
    public UIBannerDownStates2(Context context, ViewGroup parent, int style) {
        super(context, parent, R.layout.ui_card_banner_downloadstates2, style);
    }

    public UIBannerDownStates2(Context context, ViewGroup parent, int layoutId, int style) {
        super(context, parent, layoutId, style);
    }

    /**
     * Both the status overlay and the second progress bar start hidden; setDownstates and
     * changeProcess decide later when each one shows.
     */
    @Override
    public void initFindViews() {
        rl_btn_container = (RelativeLayout) findViewById(R.id.rl_btn_container);
        vImg = (UITinyImage) findViewById(R.id.banner_img);
        vTitle = (TextView) findViewById(R.id.v_title);
        vBottomRight = (ImageView) findViewById(R.id.v_banner_bottomright);
        viewgroup_download = findViewById(R.id.layout_downstates);
        txtstatus = (TextView) findViewById(R.id.download_states_txt);
        viewgroup_download.setVisibility(View.GONE);
        progress = (ProgressBar) findViewById(R.id.download_processbar);
        download_processbar1 = (ProgressBar) findViewById(R.id.download_processbar1);
        download_processbar1.setVisibility(View.GONE);
    }

    @Override
    public void onUIRefresh(final String key, final int postion, final Object value) {
        if ("ACTION_SET_VALUE".equals(key) && value instanceof FeedRowEntity) {
            row = (FeedRowEntity) value;
            if (EntityUtils.isNotEmpty(row.getList())) {
                try {
                    // nextIndex runs before getShowEntity, so each bind reads the entity selected
                    // after advancing the row, not the one selected before.
                    row.nextIndex();
                    TinyCardEntity tiny = row.getShowEntity();
                    initImage(key, row);
                    initTitle(tiny);
                    LinkEntity linkEntity = new LinkEntity(tiny.getTarget());
                    // Stored in the field that the polling runnable, the click handlers and
                    // setDownstates all compare against.
                    packageName = linkEntity.getParams("package_name");
                    apkstates(packageName);
                    initCloseButton(row, linkEntity, packageName, getExtraData(tiny));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (key.equals("com.pritenor.video.packagestatus")) {
            try {
                // A value that is not a String array, or an array shorter than two, throws here
                // and is caught and printed below.
                String[] name_status = (String[]) value;
                setDownstates(name_status[0], name_status[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sizes and binds the image, then sets two click handlers that both capture the entity shown
     * at bind time.
     */
    private void initImage(String key, FeedRowEntity value) {
        final TinyCardEntity tmp = value.getShowEntity();
        int layoutType = value.getLayoutType();
        int padding = mContext.getResources().getDimensionPixelOffset(R.dimen.d_ui_parent_padding_width_13);
        rl_btn_container.setPadding(padding, 0, padding, 0);
        int imageHeight = getImageHeight(layoutType);
        RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imageHeight);
        vImg.setLayoutParams(imgLp);
        vImg.onUIRefresh(key, 0, tmp);
        // The status text opens the target link in every download state.
        txtstatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CUtils.getInstance().openLink(mContext, tmp.getTarget(), tmp.getTargetAddition(), null, null, 0);
            }
        });
        vImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No download task yet and the app is not installed: the link is opened and the
                // overlay is shown for three seconds.
                if (!TextUtils.isEmpty(packageName) && !AppUtils.isPackageInstalled(mContext, packageName) && AdApkDownloadManger.getDownloadTask(packageName) == null) {
                    CUtils.getInstance().openLink(mContext, tmp.getTarget(), tmp.getTargetAddition(), null, null, 0);
                    changeProcess();
                } else if (AppUtils.isPackageInstalled(mContext, packageName)) {
                    CUtils.getInstance().openLink(mContext, tmp.getTarget(), tmp.getTargetAddition(), null, null, 0);
                } else {
                    if (!isShow) {
                        changeProcess();
                    }
                    if (TxtUtils.isEmpty(tmp.getTarget())) {
                        return;
                    }
                    LinkEntity linkEntity = CEntitys.getLinkEntity(tmp.getTarget());
                    StatisticsUtils.getInstance().addStatistics(StatisticsUtils.STATISTICS_ACTION.ACTION_CLICK, linkEntity, tmp.getTargetAddition());
                }
            }
        });
    }

    /**
     * True while changeProcess has the overlay visible; the delayed hide sets it back to false.
     */
    private boolean isShow;

    /**
     * Shows the overlay and restarts a 3000 ms hide timer. Removing pending callbacks first makes
     * repeated taps extend the visible time instead of stacking hides. Example: taps at 0 s and 2
     * s hide the overlay at 5 s.
     */
    private void changeProcess() {
        if (!isShow) {
            isShow = true;
            viewgroup_download.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
        timeHander.removeCallbacksAndMessages(null);
        timeHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                isShow = false;
                viewgroup_download.setVisibility(!isShow ? View.GONE : View.VISIBLE);
            }
        }, 3 * 1000);
    }


    /**
     * Does its work in a task posted through AsyncTaskUtils.runOnUIHandler rather than inline; the
     * state strings compared here are the ones apkstates and the status key deliver.
     */
    private void setDownstates(final String packagename, final String states) {
        AsyncTaskUtils.runOnUIHandler(new Runnable() {

            @Override
            public void run() {
                // Without a bound row or package name, the bar and the overlay are hidden, which
                // also covers the unknow state that apkstates sends for an empty package name.
                if (row == null || TextUtils.isEmpty(packageName)) {
                    download_processbar1.setVisibility(View.GONE);
                    viewgroup_download.setVisibility(View.GONE);
                    return;
                }
                // Status for any other package is ignored.
                if (packageName.equals(packagename)) {
                    // Running and paused both restart the polling runnable after 10 ms, clearing
                    // earlier callbacks first so only one polling chain is active; they differ
                    // only in the text and its color.
                    if (states.equals("APP_DOWNLOAD_RUNING")) {
                        Log.d("====", "setDownstates:== APP_DOWNLOAD_RUNING");
                        txtstatus.setText(R.string.pausedownload);
                        txtstatus.setTextColor(mContext.getResources().getColor(R.color.color_b3b3b3));
                        if (mHandler == null) {
                            mHandler = new android.os.Handler(Looper.getMainLooper());
                        }
                        download_processbar1.setVisibility(View.VISIBLE);
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.postDelayed(runnable, 10);
                    } else if (states.equals("APP_DOWNLOAD_PAUSE")) {
                        Log.d("====", "setDownstates:== APP_DOWNLOAD_PAUSE");
                        txtstatus.setText(R.string.resumedownload);
                        txtstatus.setTextColor(mContext.getResources().getColor(R.color.c_448aff));
                        if (mHandler == null) {
                            mHandler = new android.os.Handler(Looper.getMainLooper());
                        }
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.postDelayed(runnable, 10);
                        download_processbar1.setVisibility(View.VISIBLE);
                    } else if (states.equals("APP_INSTALL_START")) {
                        Log.d("====", "setDownstates:== APP_INSTALL_START");
                        // If either of the two install checks is true the installing text shows;
                        // otherwise the install-now text shows.
                        if (MiuiUtils.isForceMMApkInstallEnabled(mContext) || ApkInstallHelper.isSilence) {
                            Log.d("", "run: ========" + isAnimation);
                            txtstatus.setText(R.string.installing_nopoint);
                        } else {
                            txtstatus.setText(R.string.install_now);
                        }
                        txtstatus.setTextColor(mContext.getResources().getColor(R.color.color_b3b3b3));
                        // Both bars are set to 100 here whatever the last polled value was.
                        progress.setProgress(100);
                        download_processbar1.setProgress(100);
                        download_processbar1.setVisibility(View.VISIBLE);

                    } else if (states.equals("APP_INSTALL_SUCCESS")) {
                        Log.d("====", "setDownstates:== APP_INSTALL_SUCCESS");
                        txtstatus.setText(R.string.opennow);
                        txtstatus.setTextColor(mContext.getResources().getColor(R.color.color_b3b3b3));
                        progress.setProgress(100);
                        download_processbar1.setProgress(100);
                        // After install success the second bar is hidden while the first stays at
                        // 100.
                        download_processbar1.setVisibility(View.GONE);
                    } else {
                        // Any other state string stops polling only when the app is not installed;
                        // the second bar is hidden either way.
                        if (!AppUtils.isPackageInstalled(mContext, packagename)) {
                            Log.d("====", "setDownstates:== UNKNOW");
                            destroy_Hander();
                        }
                        download_processbar1.setVisibility(View.GONE);

                    }
                }
            }
        });
    }

    /**
     * Removes the pending poll and drops the handler, so the next running or paused state builds a
     * new one; a second call does nothing because of the null check.
     */
    private void destroy_Hander() {
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
            mHandler = null;
        }
    }

    /**
     * Layout type 90 takes the big banner height; 89 and every other value take the regular banner
     * height.
     */
    private int getImageHeight(int layoutType) {
        int h;
        switch (layoutType) {
            case 90:
                h = mContext.getResources().getDimensionPixelOffset(R.dimen.h_ui_banner_big);
                break;
            case 89:
                h = mContext.getResources().getDimensionPixelOffset(R.dimen.h_ui_banner);
                break;
            default:
                h = mContext.getResources().getDimensionPixelOffset(R.dimen.h_ui_banner);

        }
        return h;
    }

    /**
     * An empty subtitle hides both the title and its container, so no empty row takes space.
     */
    private void initTitle(TinyCardEntity tinyCardEntity) {
        if (TxtUtils.isEmpty(tinyCardEntity.getSubTitle())) {
            rl_btn_container.setVisibility(View.GONE);
            vTitle.setVisibility(View.GONE);
        } else {
            rl_btn_container.setVisibility(View.VISIBLE);
            vTitle.setVisibility(View.VISIBLE);
            vTitle.setText(tinyCardEntity.getSubTitle());
        }
    }

    /**
     * Seeds both bars with the current progress, then picks a state: an empty package name gives
     * unknow, an installed app gives install success, and otherwise the asynchronous status lookup
     * maps its code to a state string.
     */
    private void apkstates(final String packagename) {
        int process = AdApkDownloadManger.getDownloadProgress(packageName);
        if (process >= 0 && process <= 100) {
            progress.setProgress(process);
            download_processbar1.setProgress(process);
        }
        if (TextUtils.isEmpty(packagename)) {
            setDownstates(packagename, "unknow");
        } else if (AppUtils.isPackageInstalled(mContext, packagename)) {
            setDownstates(packagename, "APP_INSTALL_SUCCESS");
        } else {
            AdApkDownloadManger.getDownloadStatus(packagename, new AdApkDownloadTask.DownloadStatusCallBack() {
                @Override
                public void downloadStatusResult(int code) {
                    // Codes 3 and 5 both lead to install start; any unlisted code gives unknow,
                    // which stops polling if the app is not installed.
                    switch (code) {
                        case 2: // 下载中
                            setDownstates(packagename, "APP_DOWNLOAD_RUNING");
                            break;
                        case 4: // 下载暂停
                            setDownstates(packagename, "APP_DOWNLOAD_PAUSE");
                            break;
                        case 3: // 下载完毕
                        case 5:
                            setDownstates(packagename, "APP_INSTALL_START");
                            break;
                        default:
                            setDownstates(packagename, "unknow");
                            break;
                    }
                }
            });
        }
    }

    /**
     * Registers the card with DataUtils while attached; onUIDetached removes it again.
     */
    @Override
    public void onUIAttached() {
        Log.d("", "onUIAttached: ");
        DataUtils.getInstance().addUI(this);
    }

    /**
     * Unregisters and stops polling, so a detached card stops updating its bars; a later running
     * or paused state creates a new handler.
     */
    @Override
    public void onUIDetached() {
        Log.d("", "onUIDetached: ");
        DataUtils.getInstance().removeUI(this);
        destroy_Hander();

    }

    /**
     * Only the latest hide animation is kept; starting another one cancels the previous one first.
     */
    private AlphaAnimation mHideAnimation = null;

    /**
     * Fades the view from opaque to transparent over duration milliseconds and sets it GONE when
     * the fade ends; a null view or a negative duration does nothing.
     */
    private void setHideAnimation(final View view, int duration) {
        if (null == view || duration < 0) {
            return;
        }
        if (null != mHideAnimation) {
            mHideAnimation.cancel();
        }
        mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
        mHideAnimation.setDuration(duration);
        // fillAfter keeps the view transparent after the fade instead of letting it snap back to
        // full alpha before it is hidden.
        mHideAnimation.setFillAfter(true);
        mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // 开始执行的时候
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // 重复执行的时候
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 执行完成的时候
                view.setVisibility(View.GONE);
            }
        });
        view.startAnimation(mHideAnimation);
    }

    private AlphaAnimation mShowAnimation = null;

    /**
     * Fades from transparent to opaque but does not change visibility, so a GONE view stays
     * hidden.
     */
    private void setShowAnimation(final View view, int duration) {
        if (null == view || duration < 0) {
            return;
        }
        if (null != mShowAnimation) {
            mShowAnimation.cancel();
        }
        mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
        mShowAnimation.setDuration(duration);
        mShowAnimation.setFillAfter(true);
        view.startAnimation(mShowAnimation);
    }

    /**
     * Stored by initCloseButton for the dislike listener, which runs later and needs the row and
     * link from the last bind.
     */
    private FeedRowEntity feedrow;
    private LinkEntity mLinkEntity;

    /**
     * Reads two flags from the link, and an absent parameter counts as false. closeable shows the
     * corner button; xoutable picks between the dislike window and direct deletion. The image
     * corner gets true unless both flags are true. Example: closeable true, xoutable false shows
     * the button, and a tap posts KEY_DELETE_ITEM with the adapter position and the row.
     */
    private void initCloseButton(FeedRowEntity row, LinkEntity linkEntity, String packageName, String exdata) {
        boolean closeable = FormatUtils.parseBoolean(linkEntity.getParams("closeable"), false);
        boolean xoutable = FormatUtils.parseBoolean(linkEntity.getParams("xoutable"), false);
        this.feedrow = row;
        this.mLinkEntity = linkEntity;
        vImg.showOrHideCorner(!closeable || !xoutable);
        vBottomRight.setVisibility(closeable ? View.VISIBLE : View.GONE);
        vBottomRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (xoutable) {
                        xoutUtils.showDislikeWindow(mContext, exdata, mIAdFeedbackListener);
                    } else {
                        DataUtils.getInstance().runUIRefresh("com.pritenor.video.KEY_DELETE_ITEM", getAdapterPosition(), feedrow);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Called when the dislike window finishes: type -1 returns at once; any other value removes
     * the package's download, logs an ad close with the stored link and the show entity's target
     * additions, then posts the delete key for this card.
     */
    private IAdFeedbackListener mIAdFeedbackListener = new IAdFeedbackListener.Stub() {

        @Override
        public void onFinished(int type) {
            Log.e("UIBanner", "return code is " + type);
            if (type == -1) {
                return;
            }
            AdApkDownloadManger.removeDownload(packageName);
            //上报用户不喜欢这则广告
            AdStatisticsUtil.getInstance(mContext).logAdClose(-1, mLinkEntity, LinkEntity.convert(feedrow.getShowEntity().getTargetAddition()));
            DataUtils.getInstance().runUIRefresh("com.pritenor.video.KEY_DELETE_ITEM", getAdapterPosition(), feedrow);
        }
    };

    /**
     * Returns the payload parameter of the first target-addition link that checkHost matches
     * against LogEMC, or an empty string when the entity is null, has no additions or none of them
     * match.
     */
    private String getExtraData(TinyCardEntity tinyCardEntity) {
        String exdata = "";
        if (EntityUtils.isNotNull(tinyCardEntity)) {
            if (EntityUtils.isNotEmpty(tinyCardEntity.getTargetAddition())) {
                for (String mString : tinyCardEntity.getTargetAddition()) {
                    if (CUtils.getInstance().checkHost("LogEMC", mString)) {
                        LinkEntity linkEntity = new LinkEntity(mString);
                        exdata = linkEntity.getParams("payload");
                        return exdata;
                    }
                }
            }
        }
        return exdata;
    }

    /**
     * Each show checks install and download state again, so the card reflects changes made while
     * it was off screen, then records a show statistic when statistics are on and a row is bound.
     */
    @Override
    public void onUIShow() {
        apkstates(packageName);
        if (StatisticsUtils.getInstance().isStatistics() && row != null) {
            StatisticsUtils.getInstance().addStatistics(StatisticsUtils.STATISTICS_ACTION.ACTION_SHOW, row, null);
        }
    }

    @Override
    public void onUIHide() {

    }
}
