/*
 * Binds a feed row's first item to an ad card with an image, title, subtitle, description, a
 * download-state label and a close button. onUIRefresh handles two keys. ACTION_SET_VALUE fills
 * the views and resets per-card state. The package-status key feeds refreshDownloadStatus, which
 * posts label updates to the UI handler. mAdPackageName and mDownloadStatus are shared by binding,
 * status updates and onClick: a tap resumes a paused download, is ignored while one is running,
 * and otherwise opens the item's target. The close button opens a dislike window, and its feedback
 * listener removes the download, logs the close and asks the feed to delete this position.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.launcher.download.AdApkDownloadManger;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.statistics.AdStatisticsUtil;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.ui.PointLoadingView;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.framework.utils.xoutUtils;
import com.xiaomi.ad.feedback.IAdFeedbackListener;

/**
 * @Description: 广告卡片，右上角带关闭按钮
 */
public class UIListWideV3 extends UIRecyclerBase {
    private UITinyImage vUIImg;
    private TextView vTitle;
    private TextView vSubtitle;

    private View mLayoutDownloadState;
    private TextView mTvDownloadState;
    private PointLoadingView mPointLoadingView;
    private ImageView mIvClose;

    /**
     * Package of the bound item, stored by initCloseButton. onClick resumes a download for it and
     * the feedback listener removes its download.
     */
    private String mPackageName;
    /**
     * Last status accepted for mAdPackageName, where empty means no status yet. It is cleared when
     * the card is rebound to a different package.
     */
    private String mDownloadStatus;
    /**
     * Package of the currently bound item. refreshDownloadStatus drops any status whose package
     * differs from it.
     */
    private String mAdPackageName;

    /**
     * Kept by initCloseButton so the feedback listener can log the close against the bound item.
     */
    private LinkEntity mLinkEntity;
    private TinyCardEntity mTinyCardEntity;
    private FeedRowEntity mFeedRowEntity;

    private TextView vDesc;

    public UIListWideV3(Context context, ViewGroup parent, int duration, int layoutId) {
        super(context, parent, layoutId, duration);
    }

    @Override
    public void initFindViews() {
        vUIImg = (UITinyImage) findViewById(R.id.ui_img);
        // CENTER_INSIDE scales the image down to fit without cropping it.
        vUIImg.getvImg().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        vTitle = (TextView) findViewById(R.id.v_title);
        vSubtitle = (TextView) findViewById(R.id.v_subtitle);

        mLayoutDownloadState = findViewById(R.id.layout_download_state);
        mTvDownloadState = (TextView) findViewById(R.id.v_download_state);
        mPointLoadingView = (PointLoadingView) findViewById(R.id.point_loading);

        mIvClose = (ImageView) findViewById(R.id.iv_close);

        vDesc = (TextView) findViewById(R.id.v_desc);

        // The style is applied only after every view is found, because onStyleDark and
        // onStyleLight recolor those views.
        setStyle(getStyle());
    }

