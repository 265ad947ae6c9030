/*
 * Renders one native ad banner card in a feed list: on each ACTION_SET_VALUE it advances the row
 * to its next card, then fills the image, title block, ad icon, action button and close button
 * from that card. The card's target link supplies the package_name, closeable and xoutable
 * parameters, and its extra-link list supplies a payload for the dislike window. The package name
 * and download flag are kept in fields so onUIResume can recheck install state. Banner taps open
 * the card's target; the close button either deletes the row at once or goes through the dislike
 * window, whose callback removes the download, logs the close and deletes the row.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.launcher.download.AdApkDownloadManger;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.statistics.AdStatisticsUtil;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.impl.IUIResumeListener;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.FormatUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.framework.utils.xoutUtils;
import com.xiaomi.ad.feedback.IAdFeedbackListener;

import java.util.List;

public class UIBannerNative2 extends UIRecyclerBase implements IUIResumeListener {


    protected RelativeLayout mBannerLayout;
    protected RelativeLayout mBtnContainer;
    protected ImageView mImg;
    private TextView mTitle, mCountTxt;
    protected TextView mAdOwner;
    private ImageView mAdIcon;
    private ImageView mMaskBg;
    private ImageView vBottomRight;
    private TextView mDownloadText;
    /**
     * Row saved by initCloseButton and read later by the close click and the feedback callback.
     */
    private FeedRowEntity mFeedEntity;
    private LinkEntity mLinkEntity;
    /**
     * Card type parsed on each refresh; a value of 1 hides the title block in initTitle.
     */
    private int mType;

    public UIBannerNative2(Context context, ViewGroup parentView, int pos) {
        super(context, parentView, R.layout.ui_card_banner_native2, pos);
    }

    public UIBannerNative2(Context context, ViewGroup parentView, int resId, int pos) {
        super(context, parentView, resId, pos);
    }

    @Override
    public void initFindViews() {

        mBannerLayout = (RelativeLayout) findViewById(R.id.rl_banner);
        mBtnContainer = (RelativeLayout) findViewById(R.id.rl_btn_container);
        mImg = (ImageView) findViewById(R.id.banner_img);
        mAdOwner = (TextView) findViewById(R.id.v_title);
        FontUtils.setTypeface(mAdOwner, FontUtils.MIPRO_REGULAR);
        mTitle = (TextView) findViewById(R.id.ad_title_1);
        mCountTxt = (TextView) findViewById(R.id.count_txt);
        mAdIcon = (ImageView) findViewById(R.id.icon);
        mMaskBg = (ImageView) findViewById(R.id.mask_bg);
        mDownloadText = (TextView) findViewById(R.id.tv_action);
    }

    /**
     * Target link's package_name, kept for onUIResume and for removing the download after a
     * dislike.
     */
    private String mPackageName;

    /**
     * Card's download flag as a string; "0" hides the action button.
     */
    private String isDownload;

    @Override
    public void onUIRefresh(String action, int arg, Object obj) {

        if ("ACTION_SET_VALUE".equals(action)) {

            if (obj instanceof FeedRowEntity) {
                FeedRowEntity entity = (FeedRowEntity) obj;

                if (EntityUtils.isNotEmpty(entity.getList())) {
                    try {
                        // The index is advanced once per refresh, before any getShowEntity call
                        // here or in initImage.
                        entity.nextIndex();
                        TinyCardEntity result = entity.getShowEntity();
                        // A type that is not a number throws here, and the catch below then clears
                        // both tags.
                        mType = Integer.valueOf(result.getType());
                        LinkEntity linkEntity = new LinkEntity(result.getTarget());
                        mPackageName = linkEntity.getParams("package_name");
                        isDownload = result.getIsDownload();
                        // Uses the fields just set; onUIResume reuses the same pair.
                        initDownloadButton(isDownload, mPackageName);
                        initImage(entity);

                        initTitle(result);

                        // The payload is an empty string when no extra link matches.
                        initCloseButton(entity, linkEntity, getExtraData(result));

                        // The card is stored as the tag so mOnClickListener can read it back on a
                        // tap.
                        mBannerLayout.setTag(result);
                        mBannerLayout.setOnClickListener(mOnClickListener);
                        mBtnContainer.setTag(result);
                        mBtnContainer.setOnClickListener(mOnClickListener);
                        // 回传数据，每个卡片只记录一次
                        if (!TextUtils.isEmpty(result.getTagId())
                                && result.getLogTime("setData") == 0) {
                            // The time is stamped before logging, so a later refresh of the same
                            // card finds a nonzero time and skips the report.
                            result.setLogTime("setData", System.currentTimeMillis());
                            AdStatisticsUtil.logAdSetData2Business(result.getTagId());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // With the tags cleared, both click listeners ignore taps on a half-filled
                        // card.
                        mBannerLayout.setTag(null);
                        mBtnContainer.setTag(null);
                    }
                }
            }
        }
    }

    /**
     * Hides the button when there is no package or the flag is "0"; otherwise it reads open if the
     * package is installed and download if not. A null flag with a package still shows the button.
     */
    private void initDownloadButton(String isDownload, String packageName) {
        if (TextUtils.isEmpty(packageName) || "0".equals(isDownload)) {
            // 未下载情况
            mDownloadText.setVisibility(View.GONE);
        } else {
            mDownloadText.setVisibility(View.VISIBLE);

            if (AppUtils.isPackageInstalled(mContext, packageName)) {
                mDownloadText.setText(R.string.ui_card_banner_btn_open);
            } else {
                mDownloadText.setText(R.string.v_banner_downlaod);
            }
        }
    }

    private void initImage(FeedRowEntity entity) {
        TinyCardEntity result = entity.getShowEntity();
        String imgUrl = TxtUtils.isEmpty(result.getImageUrl(), result.getImageUrl1());
        ImgUtils.load(mImg, imgUrl, R.drawable.d_1, 0, R.drawable.bg_default_tiny_image, result.isGif());
    }

    /**
     * Type 1 or an empty title hides the title, hint and mask together; otherwise the title and
     * mask show, and the hint only when its text is present.
     */
    private void initTitle(TinyCardEntity result) {
        if (TextUtils.isEmpty(result.getTitle()) || (mType == 1)) {
            mTitle.setVisibility(View.GONE);
            mCountTxt.setVisibility(View.GONE);
            mMaskBg.setVisibility(View.GONE);
        } else {
            mTitle.setText(result.getTitle());
            mTitle.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(result.getHintTop())) {
                mCountTxt.setVisibility(View.VISIBLE);
                mCountTxt.setText(result.getHintTop());
            } else {
                mCountTxt.setVisibility(View.GONE);
            }
            mMaskBg.setVisibility(View.VISIBLE);
        }
        // The third image URL is the ad icon; without it the bundled default icon is used.
        if (!TextUtils.isEmpty(result.getImageUrl2())) {
            ImgUtils.load(mAdIcon, result.getImageUrl2());
        } else {
            mAdIcon.setImageResource(R.drawable.ic_ad_normal);
        }

        // An empty subtitle leaves whatever text the owner view already held.
        if (!TxtUtils.isEmpty(result.getSubTitle())) {
            mAdOwner.setText(result.getSubTitle());
        }
    }

    /**
     * Scans the extra links in order and returns the payload parameter of the first one checkHost
     * accepts for LogEMC, or an empty string for a null card, no links or no match.
     */
    private String getExtraData(TinyCardEntity entity) {
        String result = "";
        if (EntityUtils.isNotNull(entity)) {
            if (EntityUtils.isNotEmpty(entity.getTargetAddition())) {
                List<String> lists = entity.getTargetAddition();
                for (String url : lists) {
                    if (CUtils.getInstance().checkHost("LogEMC", url)) {
                        result = new LinkEntity(url).getParams("payload");
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Both flags are read from the target link with false as the fallback, and the listener is
     * replaced on every refresh.
     */
    private void initCloseButton(FeedRowEntity entity, LinkEntity mLinkEntity, final String exdata) {
        boolean enableClose = FormatUtils.parseBoolean(mLinkEntity.getParams("closeable"), false);
        final boolean xoutAble = FormatUtils.parseBoolean(mLinkEntity.getParams("xoutable"), false);
        mFeedEntity = entity;
        vBottomRight = (ImageView) findViewById(R.id.close_btn);
        vBottomRight.setVisibility(enableClose ? View.VISIBLE : View.GONE);
        this.mLinkEntity = mLinkEntity;
        vBottomRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With xoutable, mIAdFeedbackListener deletes the row after the window;
                    // without it the row goes at once, using the adapter position at tap time.
                    if (xoutAble) {
                        xoutUtils.showDislikeWindow(mContext, exdata, mIAdFeedbackListener);
                    } else {
                        DataUtils.getInstance().runUIRefresh("com.pritenor.video.KEY_DELETE_ITEM", getAdapterPosition(), mFeedEntity);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Shared by the banner and the button container; any tag that is not a card, such as the null
     * set after a failure, is ignored.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            if (obj instanceof TinyCardEntity) {
                TinyCardEntity result = (TinyCardEntity) obj;
                CUtils.getInstance().openLink(v.getContext(), result.getTarget(), result.getTargetAddition(), null, null, 0);
            }
        }
    };
    private IAdFeedbackListener mIAdFeedbackListener = new IAdFeedbackListener.Stub() {
        @Override
        public void onFinished(int result) {
            // A result of -1 returns early, leaving the row, the download and the logs untouched.
            if (result == -1) {
                return;
            }
            // The steps run in this order: drop the download for the saved package, log the close
            // with the saved link and the card's extra links, then delete the row.
            AdApkDownloadManger.removeDownload(mPackageName);
            AdStatisticsUtil.getInstance(mContext).logAdClose(-1, mLinkEntity, LinkEntity.convert(mFeedEntity.getShowEntity().getTargetAddition()));
            DataUtils.getInstance().runUIRefresh("com.pritenor.video.KEY_DELETE_ITEM", getAdapterPosition(), mFeedEntity);
        }
    };

    @Override
    public void onUIResume() {
        initDownloadButton(isDownload, mPackageName);
    }


}
