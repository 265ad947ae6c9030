/*
 * Binds a recycler card for an app-download ad row: a banner image, an optional subtitle bar, a
 * close icon and an overlay that follows the advertised app's download and install state. A
 * refresh with ACTION_SET_VALUE advances the row and binds image and title. It then reads
 * package_name from the target link, asks the download manager for that package's status through
 * apkstates, and wires the close icon. Each status ends in setDownstates, which swaps the
 * overlay's children on the UI thread. While a download runs or is paused, a main-looper MyHandler
 * polls updateProgress every second, and detaching the card removes it from DataUtils and stops
 * the polling.
 */
package com.pritenor.video.core.ui.card;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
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

import java.lang.ref.WeakReference;

public class UIBannerDownStates extends UIRecyclerBase implements IUIShowOrHideListener {
    protected RelativeLayout rl_btn_container;
    protected UITinyImage vImg;
    protected TextView vTitle;
    private ImageView vBottomRight;

    /**
     * Row whose show entity the dislike listener reports and deletes; set only by initCloseButton,
     * and kept apart from row, which onUIRefresh sets.
     */
    FeedRowEntity feedrow;
    private LinkEntity mLinkEntity;
    /**
     * package_name parameter of the current card's target link; setDownstates ignores any status
     * whose package differs from it.
     */
    private String packageName;

    private View viewgroup_download;
    private View viewgtoup_downloadprocess;
    private Button button_inatalling;
    private Button button_install;
    private Button button_open;
    private ProgressBar progress;
    private ImageView imgstates;
    /**
     * Set once the installing fade-in has started and never cleared here, so that fade-in plays at
     * most once per card instance.
     */
    private boolean isAnimation;
    private FeedRowEntity row;
    /**
     * Created lazily by getHandler and set to null by destroy_Hander, so a null value means no
     * progress polling is pending.
     */
    private volatile MyHandler mHandler;

    public UIBannerDownStates(Context context, ViewGroup parent, int layoutID) {
        // Uses the default ui_card_banner_downloadstates layout; the other constructor lets a
        // subclass supply its own.
        super(context, parent, R.layout.ui_card_banner_downloadstates, layoutID);
    }

    public UIBannerDownStates(Context context, ViewGroup parent, int res, int layoutID) {
        super(context, parent, res, layoutID);
    }