    @Override
    public void onUIRefresh(String key, int value, Object obj) {
        //更新下载状态
        if (key.equals("com.pritenor.video.packagestatus") && MiuiUtils.isMIUIV9Above()) {
            try {
                // The payload is expected as a String array holding the package name and then the
                // status. A wrong type or a shorter array throws here and is caught, so the update
                // is skipped.
                String[] stats = (String[]) obj;
                refreshDownloadStatus(stats[0], stats[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        if (key.equals("ACTION_SET_VALUE") && obj instanceof FeedRowEntity) {
            vUIImg.setBackgroundColor(mContext.getResources().getColor(R.color.c_black));

            FeedRowEntity entity = (FeedRowEntity) obj;
            // The row is stored before the empty check, so the delete request from the feedback
            // listener refers to the latest row even when nothing is drawn.
            mFeedRowEntity = entity;
            if (EntityUtils.isEmpty(entity.getList())) {
                return;
            }

            // Only the first item of the row is shown on this card.
            TinyCardEntity tiny = entity.get(0);
            vUIImg.onUIRefresh("ACTION_SET_VALUE", 0, tiny);

            if (TxtUtils.isEmpty(tiny.getTitle())) {
                vTitle.setVisibility(View.GONE);
            } else {
                vTitle.setVisibility(View.VISIBLE);
                vTitle.setText(tiny.getTitle());
            }

            if (TxtUtils.isEmpty(tiny.getSubTitle())) {
                vSubtitle.setVisibility(View.GONE);
            } else {
                vSubtitle.setVisibility(View.VISIBLE);
                vSubtitle.setText(tiny.getSubTitle());
            }

            if (TxtUtils.isEmpty(tiny.getDesc())) {
                vDesc.setVisibility(View.GONE);
            } else {
                vDesc.setVisibility(View.VISIBLE);
                vDesc.setText(tiny.getDesc());
            }

            // The image is made non-clickable so taps reach vView. Its tag carries the item that
            // onClick reads.
            vUIImg.setClickable(false);
            vView.setTag(tiny);
            vView.setOnClickListener(eClick);

            //初始化下载动画状态
            LinkEntity link = new LinkEntity(tiny.getTarget());
            String packageName = link.getParams("package_name");
            // Status is reset only when a previous package existed and differs from the new one.
            // Rebinding the same package keeps its status, so a paused download still shows the
            // resume label.
            if (!TextUtils.isEmpty(mAdPackageName) && !mAdPackageName.equals(packageName)) {
                mDownloadStatus = "";
            }
            mAdPackageName = packageName;
            initDownloadStateButton(packageName);

            // 初始化关闭按钮
            String extraData = getExtraData(tiny);
            // extraData comes from getExtraData and is empty when no matching target addition
            // exists.
            initCloseButton(tiny, link, packageName, extraData);
        }
    }

    /**
     * Returns the payload parameter of the first target-addition link whose host passes the LogEMC
     * check in CUtils. Returns an empty string when the item is null, has no additions, or none of
     * them match.
     */
    private String getExtraData(TinyCardEntity tiny) {
        if (EntityUtils.isNotNull(tiny) && EntityUtils.isNotEmpty(tiny.getTargetAddition())) {
            for (String s : tiny.getTargetAddition()) {
                if (CUtils.getInstance().checkHost("LogEMC", s)) {
                    LinkEntity link = new LinkEntity(s);
                    return link.getParams("payload");
                }
            }
        }
        return "";
    }

    private void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof TinyCardEntity) {
            // The status read here belongs to the bound package. Paused resumes through
            // mPackageName and running swallows the tap. Any other status, including empty, falls
            // through to opening the link.
            if ("APP_DOWNLOAD_PAUSE".equals(mDownloadStatus)) {
                AdApkDownloadManger.resumeDownload(mPackageName);
                return;
            } else if ("APP_DOWNLOAD_RUNING".equals(mDownloadStatus)) {
                return;
            }
            TinyCardEntity tiny = (TinyCardEntity) tag;
            CUtils.getInstance().openLink(mContext, tiny.getTarget(), tiny.getTargetAddition(), null, null, 0);
        }
    }

    //初始化下载动画状态
    private void initDownloadStateButton(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            // Without a package name the whole state area is hidden.
            mLayoutDownloadState.setVisibility(View.GONE);
            return;
        }
        mLayoutDownloadState.setVisibility(View.VISIBLE);
        // The loading dots are hidden first. Only the running and install-start statuses turn them
        // back on.
        mPointLoadingView.setVisibility(View.GONE);

        // An installed package always shows the open label, whatever status is stored.
        if (AppUtils.isPackageInstalled(mContext, packageName)) {
            mTvDownloadState.setTextColor(ContextCompat.getColor(mContext, R.color.c_5));
            mTvDownloadState.setText(R.string.ui_card_banner_btn_open);
        } else {
            if (TextUtils.isEmpty(mDownloadStatus)) {
                mTvDownloadState.setTextColor(ContextCompat.getColor(mContext, R.color.c_5));
                mTvDownloadState.setText(R.string.ui_card_banner_btn_download);
            } else {
                // A status kept from an earlier bind of the same package is replayed through
                // refreshDownloadStatus. The label then changes only when the posted task runs.
                refreshDownloadStatus(packageName, mDownloadStatus);
            }
        }
    }

    //更新下载动画状态
    private void refreshDownloadStatus(final String packageName, final String downloadStatus) {
        // The package check runs when the posted task executes, not when it is posted. A status
        // for another package, or one that arrives after the card was rebound to another package,
        // is dropped and leaves mDownloadStatus as it is.
        AsyncTaskUtils.runOnUIHandler(new Runnable() {

            @Override
            public void run() {

                if (!TextUtils.isEmpty(packageName) && packageName.equals(mAdPackageName)) {
                    // The status is stored even when it matches none of the branches below, and in
                    // that case the label keeps its previous text.
                    mDownloadStatus = downloadStatus;

                    if (downloadStatus.equals("APP_DOWNLOAD_RUNING")) {
                        int progress = AdApkDownloadManger.getDownloadProgress(packageName);
                        mTvDownloadState.setTextColor(ContextCompat.getColor(mContext, R.color.c_black_30));
                        // A progress of zero or less shows the downloading text with no
                        // percentage. A progress of 45 appends 45%.
                        String percent = progress > 0 ? progress + "%" : "";
                        String text = mContext.getResources().getString(R.string.ui_card_banner_btn_downloading) + percent;
                        mTvDownloadState.setText(text);
                        mPointLoadingView.setVisibility(View.VISIBLE);
                    } else if (downloadStatus.equals("APP_INSTALL_SUCCESS")) {
                        mTvDownloadState.setTextColor(ContextCompat.getColor(mContext, R.color.c_5));
                        mTvDownloadState.setText(R.string.ui_card_banner_btn_open);
                        mPointLoadingView.setVisibility(View.GONE);
                    } else if (downloadStatus.equals("APP_DOWNLOAD_PAUSE")) {
                        mTvDownloadState.setTextColor(ContextCompat.getColor(mContext, R.color.c_5));
                        mTvDownloadState.setText(R.string.resume_download);
                        mPointLoadingView.setVisibility(View.GONE);
                    } else if (downloadStatus.equals("APP_DOWNLOAD_CANCEL") ||
                            downloadStatus.equals("APP_DOWNLOAD_FAILED")) {
                        mTvDownloadState.setTextColor(ContextCompat.getColor(mContext, R.color.c_5));
                        mTvDownloadState.setText(R.string.ui_card_banner_btn_download);
                        mPointLoadingView.setVisibility(View.GONE);
                    } else if (downloadStatus.equals("APP_INSTALL_START")) {
                        mTvDownloadState.setTextColor(ContextCompat.getColor(mContext, R.color.c_black_30));
                        mTvDownloadState.setText(R.string.installing_nopoint);
                        mPointLoadingView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    //初始化关闭按钮
    private void initCloseButton(TinyCardEntity mTinyCardEntity, LinkEntity mLinkEntity, String mPackageName, String extraData) {
        // The parameters share the fields' names, so the this-qualified assignments keep them for
        // onClick and the feedback listener. extraData is captured by the click lambda instead.
        this.mPackageName = mPackageName;
        this.mLinkEntity = mLinkEntity;
        this.mTinyCardEntity = mTinyCardEntity;
        mIvClose.setOnClickListener((v) -> {
            try {
                // Any exception while opening the dislike window is caught and printed, so the tap
                // has no further effect.
                xoutUtils.showDislikeWindow(mContext, extraData, mIAdFeedbackListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onStyleDark() {

        // These null checks cover a style call made before initFindViews has assigned the views.
        if (vTitle != null) {
            vTitle.setTextColor(mContext.getResources().getColor(R.color.c_black));
        }

        if (vSubtitle != null) {
            vSubtitle.setTextColor(mContext.getResources().getColor(R.color.c_black_60));
        }

        if (mTvDownloadState != null) {
            mTvDownloadState.setTextColor(mContext.getResources().getColor(R.color.c_black_30));
        }
        if (vDesc != null) {
            vDesc.setTextColor(mContext.getResources().getColor(R.color.c_black_60));
        }

    }

    @Override
    public void onStyleLight() {

        if (vTitle != null) {
            vTitle.setTextColor(mContext.getResources().getColor(R.color.c_0));
        }

        if (vSubtitle != null) {
            vSubtitle.setTextColor(mContext.getResources().getColor(R.color.c_0));
        }

        if (mTvDownloadState != null) {
            mTvDownloadState.setTextColor(mContext.getResources().getColor(R.color.c_0));
        }

        if (vDesc != null) {
            vDesc.setTextColor(mContext.getResources().getColor(R.color.c_0));
        }

    }

    @Override
    public void onUIAttached() {
        // Registration with DataUtils lasts only while the view is attached, because onUIDetached
        // removes it.
        DataUtils.getInstance().addUI(this);
    }

    @Override
    public void onUIDetached() {
        DataUtils.getInstance().removeUI(this);
    }

    //广告关闭回调，通知信息流删除当前位置卡片
    private IAdFeedbackListener mIAdFeedbackListener = new IAdFeedbackListener.Stub() {
        @Override
        public void onFinished(int errorCode) {
            if (errorCode == -1) {
                // -1 时不做任何处理
                return;
            }
            // Any code other than -1 counts as a close. The download for mPackageName is removed,
            // and the close is logged with the link and target additions saved by initCloseButton.
            AdApkDownloadManger.removeDownload(mPackageName);
            AdStatisticsUtil.getInstance(mContext).logAdClose(-1, mLinkEntity, LinkEntity.convert(mTinyCardEntity.getTargetAddition()));
            // getAdapterPosition is read when the callback runs, so the delete request uses the
            // card's current position together with the stored row.
            DataUtils.getInstance().runUIRefresh("com.pritenor.video.KEY_DELETE_ITEM", getAdapterPosition(), mFeedRowEntity);
        }
    };

    /* ****************************************************************************** */
    /* ********************************** ClickListener ***************************** */
    /* ****************************************************************************** */
    private View.OnClickListener eClick = v -> onClick(v);
}
