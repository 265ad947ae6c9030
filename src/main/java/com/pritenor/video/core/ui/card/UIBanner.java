/*
 * Binds one feed row to a banner card with an image or image strip, a title, an action button that
 * follows an app download, close or dislike controls, and an optional animated side overlay. A
 * bind ("ACTION_SET_VALUE" in onUIRefresh) picks the row's entity and runs the init steps in a
 * fixed order, which set the package name, the overlay view and the saved row used later. Download
 * events arrive through the manager listener and go to refreshDownloadStatus, which posts to the
 * UI handler, updates the button and records each package's last status in a static map. Attach or
 * show registers the listener and starts the overlay loop, in which two runnables take turns
 * through a Handler.
 */
package com.pritenor.video.core.ui.card;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.midavia.apps.boss.util.Utils;
import com.pritenor.video.common.entity.DynaInfo;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.launcher.download.AdApkDownloadManger;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.statistics.AdStatisticsUtil;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ui.UICoreRecyclerBase;
import com.pritenor.video.core.ui.style.BannerStyle;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.entity.BaseStyleEntity;
import com.pritenor.video.framework.impl.IRecyclerViewItemScrollListener;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.FormatUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.framework.utils.xoutUtils;
import com.xiaomi.ad.feedback.IAdFeedbackListener;

import java.util.HashMap;
import java.util.List;

public class UIBanner extends UICoreRecyclerBase implements IRecyclerViewItemScrollListener {
    /**
     * Values for mAnimType that pick which overlay animation runs; -1 means no overlay, and both
     * runnables then do nothing.
     */
    private static final int ANIM_RIGHT_AD = 1;
    private static final int ANIM_DANMU_AD = 2;

    protected RelativeLayout rl_banner;
    protected RelativeLayout rl_btn_container;
    protected View vImgGroup;
    protected UITinyImage vImg;
    protected LinearLayout vImgMutil;
    protected TextView vTitle;
    private TextView vSubTitle;
    private View vDownload;
    private ImageView vDownloadIcon;
    protected TextView tv_action;
    private TextView vTopRight;
    private ImageView vBottomRight;
    private ImageView vCloseBtn;
    /**
     * mPackageName holds the link's "package_name" parameter and is compared with every download
     * event; mLastPackageName holds the previous bind's value so the overlay restarts only when
     * the package changes.
     */
    private String mPackageName;
    private String mLastPackageName;
    private String mShowTip;
    /**
     * True when the link has no package name or the package is installed, so links without an app
     * behave as if the app were installed.
     */
    private boolean isAppInstall;

    /**
     * Compared with the link's "show_tip" parameter to decide whether the top-right download tip
     * shows.
     */
    private static final String SHOW_TIP = "1";

    private View vRightAdBig;
    private View vRightAdSmall;

    private View vDanmuAdBig;
    private View vDanmuAdSmall;

    private TextView mRightAdTv;
    private TextView mDanmuComment;

    /**
     * Saved by initCloseButton so the feedback callback can log the close against this card's
     * link.
     */
    private LinkEntity mLinkEntity;

    /**
     * Card Click Listen - Go To Target Page
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        // Reads the TinyCardEntity that setDownloadListener or initDownloadButton stored as the
        // view's tag and opens its target with its extra target data; a view tagged with anything
        // else does nothing.
        @Override
        public void onClick(View view) {
            final Object tag = view.getTag();
            if (tag instanceof TinyCardEntity) {
                TinyCardEntity entity = (TinyCardEntity) tag;
                CUtils.getInstance().openLink(view.getContext(), entity.getTarget(), entity.getTargetAddition(), null, null, 0);
            }
        }
    };

    /**
     * Ad Download Click Listener
     */
    private View.OnClickListener downloadListener = new View.OnClickListener() {
        // Tapping has three outcomes that depend on the flags the download callbacks keep: running
        // and not paused pauses the download and shows the continue label; paused resumes it and
        // rebuilds the button from the saved row; with no download in progress the card's target
        // opens.
        @Override
        public void onClick(View v) {
            if(isInDownloadProgress) {
                if(!isDownloadPause) {
                    AdApkDownloadManger.pauseDownload(mPackageName);
                    vDownloadIcon.setImageResource(mIsHighLight ?
                            R.drawable.ic_ad_download_highlight : R.drawable.ic_ad_download);
                    tv_action.setText(R.string.continue_download);
                    isDownloadPause = true;
                }
                else {
                    AdApkDownloadManger.resumeDownload(mPackageName);
                    isDownloadPause = false;
                    // Rebuilding from feedrow reads the stored status for the package, so the
                    // label matches the current state of the resumed download.
                    initDownloadButton(feedrow.getShowEntity(), mPackageName);
                }
            }
            else {
                mOnClickListener.onClick(v);
            }
        }
    };