    @Override
    public void initFindViews() {
        rl_btn_container = (RelativeLayout) findViewById(R.id.rl_btn_container);
        vImg = (UITinyImage) findViewById(R.id.banner_img);
        vTitle = (TextView) findViewById(R.id.v_title);
        vBottomRight = (ImageView) findViewById(R.id.v_banner_bottomright);

        //下载proload
        viewgroup_download = findViewById(R.id.layout_downstates);
        viewgtoup_downloadprocess = findViewById(R.id.download_process);
        button_inatalling = (Button) findViewById(R.id.download_states_installing);
        button_open = (Button) findViewById(R.id.download_states_installed);
        // The overlay stays hidden until setDownstates receives a status for this card's package.
        viewgroup_download.setVisibility(View.GONE);
        progress = (ProgressBar) findViewById(R.id.download_processbar);
        imgstates = (ImageView) findViewById(R.id.download_states);
        button_install = (Button) findViewById(R.id.download_states_install);


        // The progress area, open and install buttons all forward to the banner image's click, so
        // every overlay action goes through the image's own handling.
        viewgtoup_downloadprocess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vImg.callOnClick();
            }
        });

        button_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vImg.callOnClick();
            }
        });

        button_install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vImg.callOnClick();
            }
        });
    }

    @Override
    public void onUIRefresh(String key, int position, Object data) {
        if ("ACTION_SET_VALUE".equals(key) && data instanceof FeedRowEntity) {
            row = (FeedRowEntity) data;
            // An empty row returns before anything is rebound, so the card keeps showing whatever
            // it last bound.
            if (!EntityUtils.isNotEmpty(row.getList())) {
                return;
            }
            try {
                // nextIndex runs before getShowEntity, and initImage calls getShowEntity again, so
                // image, title and link all come from the same entity chosen after the advance.
                row.nextIndex();
                final TinyCardEntity tinyCardEntity = row.getShowEntity();
                initImage(key, row);
                initTitle(tinyCardEntity);
                LinkEntity linkEntity = new LinkEntity(tinyCardEntity.getTarget());
                // Must be stored before apkstates and initCloseButton, because setDownstates,
                // updateProgress and the dislike listener read this field rather than a parameter.
                packageName = linkEntity.getParams("package_name");
                apkstates(packageName);
                initCloseButton(row, linkEntity, packageName, getExtraData(tinyCardEntity));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (key.equals("com.pritenor.video.packagestatus")) {
            // data must be a String array of package name then state; a wrong type or an array
            // shorter than two throws and is caught below.
            String[] packagenames;
            try {
                packagenames = (String[]) data;
                setDownstates(packagenames[0], packagenames[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initImage(String key, FeedRowEntity entity) {
        final TinyCardEntity tinyCardEntity = entity.getShowEntity();
        int type = entity.getLayoutType();
        // The subtitle bar gets the same horizontal padding on both sides for every layout type.
        int padding = mContext.getResources().getDimensionPixelOffset(R.dimen.d_ui_parent_padding_width_13);
        rl_btn_container.setPadding(padding, 0, padding, 0);

        int height = getImageHeight(type);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

        vImg.setLayoutParams(layoutParams);
        vImg.onUIRefresh(key, 0, tinyCardEntity);
    }

    /**
     * Posts to the UI handler, so status callbacks may arrive from any thread. The incoming
     * packagename is compared with the packageName field: with the field set to a.b, a status for
     * c.d returns without touching any view. A null row or empty field hides the overlay instead.
     */
    private void setDownstates(final String packagename, final String states) {
        AsyncTaskUtils.runOnUIHandler(new Runnable() {
            public void run() {
                if (row == null || TextUtils.isEmpty(packageName)) {
                    viewgroup_download.setVisibility(View.GONE);
                    return;
                }
                if (!packageName.equals(packagename)) {
                    return;
                }

                viewgroup_download.setVisibility(View.VISIBLE);
                // A running download shows the pause icon and restarts polling after 10 ms;
                // removing callbacks first keeps a single poll chain.
                if (states.equals("APP_DOWNLOAD_RUNING")) {
                    Log.d("====", "setDownstates:== APP_DOWNLOAD_RUNING");
                    viewgtoup_downloadprocess.setVisibility(View.VISIBLE);
                    button_inatalling.setVisibility(View.GONE);
                    button_open.setVisibility(View.GONE);
                    button_install.setVisibility(View.GONE);
                    imgstates.setImageResource(R.drawable.icon_card_pause);
                    getHandler().removeCallbacksAndMessages(null);
                    getHandler().sendEmptyMessageDelayed(0, 10L);
                } else if (states.equals("APP_DOWNLOAD_PAUSE")) {
                    Log.d("====", "setDownstates:== APP_DOWNLOAD_PAUSE");
                    viewgtoup_downloadprocess.setVisibility(View.VISIBLE);
                    button_inatalling.setVisibility(View.GONE);
                    button_open.setVisibility(View.GONE);
                    button_install.setVisibility(View.GONE);
                    imgstates.setImageResource(R.drawable.icon_card_down);
                    getHandler().removeCallbacksAndMessages(null);
                    getHandler().sendEmptyMessageDelayed(0, 10L);
                } else if (states.equals("APP_INSTALL_START")) {
                    Log.d("====", "setDownstates:== APP_INSTALL_START");
                    viewgtoup_downloadprocess.setVisibility(View.GONE);
                    if (MiuiUtils.isForceMMApkInstallEnabled(mContext) || ApkInstallHelper.isSilence) {     //控制动画
                        Log.d("", "run: ========" + isAnimation);
                        if (!isAnimation) {
                            isAnimation = true;
                            setShowAnimation(button_inatalling, 1000);
                        }
                        button_inatalling.setVisibility(View.VISIBLE);
                        button_install.setVisibility(View.GONE);
                    } else {
                        button_inatalling.setVisibility(View.GONE);
                        button_install.setVisibility(View.VISIBLE);
                    }
                    button_open.setVisibility(View.GONE);
                    destroy_Hander();

                } else if (states.equals("APP_INSTALL_SUCCESS")) {
                    Log.d("====", "setDownstates:== APP_INSTALL_SUCCESS");
                    viewgtoup_downloadprocess.setVisibility(View.GONE);
                    button_inatalling.setVisibility(View.GONE);
                    button_open.setVisibility(View.VISIBLE);
                    button_install.setVisibility(View.GONE);
                } else {
                    // Any other state, such as unknow, hides the overlay only when the package is
                    // not installed; an installed package leaves the overlay as it was.
                    if (!AppUtils.isPackageInstalled(mContext, packagename)) {
                        Log.d("====", "setDownstates:== UNKNOW");
                        viewgroup_download.setVisibility(View.GONE);
                        destroy_Hander();
                    }

                }

            }
        });
    }

    private MyHandler getHandler() {
        if (mHandler == null) {
            mHandler = new MyHandler(this, Looper.getMainLooper());

        }
        return mHandler;
    }

    /**
     * Clears pending polls and drops the handler, so the next getHandler call builds a fresh one.
     */
    private void destroy_Hander() {
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * Holds the card only weakly, so delayed poll messages do not keep a recycled card alive;
     * every message, whatever its what, triggers one updateProgress.
     */
    public static class MyHandler extends Handler {
        private WeakReference<UIBannerDownStates> mUIBannerDownloadStates;

        public MyHandler(UIBannerDownStates mUIBannerDownloadStates, Looper mainLooper) {
            super(mainLooper);
            this.mUIBannerDownloadStates = new WeakReference<>(mUIBannerDownloadStates);

        }

        @Override
        public void handleMessage(Message msg) {
            if (mUIBannerDownloadStates == null) {
                return;
            }
            UIBannerDownStates bannerDownStates = mUIBannerDownloadStates.get();
            if (null != bannerDownStates) {
                bannerDownStates.updateProgress();
            }
        }
    }

    /**
     * Layout type 81 takes the big banner height; 80 and any other value take the normal height.
     */
    private int getImageHeight(int type) {
        int h;
        switch (type) {
            case 81:
                h = mContext.getResources().getDimensionPixelOffset(R.dimen.h_ui_banner_big);
                break;
            case 80:
            default:
                h = mContext.getResources().getDimensionPixelOffset(R.dimen.h_ui_banner);

        }
        return h;
    }

    private void initTitle(TinyCardEntity entity) {
        // An empty subtitle hides both the bar and the title; otherwise tapping the bar forwards
        // to the image like the other overlay controls.
        if (TxtUtils.isEmpty(entity.getSubTitle())) {
            rl_btn_container.setVisibility(View.GONE);
            vTitle.setVisibility(View.GONE);
        } else {
            rl_btn_container.setVisibility(View.VISIBLE);
            rl_btn_container.setOnClickListener(mOnClickListener);
            vTitle.setVisibility(View.VISIBLE);
            vTitle.setText(entity.getSubTitle());
        }
    }

    /**
     * Reads the manager's progress for packageName, applying only values 0 to 100 to the bar.
     * Queued polls are cleared, then another is scheduled in 1000 ms unless progress is at least
     * 100. Example: 42 sets the bar to 42 and polls again in a second; -1 leaves the bar unchanged
     * and keeps polling.
     */
    public void updateProgress() {
        int process = AdApkDownloadManger.getDownloadProgress(packageName);
        if (process >= 0 && process <= 100) {
            progress.setProgress(process);
        }
        Log.d("process", "process====: " + process);
        getHandler().removeCallbacksAndMessages(null);
        if (process >= 100) {
            return;
        }
        getHandler().sendEmptyMessageDelayed(0, 1000L);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            vImg.callOnClick();

        }
    };

    /**
     * Progress is read with the packageName field while the checks use the parameter; both callers
     * pass the field, so they match. An empty name goes straight to unknow, an installed app to
     * success, and otherwise the manager's status code is mapped.
     */
    private void apkstates(final String packagename) {
        int process = AdApkDownloadManger.getDownloadProgress(packageName);
        if (process >= 0 && process <= 100) {
            progress.setProgress(process);

        }
        if (TextUtils.isEmpty(packagename)) {
            setDownstates(packagename, "unknow");
            return;
        }
        if (AppUtils.isPackageInstalled(mContext, packagename)) {
            setDownstates(packagename, "APP_INSTALL_SUCCESS");
        } else {
            AdApkDownloadManger.getDownloadStatus(packagename, new AdApkDownloadTask.DownloadStatusCallBack() {
                @Override
                public void downloadStatusResult(int status) {
                    // Skips the result once the hosting activity is destroyed, since the callback
                    // may arrive after the screen is gone.
                    if (mContext instanceof Activity
                            && ((Activity) mContext).isDestroyed()) {
                        return;
                    }
                    // Codes 3 and 5 both map to install start; 2 is running, 4 is paused, and any
                    // other code becomes unknow.
                    switch (status) {
                        case 2:
                            setDownstates(packagename, "APP_DOWNLOAD_RUNING");
                            break;
                        case 3:
                            setDownstates(packagename, "APP_INSTALL_START");
                            break;
                        case 4:
                            setDownstates(packagename, "APP_DOWNLOAD_PAUSE");

                            break;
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
     * Re-queries the download state each time the card is shown, so the overlay catches up with
     * changes made while it was off screen.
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

    /**
     * Registering here is what delivers "com.pritenor.video.packagestatus" refreshes to
     * onUIRefresh.
     */
    @Override
    public void onUIAttached() {
        Log.d("", "onUIAttached: ");
        DataUtils.getInstance().addUI(this);
    }

    @Override
    public void onUIDetached() {
        Log.d("", "onUIDetached: ");
        DataUtils.getInstance().removeUI(this);
        destroy_Hander();
    }

    private AlphaAnimation mHideAnimation = null;

    /**
     * Fades a view out, ignoring null or negative durations. When the fade ends it hides the view
     * and starts a ten-second fade-in of the installing button. Only one hide animation is
     * tracked, and a new call cancels the previous one.
     */
    private void setHideAnimation(final View view, int duration) {
        if (view == null || duration < 0) {
            return;
        }

        if (mHideAnimation != null) {
            mHideAnimation.cancel();
        }
        mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
        mHideAnimation.setDuration(duration);
        mHideAnimation.setFillAfter(true);
        mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                setShowAnimation(button_inatalling, 10 * 1000);


            }
        });
        view.startAnimation(mHideAnimation);
    }

    private AlphaAnimation mShowAnimation = null;

    /**
     * Fades a view in; fillAfter keeps it at full alpha afterwards, and a new call cancels the
     * previous show animation.
     */
    private void setShowAnimation(final View view, int duration) {
        if (view == null || duration < 0) {
            return;
        }
        if (mShowAnimation != null) {
            mShowAnimation.cancel();
        }
        mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
        mShowAnimation.setDuration(duration);
        mShowAnimation.setFillAfter(true);

        view.startAnimation(mShowAnimation);
    }

    /**
     * A code of -1 is ignored. Any other code removes the package's download, logs an ad close
     * with the stored link and additional targets, and asks the list to delete feedrow at this
     * card's adapter position.
     */
    private IAdFeedbackListener mIAdFeedbackListener = new IAdFeedbackListener.Stub() {
        public void onFinished(int code) {
            Log.e("UIBanner", "return code is " + code);
            if (code == -1) {
                return;
            }
            AdApkDownloadManger.removeDownload(packageName);
            AdStatisticsUtil.getInstance(mContext).logAdClose(-1, mLinkEntity, LinkEntity.convert(feedrow.getShowEntity().getTargetAddition()));
            DataUtils.getInstance().runUIRefresh("com.pritenor.video.KEY_DELETE_ITEM", getAdapterPosition(), feedrow);
        }
    };

    /**
     * closeable and xoutable default to false when missing or unparsable. The corner badge hides
     * only when both are true, and the close icon shows whenever closeable is. Example: closeable
     * true and xoutable false shows both icon and corner, and a tap deletes the item at once.
     */
    private void initCloseButton(final FeedRowEntity feedrow, LinkEntity linkEntity
            , final String packageName, final String extraData) {
        final boolean closeable = FormatUtils.parseBoolean(linkEntity.getParams("closeable"), false);
        final boolean xoutable = FormatUtils.parseBoolean(linkEntity.getParams("xoutable"), false);
        this.feedrow = feedrow;

        vImg.showOrHideCorner(!(closeable && xoutable));
        vBottomRight.setVisibility(closeable ? View.VISIBLE : View.GONE);

        mLinkEntity = linkEntity;
        vBottomRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // xoutable opens the dislike window, whose result arrives in
                    // mIAdFeedbackListener; otherwise the item is deleted directly with no prompt.
                    if (xoutable) {
                        xoutUtils.showDislikeWindow(mContext, extraData, mIAdFeedbackListener);
                    } else {
                        DataUtils.getInstance().runUIRefresh("com.pritenor.video.KEY_DELETE_ITEM", getAdapterPosition(), UIBannerDownStates.this.feedrow);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the payload parameter of the first additional target that passes the LogEMC host
     * check, or an empty string when the entity is null, has no additional targets or none match.
     */
    private String getExtraData(TinyCardEntity mCardEntity) {
        String extra = "";
        if (EntityUtils.isNotNull(mCardEntity) && EntityUtils.isNotEmpty(mCardEntity.getTargetAddition())) {
            for (String target : mCardEntity.getTargetAddition()) {
                if (CUtils.getInstance().checkHost("LogEMC", target)) {
                    LinkEntity entity = new LinkEntity(target);
                    extra = entity.getParams("payload");
                    break;
                }
            }
        }
        return extra;
    }
}