    /**
     * Download Status Update Listener
     */
    AdApkDownloadManger.OnEventListener listener = new AdApkDownloadManger.OnEventListener() {

        // The listener is registered only between attach or show and detach or hide. A removal
        // clears both flags and reports success if the package is now installed and cancel
        // otherwise; refreshDownloadStatus then drops the event unless it is for the bound
        // package.
        @Override
        public void onRemoveDownload(String packageName) {
            isInDownloadProgress = false;
            isDownloadPause = false;
            if (AppUtils.isPackageInstalled(mContext, packageName)) {
                mDownloadStatus = "APP_INSTALL_SUCCESS";
            } else {
                mDownloadStatus = "APP_DOWNLOAD_CANCEL";
            }
            refreshDownloadStatus(packageName, mDownloadStatus);
        }

        @Override
        public void onProgress(String packageName, int progress) {
            // A paused card ignores late progress events so they do not overwrite the paused
            // label. Events for other packages and values of 100 or more are dropped too, because
            // completion arrives through onComplete.
            if(isDownloadPause) return;
            if (!TextUtils.equals(mPackageName, packageName)) return;
            if (progress >= 100) {
                return;
            }
            mDownloadStatus = "APP_DOWNLOAD_RUNING";
            refreshDownloadStatus(packageName, mDownloadStatus);
            // Setting the flag marks the download as running, so the next tap on the button pauses
            // it.
            isInDownloadProgress = true;
        }

        @Override
        public void onComplete(String packageName) {
            // Only the bound package moves to the installing state; the open icon replaces the
            // download icon and taps no longer pause or resume.
            if (!TextUtils.equals(mPackageName, packageName)) return;
            mDownloadStatus = "APP_INSTALL_START";
            refreshDownloadStatus(mPackageName, mDownloadStatus);
            vDownloadIcon.setImageResource(mIsHighLight ?
                    R.drawable.ic_ad_open_hightlight : R.drawable.ic_ad_open);
            isInDownloadProgress = false;
        }

        @Override
        public void onInstall(String packageName) {
            // Same state change as onComplete, with no package filter of its own;
            // refreshDownloadStatus still filters the label update.
            mDownloadStatus = "APP_INSTALL_START";
            refreshDownloadStatus(packageName, mDownloadStatus);
            vDownloadIcon.setImageResource(mIsHighLight ?
                    R.drawable.ic_ad_open_hightlight : R.drawable.ic_ad_open);
            isInDownloadProgress = false;
        }

        @Override
        public void onInstallComplete(String packageName) {
            // Clears the progress flag so a later tap opens the target instead of pausing.
            mDownloadStatus = "APP_INSTALL_SUCCESS";
            refreshDownloadStatus(packageName, mDownloadStatus);
            isInDownloadProgress = false;
        }

        @Override
        public void onPause(String packageName) {
            // Pause and resume set both flags so that the next tap in downloadListener toggles in
            // the right direction.
            mDownloadStatus = "APP_DOWNLOAD_PAUSE";
            isInDownloadProgress = true;
            isDownloadPause = true;
            refreshDownloadStatus(packageName, mDownloadStatus);
        }

        @Override
        public void onResume(String packageName) {
            mDownloadStatus = "APP_DOWNLOAD_RESUME";
            isInDownloadProgress = true;
            isDownloadPause = false;
            refreshDownloadStatus(packageName, mDownloadStatus);
        }
    };

    /**
     * The layout comes from the caller; the three-argument constructor uses the default banner
     * layout.
     */
    public UIBanner(Context context, ViewGroup parent, int layoutId, int animEnable) {
        super(context, parent, layoutId, animEnable);
    }

    public UIBanner(Context context, ViewGroup parent, int animEnable) {
        super(context, parent, R.layout.ui_card_banner, animEnable);
    }

    @Override
    public void initFindViews() {
        // Every id looked up here must exist in the inflated layout, because later steps use these
        // views without null checks.
        rl_banner = (RelativeLayout) findViewById(R.id.rl_banner);
        rl_btn_container = (RelativeLayout) findViewById(R.id.rl_btn_container);
        vTopRight = (TextView) findViewById(R.id.v_banner_topright);
        vBottomRight = (ImageView) findViewById(R.id.v_banner_bottomright);
        vCloseBtn = (ImageView) findViewById(R.id.close_btn);
        vSubTitle = (TextView) findViewById(R.id.v_subtitle);
        vDownload = findViewById(R.id.v_download);
        vDownloadIcon = (ImageView) findViewById(R.id.download_icon);
        tv_action = (TextView) findViewById(R.id.tv_action);
        vImgGroup = findViewById(R.id.banner_img_group);
        vImg = (UITinyImage) findViewById(R.id.banner_img);
        vImgMutil = (LinearLayout) findViewById(R.id.banner_img_mutil);
        vTitle = (TextView) findViewById(R.id.v_title);
        FontUtils.setTypeface(vTitle, FontUtils.MIPRO_REGULAR);
        vRightAdBig = findViewById(R.id.right_ad_layout_1);
        vRightAdSmall = findViewById(R.id.right_ad_layout_2);
        vDanmuAdBig = findViewById(R.id.danmu_ad_layout_1);
        vDanmuAdSmall = findViewById(R.id.danmu_ad_layout_2);
        // Sets the card's default margins to 0 and the dp_18 dimension.
        setDefaultMargin(0, (int) mContext.getResources().getDimension(R.dimen.dp_18));
    }


    @Override
    public void onUIRefresh(String key, int value, Object object) {
        // Only a FeedRowEntity bound with "ACTION_SET_VALUE" fills the card; the same key with
        // another object type falls to the package-status branch below.
        if("ACTION_SET_VALUE".equals(key)
                && object instanceof FeedRowEntity) {
            super.onUIRefresh(key, value, object);

            // Rows are compared by reference. Binding a different row object clears a highlight
            // left from the previous row, and justShow keeps this to one reset until onItemHide
            // clears it.
            if(null == mRow || mRow != ((FeedRowEntity)object)) {
                if(mIsHighLight && !justShow) {
                    justShow = true;
                    mIsHighLight = false;
                }
            }

            mRow = (FeedRowEntity) object;
            if (EntityUtils.isNotEmpty(mRow.getList())) {
                try {
                    // nextIndex runs before getShowEntity, so the card shows the entity the row
                    // selects after that call.
                    mRow.nextIndex();
                    TinyCardEntity entity = mRow.getShowEntity();
                    LinkEntity linkEntity = new LinkEntity(entity.getTarget());
                    mPackageName = linkEntity.getParams("package_name");
                    mShowTip = linkEntity.getParams("show_tip");
                    // Example: package "a.b" not installed gives false; a missing package or an
                    // installed one gives true. The result goes to the image as 1 or 0 and
                    // controls the top-right tip.
                    if (!TxtUtils.isEmpty(mPackageName)
                            && !AppUtils.isPackageInstalled(mContext, mPackageName)) {
                        isAppInstall = false;
                    } else {
                        isAppInstall = true;
                    }

                    // The order matters. initAnimData sets vAnimAd and mAnimType before startAnim
                    // may run below, and initCloseButton stores feedrow, which downloadListener
                    // and initAnim read later.
                    initAnimData(entity.getDynaInfo(), mRow.getLayoutName(), mPackageName);
                    initImage(key, mRow);
                    initTitle(entity);
                    initDownloadButton(entity, mPackageName);
                    initCloseButton(mRow, linkEntity, mPackageName, getExtraData(entity));
                    // The overlay restarts only when a non-empty previous package differs from the
                    // new one; on the first bind the loop starts from onUIAttached.
                    if(!TxtUtils.isEmpty(mLastPackageName)
                            && !TxtUtils.equals(mLastPackageName, mPackageName)) {
                        startAnim();
                    }
                    mLastPackageName = mPackageName;
                    // The set-data event is logged at most once per entity: a stored time of 0
                    // means it was never logged, and entities without a tag id are skipped.
                    if (!TextUtils.isEmpty(entity.getTagId())) {
                        long time = entity.getLogTime("setData");
                        if (time == 0) {
                            entity.setLogTime("setData", System.currentTimeMillis());
                            AdStatisticsUtil.logAdSetData2Business(entity.getTagId());
                        }
                    }
                } catch (Exception e) {
                    // Any exception during a bind is printed and the remaining init steps for that
                    // bind are skipped.
                    e.printStackTrace();
                }
            }
        }
        // Package status update on MIUI 9 and above: args are {packageName, status}
        else if( key.equals("com.pritenor.video.packagestatus") ){
            if(MiuiUtils.isMIUIV9Above()) {
                try {
                    // A non-array object or an array shorter than two entries throws and is caught
                    // below, leaving the card unchanged.
                    String[] args = (String[]) object;
                    refreshDownloadStatus(args[0], args[1]);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Picks one of four overlay views: "banner_big" layouts use the big variants and all others
     * the small ones; type 1 shows the right ad (icon, title, action text) and type 2 the danmu
     * comment. Any other type, or no dyna info, hides them all. Example: "banner_big" with type 2
     * and comments ["a","b"] shows the big danmu view with "a" and sets mAnimType to 2.
     */
    private void initAnimData(DynaInfo dynaInfo, String layoutName, String packageName) {
        if (dynaInfo == null) {
            Log.d("XXXXXX", "dynaInfo is null");
            hideAdAnim();
            return;
        }

        final String icon = dynaInfo.getIcon();
        final String title = dynaInfo.getTitle();
        final int type = dynaInfo.getType();
        // Kept for startAnim and the show runnable, which cycle through these comments.
        mComments = dynaInfo.getComment();
        if ("banner_big".equals(layoutName)) {
            if (type == 1) {
                vRightAdBig.setVisibility(View.VISIBLE);
                ImageView icon1 = (ImageView) vRightAdBig.findViewById(R.id.ad_icon_1);
                // Glide loads the icon into the view asynchronously, so the image may appear after
                // the text.
                Glide.with(mContext).load(icon).into(icon1);
                TextView title1 = (TextView) vRightAdBig.findViewById(R.id.ad_title_1);
                title1.setText(title);

                mRightAdTv = (TextView) vRightAdBig.findViewById(R.id.ad_action_tv_1);
                setRightAdBottomTv(packageName);

                vRightAdSmall.setVisibility(View.GONE);
                vDanmuAdBig.setVisibility(View.GONE);
                vDanmuAdSmall.setVisibility(View.GONE);
                vAnimAd = vRightAdBig;
                mAnimType = ANIM_RIGHT_AD;
            } else if (type == 2) {
                vDanmuAdBig.setVisibility(View.VISIBLE);
                // mDanmuComment is set only when comments exist; the show runnable touches it
                // under the same condition.
                if (mComments != null && mComments.size() > 0) {
                    mDanmuComment = (TextView) vDanmuAdBig.findViewById(R.id.danmu_text_1);
                    mDanmuComment.setText(mComments.get(0));
                }

                vDanmuAdSmall.setVisibility(View.GONE);
                vRightAdBig.setVisibility(View.GONE);
                vRightAdSmall.setVisibility(View.GONE);
                vAnimAd = vDanmuAdBig;
                mAnimType = ANIM_DANMU_AD;
            } else {
                hideAdAnim();
            }
        } else {
            if (type == 1) {
                vRightAdBig.setVisibility(View.GONE);
                vDanmuAdBig.setVisibility(View.GONE);
                vDanmuAdSmall.setVisibility(View.GONE);
                vRightAdSmall.setVisibility(View.VISIBLE);

                ImageView icon2 = (ImageView) vRightAdSmall.findViewById(R.id.ad_icon_2);
                Glide.with(mContext).load(icon).into(icon2);
                TextView title2 = (TextView) vRightAdSmall.findViewById(R.id.ad_title_2);
                title2.setText(title);
                mRightAdTv = (TextView) vRightAdSmall.findViewById(R.id.ad_action_tv_2);
                setRightAdBottomTv(packageName);
                vAnimAd = vRightAdSmall;
                mAnimType = ANIM_RIGHT_AD;
            } else if (type == 2) {
                vRightAdBig.setVisibility(View.GONE);
                vRightAdSmall.setVisibility(View.GONE);
                vDanmuAdBig.setVisibility(View.GONE);
                vDanmuAdSmall.setVisibility(View.VISIBLE);

                if (mComments != null && mComments.size() > 0) {
                    mDanmuComment = (TextView) vDanmuAdSmall.findViewById(R.id.danmu_text_2);
                    mDanmuComment.setText(mComments.get(0));
                }

                vAnimAd = vDanmuAdSmall;
                mAnimType = ANIM_DANMU_AD;
            } else {
                hideAdAnim();
            }
        }
    }

    /**
     * Only a null package hides the action text. Any other value, including an empty one, shows
     * "open" when the package is installed and "go and see" when it is not.
     */
    private void setRightAdBottomTv(String packageName) {
        if (mRightAdTv == null) {
            return;
        }
        if (packageName == null) {
            mRightAdTv.setVisibility(View.GONE);
            return;
        }

        mRightAdTv.setVisibility(View.VISIBLE);
        boolean isInstalled = Utils.isAppInstalled(mContext, packageName);
        mRightAdTv.setText(isInstalled ? R.string.open : R.string.go_and_see);
    }

    /**
     * Clearing vAnimAd and setting mAnimType to -1 makes startAnim and both runnables return
     * early, which ends the overlay loop.
     */
    private void hideAdAnim() {
        vAnimAd = null;
        vRightAdBig.setVisibility(View.GONE);
        vRightAdSmall.setVisibility(View.GONE);
        vDanmuAdBig.setVisibility(View.GONE);
        vDanmuAdSmall.setVisibility(View.GONE);
        mAnimType = -1;
    }

    /**
     * Layout type 177 uses the horizontal image strip and all other types the single image. Types
     * 52, 53 and 103 also change padding and background and replace the key passed on to the
     * images; others pass the caller's key unchanged.
     */
    private void initImage(String key, FeedRowEntity feedRowEntity) {
        TinyCardEntity entity = feedRowEntity.getShowEntity();
        int layoutType = feedRowEntity.getLayoutType();
        if (177 == layoutType) {
            vImg.setVisibility(View.GONE);
            vImgMutil.setVisibility(View.VISIBLE);
        } else {
            vImg.setVisibility(View.VISIBLE);
            vImgMutil.setVisibility(View.GONE);
            // 图片加载类型
            if (vImg.getvImg() != null)
                vImg.getvImg().setType(0);
        }
        int padding = mContext.getResources().getDimensionPixelOffset(R.dimen.d_ui_parent_padding_width_left_or_right);
        int bottomPadding = mContext.getResources().getDimensionPixelOffset(R.dimen.d_ui_parent_padding_width_2);
        int marginLeft = mContext.getResources().getDimensionPixelOffset(R.dimen.d_ui_parent_padding_width_13);
        if(53 == layoutType || 52 == layoutType) {
            rl_banner.setPadding(0, bottomPadding, 0, bottomPadding);
            rl_btn_container.setPadding(marginLeft, 0, marginLeft, 0);
            rl_banner.setBackgroundColor(ContextCompat.getColor(mContext, R.color.c_1));
            // This replacement key goes to the image views instead of the bind key and changes how
            // they round corners.
            key = "ACTION_SET_IMAGE_NULL_ROUND";
        } else if(103 == layoutType) {
            padding = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_30);
            int topPadding = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_8);
            int rightPadding = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_13);
            key = "ACTION_SET_IMAGE_RESET_ROUND";
            rl_banner.setBackground(null);
            rl_banner.setPadding(padding, topPadding, rightPadding, 0);
            if (null != vImg && null != vImg.getvImg()) {
                // Type 103 switches the inner image to type 4 with the d_radius corner radius
                // instead of type 0.
                vImg.getvImg().setType(4);
                vImg.getvImg().setRound(mContext.getResources().getDimensionPixelSize(R.dimen.d_radius));
            }
        }

        // Example: type 103 gives a dp_240 by dp_80 image; type 5 gives full width and
        // h_ui_banner_big height.
        int imgWidth = getImageWidth(layoutType);
        int imgHeight = getImageHeight(layoutType);
        RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
        vImg.getvImg().setScaleType(ImageView.ScaleType.FIT_XY);
        vImgGroup.setLayoutParams(imgParam);
        // One entity is reused for every strip image: its image URL is set to each list item in
        // turn, and the bottom corner is cleared for all but the last, which gets the saved value
        // back. With three images, images 0 and 1 get "" and image 2 the original corner. The
        // entity keeps the last URL afterwards.
        if (layoutType == 177) {
            vImgMutil.removeAllViews();
            if (entity.getImageList() != null) {
                String url = entity.getCornerBottom();
                for (int i = 0; i < entity.getImageList().size(); i++) {
                    entity.setImageUrl(entity.getImageList().get(i));
                    if (i != entity.getImageList().size() - 1) {
                        entity.setCornerBottom("");
                    } else {
                        entity.setCornerBottom(url);
                    }
                    addMutilImage().onUIRefresh(key, isAppInstall ? 1 : 0, entity);
                }
            }
        } else {
            vImg.onUIRefresh(key, isAppInstall ? 1 : 0, entity);
        }
    }

    /**
     * Each strip child has width 0 and weight 1, so N images split the strip's width evenly.
     */
    private UITinyImage addMutilImage() {
        UITinyImage vTinyImage = new UITinyImage(mContext);
        if (vTinyImage.getvImg() != null) {
            vTinyImage.getvImg().setType(0);
        }
        vTinyImage.getvImg().setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams parma = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        vImgMutil.addView(vTinyImage, parma);
        return vTinyImage;
    }

    /**
     * Only type 103 gets a fixed width; every other type fills the parent.
     */
    private int getImageWidth(int layoutType) {
        switch (layoutType) {
            case 103:
                return mContext.getResources().getDimensionPixelOffset(R.dimen.dp_240);
            default:
                return ViewGroup.LayoutParams.MATCH_PARENT;

        }
    }

    /**
     * Types 177 and 53 share the full height; any unknown type falls to the default case, which
     * returns the same h_ui_banner height as type 6.
     */
    private int getImageHeight(int layoutType) {
        switch (layoutType) {
            case 177:
            case 53:
                return mContext.getResources().getDimensionPixelOffset(R.dimen.h_ui_banner_full);
            case 103:
                return mContext.getResources().getDimensionPixelOffset(R.dimen.dp_80);
            default:
            case 6:
                return mContext.getResources().getDimensionPixelOffset(R.dimen.h_ui_banner);
            case 5:
                return mContext.getResources().getDimensionPixelOffset(R.dimen.h_ui_banner_big);
            case 52:
               return mContext.getResources().getDimensionPixelOffset(R.dimen.h_ui_banner_big_full);
        }

    }

    /**
     * The subtitle controls the button container and the title. A present subtitle also gives the
     * container downloadListener, so tapping the row pauses, resumes or opens just like the
     * button. The top-right tip shows only for an app that is not installed and has "show_tip"
     * equal to "1".
     */
    private void initTitle(TinyCardEntity entity) {
        if (TxtUtils.isEmpty(entity.getSubTitle())) {
            rl_btn_container.setVisibility(View.GONE);
            vTitle.setVisibility(View.GONE);
        } else {
            rl_btn_container.setVisibility(View.VISIBLE);
            setDownloadListener(rl_btn_container, entity);
            vTitle.setVisibility(View.VISIBLE);
            vTitle.setText(entity.getSubTitle());

            if(TextUtils.isEmpty(entity.getSubTitle1())) {
                vSubTitle.setVisibility(View.GONE);
            } else {
                vSubTitle.setVisibility(View.VISIBLE);
                vSubTitle.setText(entity.getSubTitle1());
            }
        }
        if (!isAppInstall && SHOW_TIP.equals(mShowTip)) {
            vTopRight.setVisibility(View.VISIBLE);
            vTopRight.setText(R.string.v_banner_downlaod);
        } else {
            vTopRight.setVisibility(View.GONE);
        }
    }

    /**
     * Update Download Button Parameter
     * @param entity TinyCardEntity
     * @param packageName App Package Name
     */
    private void initDownloadButton(TinyCardEntity entity, String packageName) {
        // Branches: buttons off hides the view; a download flag other than "1", or no package,
        // shows the topic with the link icon; an installed package shows "open"; otherwise the
        // status last recorded for the package is restored. mIsHighLight picks the highlight
        // drawables and the text colour.
        if (entity.isShowButton()) {
            vDownload.setVisibility(View.VISIBLE);
            vDownload.setTag(entity);

            if ("1".equals(entity.getIsDownload())) {
                tv_action.setTextColor(tv_action.getResources().getColor(mIsHighLight ?
                        R.color.color_blue : R.color.color_gray_b8));
                if (TextUtils.isEmpty(packageName)) {
                    tv_action.setText(entity.getTopic());
                    vDownloadIcon.setImageResource(mIsHighLight ?
                            R.drawable.ic_ad_link_light : R.drawable.ic_ad_link);
                } else {
                    if (AppUtils.isPackageInstalled(mContext, packageName)) {
                        tv_action.setText(R.string.ui_card_banner_btn_open);
                        vDownloadIcon.setImageResource(mIsHighLight ?
                                R.drawable.ic_ad_open_hightlight : R.drawable.ic_ad_open);
                    } else {
                        // A saved install-success status whose app has since been removed counts
                        // as no status. The "" passed on then reaches the final branch of
                        // refreshDownloadStatus and shows the plain download label.
                        String status = mStatusMap.get(packageName);
                        if("APP_INSTALL_SUCCESS".equals(status)
                                && !AppUtils.isPackageInstalled(mContext, packageName)) {
                            status = null;
                        }
                        refreshDownloadStatus(mPackageName, status == null ? "" : status);
                    }

                    setDownloadListener(vDownload, entity);
                }
            } else {
                tv_action.setText(entity.getTopic());
                vDownloadIcon.setImageResource(mIsHighLight ? R.drawable.ic_ad_link_light
                        : R.drawable.ic_ad_link);
            }
        } else {
            vDownload.setVisibility(View.GONE);
        }
    }

    /**
     * The tag must be the entity, because mOnClickListener opens whatever TinyCardEntity it finds
     * there.
     */
    private void setDownloadListener(View v, TinyCardEntity entity) {
        v.setTag(entity);
        v.setOnClickListener(downloadListener);
    }

    /**
     * feedrow is stored by initCloseButton and read by downloadListener, the feedback callback and
     * initAnim; mRow is the last bound row, used for the reference check in onUIRefresh.
     */
    FeedRowEntity feedrow;
    private FeedRowEntity mRow;

    private List<String> mComments;
    /**
     * Index of the comment shown last. initAnimData shows comment 0, so with three comments the
     * show runnable shows 1, then 2, then wraps back to 0.
     */
    private int mIndex = 0;
    /**
     * Becomes true halfway through initAnim's colour change and is cleared by onItemHide or by
     * binding a different row.
     */
    private boolean mIsHighLight = false;
    private String mDownloadStatus = "";
    /**
     * Together these flags decide what a tap on the button does; callbacks, refreshDownloadStatus
     * and the click handler all update them.
     */
    private boolean isDownloadPause = false;
    private boolean isInDownloadProgress = false;

    /**
     * Refresh Download Task Status.
     * @param packageName Download Task Package Name
     * @param status Download Task Status
     */
    private void refreshDownloadStatus(String packageName, String status) {
        // All work is posted to the UI handler, so download callbacks from any thread can call
        // this. The check against mPackageName runs when the posted task runs, so if the card is
        // rebound to another package before then, the update is dropped.
        AsyncTaskUtils.runOnUIHandler(()-> {
            // A null status does nothing; initDownloadButton passes "" instead, so the default
            // branch still resets the button.
            if (status ==null) {
                return;
            }

            // An event for a package other than the bound one leaves this card untouched. An
            // empty package resets the button to the plain download state and records "" for it
            // in the shared map.
            if (!TextUtils.equals(mPackageName, packageName)) {
                return;
            }
            if (TextUtils.isEmpty(packageName)) {
                mDownloadStatus = "";
                mStatusMap.put(packageName, mDownloadStatus);
                vDownloadIcon.setImageResource(mIsHighLight ? R.drawable.ic_ad_download_highlight
                        : R.drawable.ic_ad_download);
                tv_action.setText(R.string.ui_card_banner_btn_download);
                vDownloadIcon.setVisibility(View.VISIBLE);
                return;
            }

            // The map is updated before the label changes, even for statuses this method does not
            // recognise, so a card rebound later starts from the same state.
            mDownloadStatus = status;
            mStatusMap.put(packageName, mDownloadStatus);

            tv_action.setTextColor(tv_action.getResources().getColor(mIsHighLight ?
                    R.color.color_blue : R.color.color_gray_b8));

            // Example: progress 42 shows the downloading text followed by "42%". A value below 0
            // or of 100 or more leaves the label as it was, although the map already holds the
            // running status.
            if (status.equals("APP_DOWNLOAD_RUNING")) {
                int progress = AdApkDownloadManger.getDownloadProgress(packageName);
                if (progress < 0 || progress >= 100) {
                    return;
                }
                String text = mContext.getResources()
                        .getString(R.string.ui_card_banner_btn_downloading) + progress + "%";
                tv_action.setText(text);
                vDownloadIcon.setImageResource(mIsHighLight ?
                        R.drawable.ic_ad_download_highlight : R.drawable.ic_ad_download);
                vDownloadIcon.setVisibility(View.VISIBLE);
            }
            else if (status.equals("APP_INSTALL_SUCCESS")) {
                tv_action.setText(R.string.ui_card_banner_btn_open);
                vDownloadIcon.setImageResource( mIsHighLight ?
                        R.drawable.ic_ad_open_hightlight : R.drawable.ic_ad_open);
            }
            else if (status.equals("APP_DOWNLOAD_PAUSE")) {
                tv_action.setText(R.string.resume_download);
                vDownloadIcon.setImageResource(mIsHighLight ?
                        R.drawable.ic_ad_download_highlight : R.drawable.ic_ad_download);
                vDownloadIcon.setVisibility(View.VISIBLE);
                // Setting both flags here also covers a pause restored from the map on rebind, so
                // the next tap resumes the download.
                isInDownloadProgress = true;
                isDownloadPause = true;
            }
            else if (status.equals("APP_DOWNLOAD_CANCEL") ||
                    status.equals("APP_DOWNLOAD_FAILED") ) {
                tv_action.setText(R.string.ui_card_banner_btn_download);
                vDownloadIcon.setImageResource(mIsHighLight ?
                        R.drawable.ic_ad_download_highlight : R.drawable.ic_ad_download);
                vDownloadIcon.setVisibility(View.VISIBLE);
            }
            else if (status.equals("APP_INSTALL_START")) {
                tv_action.setText(R.string.installing_nopoint);
                vDownloadIcon.setImageResource(mIsHighLight ?
                        R.drawable.ic_ad_download_highlight : R.drawable.ic_ad_download);
            }
            else {
                // Reached for "", "APP_DOWNLOAD_RESUME" and any unknown status; after a resume the
                // download label stays until the next progress event replaces it.
                vDownloadIcon.setImageResource(mIsHighLight ?
                        R.drawable.ic_ad_download_highlight : R.drawable.ic_ad_download);
                tv_action.setText(R.string.ui_card_banner_btn_download);
                vDownloadIcon.setVisibility(View.VISIBLE);
            }
            return;
        });
    }

    private UITinyImage getLastImgView() {
        // Returns the last UITinyImage in the strip, and only while the strip is visible (layout
        // type 177); otherwise null.
        if (vImgMutil != null && vImgMutil.getVisibility() == View.VISIBLE) {
            for (int i = vImgMutil.getChildCount() - 1; i >= 0; i--) {
                if (vImgMutil.getChildAt(i) instanceof UITinyImage) {
                    return (UITinyImage) vImgMutil.getChildAt(i);
                }
            }
        }
        return null;
    }

    /**
     * Init Xout button, will call Xout SDK & Ad Data Logic
     * @param feedRowEntity FeedRowEntity
     * @param linkEntity LinkEntity of the card target
     * @param packageName App Package Name
     */
    private void initCloseButton(FeedRowEntity feedRowEntity, LinkEntity linkEntity,
                                 final String packageName, final String exdata) {
        // Cards without a tag id get no close controls and keep their image corners; feedrow is
        // still stored for later taps. For the rest, "closeable" and "xoutable" are read from the
        // link with false as the default, and the corner is hidden only when both are true.
        if (TextUtils.isEmpty(feedRowEntity.getShowEntity().getTagId())) {
            vImg.showOrHideCorner(true);
            if (getLastImgView() != null) {
                getLastImgView().showOrHideCorner(true);
            }
            feedrow = feedRowEntity;
            vBottomRight.setVisibility(View.GONE);
            vCloseBtn.setVisibility(View.GONE);
            vCloseBtn.setOnClickListener(null);
            return;
        }

        boolean showClose = FormatUtils.parseBoolean(linkEntity.getParams("closeable"), false);
        final boolean showXout = FormatUtils.parseBoolean(linkEntity.getParams("xoutable"), false);
        feedrow = feedRowEntity;
        vImg.showOrHideCorner(!showClose || !showXout);
        vBottomRight.setVisibility(showClose ? View.VISIBLE : View.GONE);
        mLinkEntity = linkEntity;
        mPackageName = packageName;
        // With "xoutable" true a tap opens the dislike window, whose result goes to
        // mIAdFeedbackListener. Otherwise it asks right away for the row at the current adapter
        // position to be deleted.
        final View.OnClickListener onLinkEventListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (showXout) {
                        xoutUtils.showDislikeWindow(mContext, exdata, mIAdFeedbackListener);
                    } else {
                        DataUtils.getInstance().runUIRefresh("com.pritenor.video.KEY_DELETE_ITEM", getAdapterPosition(), feedrow);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Without a subtitle the control is the bottom-right icon, shown only when "closeable" is
        // true. With a subtitle the close button is always shown and corners stay visible.
        // Example: closeable and xoutable both true with no subtitle hide the corner and show the
        // bottom-right icon.
        if (TextUtils.isEmpty(feedRowEntity.getShowEntity().getSubTitle())) {
            vImg.showOrHideCorner(!showClose || !showXout);
            if (getLastImgView() != null) {
                getLastImgView().showOrHideCorner(!showClose || !showXout ? true : false);
            }
            vBottomRight.setVisibility(showClose ? View.VISIBLE : View.GONE);
            vBottomRight.setOnClickListener(onLinkEventListener);
            vCloseBtn.setVisibility(View.GONE);
            vCloseBtn.setOnClickListener(null);
        } else {
            vImg.showOrHideCorner(true);
            if (getLastImgView() != null) {
                getLastImgView().showOrHideCorner(true);
            }
            vBottomRight.setVisibility(View.GONE);
            vBottomRight.setOnClickListener(null);
            vCloseBtn.setOnClickListener(onLinkEventListener);
            vCloseBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A code of -1 returns without doing anything. Any other code removes the bound package's
     * download, logs the close with the saved link and the row's extra target data, and deletes
     * the row at the current adapter position.
     */
    private IAdFeedbackListener mIAdFeedbackListener = new IAdFeedbackListener.Stub() {
        @Override
        public void onFinished(int code) {
            Log.e("UIBanner", "return code is " + code);
            if (code == -1) {
                return;
            }

            AdApkDownloadManger.removeDownload(mPackageName);
            AdStatisticsUtil.getInstance(mContext).logAdClose(-1, mLinkEntity,
                    LinkEntity.convert(feedrow.getShowEntity().getTargetAddition()));
            DataUtils.getInstance().runUIRefresh("com.pritenor.video.KEY_DELETE_ITEM",
                    getAdapterPosition(), feedrow);
        }
    };

    /**
     * Returns the "payload" parameter of the first extra target link whose host check for "LogEMC"
     * passes, or "" when the entity is null, has no extra data or no link matches. The result is
     * passed to the dislike window.
     */
    private String getExtraData(TinyCardEntity entity) {
        if (EntityUtils.isNotNull(entity)
                && EntityUtils.isNotEmpty(entity.getTargetAddition())) {
            for (String data : entity.getTargetAddition()) {
                if (CUtils.getInstance().checkHost("LogEMC", data)) {
                    LinkEntity linkEntity = new LinkEntity(data);
                    return linkEntity.getParams("payload");
                }
            }
        }

        return "";
    }

    @Override
    public void onUIAttached() {
        super.onUIAttached();
        // startAnim cancels any pending steps first, so attaching again does not run two loops at
        // once.
        startAnim();
        AdApkDownloadManger.addEventListener(listener);
    }

    @Override
    public void onUIDetached() {
        super.onUIDetached();
        // Cancelling here keeps posted runnables and animators from touching the view after
        // detach.
        removeAnim();
        AdApkDownloadManger.removeEventListener(listener);
    }

    private View vAnimAd;
    private int mAnimType = -1;
    /**
     * A Handler built with no arguments uses the looper of the thread that creates the card; every
     * runnable and delayed show or hide is posted through it.
     */
    private Handler mHandler = new Handler();
    /**
     * Distance the right overlay slides: it moves in from this offset to 0 and out from 0 to this
     * offset.
     */
    private int mRightAdDistance = FrameworkApplication.getAppContext().getResources()
            .getDimensionPixelOffset(R.dimen.dp_109);

    private void startAnim() {
        // The loop is a cycle: wait 2000 ms, show over 1000 ms, wait 3000 ms, hide over 1000 ms,
        // then the first wait again, a 7-second period. Before the first show the view is hidden
        // and its offset and alpha reset; a danmu overlay with no comments stays hidden.
        removeAnim();
        if (vAnimAd == null) {
            return;
        }

        if (mAnimType == -1) {
            return;
        }

        if (mAnimType == ANIM_DANMU_AD) {
            if (mComments == null || mComments.size() <= 0) {
                vAnimAd.setVisibility(View.GONE);
                return;
            }
        }

        vAnimAd.setVisibility(View.GONE);
        vAnimAd.setTranslationX(0);
        vAnimAd.setAlpha(1);
        mHandler.postDelayed(mShowAdAnim, 2000);
    }

    private void removeAnim() {
        // Listeners are removed before cancel because cancelling calls onAnimationEnd, and their
        // end handlers would otherwise post the next step again.
        mHandler.removeCallbacks(mHideAdAnim);
        mHandler.removeCallbacks(mShowAdAnim);
        if (mHideAnim != null) {
            mHideAnim.removeAllListeners();
            mHideAnim.cancel();
        }

        if (mShowAnim != null) {
            mShowAnim.removeAllListeners();
            mShowAnim.cancel();
        }
    }


    // ALPHA = 0.0 when hide, ALPHA = 1.0 when show
    ObjectAnimator mHideAnim = null;
    private Runnable mHideAdAnim = new Runnable() {
        @Override
        public void run() {
            // A right overlay slides out to the right and a danmu overlay fades out; with any
            // other type no animator is built and the loop stops. When the hide ends, the show is
            // posted 2000 ms later.
            if (vAnimAd == null) {
                return;
            }
            if (mHideAnim != null) {
                mHideAnim.removeAllListeners();
                mHideAnim.cancel();
                mHideAnim = null;
            }

            switch (mAnimType) {
                case ANIM_RIGHT_AD:
                    mHideAnim = ObjectAnimator.ofFloat(vAnimAd, "translationX", 0, mRightAdDistance);
                    break;
                case ANIM_DANMU_AD:
                    mHideAnim = ObjectAnimator.ofFloat(vAnimAd, "alpha", 1, 0);
                    break;
            }

            if (mHideAnim == null) {
                return;
            }

            mHideAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mHandler.postDelayed(mShowAdAnim, 2000);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            mHideAnim.setDuration(1000);
            mHideAnim.start();
        }
    };

    ObjectAnimator mShowAnim = null;
    private Runnable mShowAdAnim = new Runnable() {
        @Override
        public void run() {
            // The view is made visible before animating. A danmu overlay moves to the next
            // comment, wrapping at the end of the list, and fades in; a right overlay slides back
            // to 0. When the show ends, the hide is posted 3000 ms later.
            if (vAnimAd == null) {
                return;
            }
            if (mShowAnim != null) {
                mShowAnim.removeAllListeners();
                mShowAnim.cancel();
                mShowAnim = null;
            }

            vAnimAd.setVisibility(View.VISIBLE);
            switch (mAnimType) {
                case ANIM_RIGHT_AD:
                    mShowAnim = ObjectAnimator.ofFloat(vAnimAd, "translationX", mRightAdDistance, 0);
                    break;
                case ANIM_DANMU_AD:
                    if (mComments != null && mComments.size() > 0) {
                        mIndex += 1;
                        if (mIndex >= mComments.size()) {
                            mIndex = 0;
                        }
                        mDanmuComment.setText(mComments.get(mIndex));
                    }
                    mShowAnim = ObjectAnimator.ofFloat(vAnimAd, "alpha", 0, 1);
                    break;
            }

            if (mShowAnim == null) {
                return;
            }

            mShowAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mHandler.postDelayed(mHideAdAnim, 3000);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

            });
            mShowAnim.setDuration(1000);
            mShowAnim.start();
        }
    };

    /**
     * Sets the image group's height to the screen width times the style ratio; example: width 1080
     * and ratio 0.5 give 540. A ratio of 0 or less, or a style that is not a BannerStyle, returns
     * false and changes nothing.
     */
    private boolean setStyle(BaseStyleEntity styleEntity) {
        if (styleEntity instanceof BannerStyle) {
            BannerStyle style = (BannerStyle) styleEntity;
            if(style.getRadio() <= 0) return false;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) vImgGroup.getLayoutParams();
            params.height = (int) (DeviceUtils.getInstance().getScreenWidthPixels() * style.getRadio());
            vImgGroup.setLayoutParams(params);
            return true;
        }
        return false;
    }

    /**
     * Set when a rebind clears a leftover highlight and cleared by onItemHide, so that reset
     * happens once per show.
     */
    private boolean justShow = false;
    /**
     * Static, so one map is shared by every banner instance and survives view recycling. A card
     * rebound to a package reads the last status any card recorded for it. Keys may be empty,
     * because refreshes for an empty package store "" under it.
     */
    private static HashMap<String, String> mStatusMap = new HashMap<>();
    @Override
    public void onItemShow() {
        // The same listener object is also added on attach; onItemHide and onUIDetached each
        // remove it.
        initAnim();
        AdApkDownloadManger.addEventListener(listener);
    }

    @Override
    public void onItemHide() {
        // Clearing the highlight makes the colour animation play again the next time the item
        // shows.
        justShow = false;
        mIsHighLight = false;
        AdApkDownloadManger.removeEventListener(listener);
    }

    /**
     * Scroll text color from dark to light
     */
    public void initAnim() {
        // Runs only when not highlighted. The text colour moves between the two ARGB values over
        // 500 ms after a 1000 ms delay. Once the fraction reaches 0.5, about 1250 ms after start,
        // and only while the icon is visible, the highlight flag is set once and the button is
        // rebuilt with highlight drawables. The icon fades in over 500 ms starting at 1200 ms.
        if(!mIsHighLight) {
            ValueAnimator colorAnim = ValueAnimator.ofArgb(0xffb8b8b8, 0xff0c80ff);
            colorAnim.setStartDelay(1000);
            colorAnim.setDuration(500);
            colorAnim.setEvaluator(new ArgbEvaluator());
            colorAnim.setRepeatCount(0);
            colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    tv_action.setTextColor((int) valueAnimator.getAnimatedValue());
                    tv_action.invalidate();
                    if(valueAnimator.getAnimatedFraction() >= 0.5) {
                        if(!mIsHighLight && vDownloadIcon.getVisibility() == View.VISIBLE) {
                            mIsHighLight = true;
                            if(feedrow != null) {
                                initDownloadButton(feedrow.getShowEntity(), mPackageName);
                            }
                            vDownloadIcon.invalidate();
                        }
                    }
                }
            });

            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setStartOffset(1200);
            anim.setDuration(colorAnim.getDuration());
            vDownloadIcon.startAnimation(anim);
            colorAnim.start();
        }
    }
}
