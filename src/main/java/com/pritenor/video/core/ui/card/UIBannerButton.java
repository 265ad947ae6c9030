/*
 * Renders the first card of a feed row with title, subtitle, image and a topic label, opens its
 * target link on click, and offers a dislike window from the ad icon. onUIRefresh stores the row
 * and calls setData. When the row's tag is a MediaData.Media, setData also tracks reader show and
 * click events, and it reports the card's tag id to ad statistics once per card. initCloseButton
 * saves the package name, link and card in fields that the feedback listener reads later, so the
 * listener acts on the most recently bound card.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.launcher.download.AdApkDownloadManger;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.common.statistics.AdStatisticsUtil;
import com.pritenor.video.common.statistics.TrackerUtils;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIImageView;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.xoutUtils;
import com.xiaomi.ad.feedback.IAdFeedbackListener;

import java.util.HashMap;
import java.util.Map;

public class UIBannerButton extends UIRecyclerBase {

    private TextView vSubTitle, vTopic, vTitle;
    private UIImageView vImg;
    private View mViewAdIcon;
    private String mPackageName;
    private LinkEntity mLinkEntity;
    private TinyCardEntity mTinyCardEntity;
    private FeedRowEntity mFeedRowEntity;

    /**
     * Callback from the dislike window. An id of -1 does nothing. Any other id cancels the
     * package's download, logs the ad close, and asks for the stored row to be removed through a
     * KEY_DELETE_ITEM refresh at this holder's adapter position.
     */
    private IAdFeedbackListener mIAdFeedbackListener = new IAdFeedbackListener.Stub() {
        @Override
        public void onFinished(int id) {
            Log.e("UIBanner", "return code is " + id);
            if (id == -1) {
                return;
            } else {
                AdApkDownloadManger.removeDownload(mPackageName);
                AdStatisticsUtil.getInstance(mContext).logAdClose(-1, mLinkEntity, LinkEntity.convert(mTinyCardEntity.getTargetAddition()));
                DataUtils.getInstance().runUIRefresh("com.pritenor.video.KEY_DELETE_ITEM", getAdapterPosition(), mFeedRowEntity);
            }
        }
    };

    public UIBannerButton(Context context, ViewGroup viewGroup, int index) {
        super(context, viewGroup, R.layout.ui_card_topic, index);
    }

    @Override
    public void initFindViews() {
        vTitle = (TextView) vView.findViewById(R.id.v_title);
        vSubTitle = (TextView) vView.findViewById(R.id.v_sub_title);
        vTopic = (TextView) vView.findViewById(R.id.v_topic);
        vImg = (UIImageView) vView.findViewById(R.id.v_img);
        mViewAdIcon = vView.findViewById(R.id.iv_ad);
    }

    @Override
    public void onUIRefresh(String key, int position, Object object) {
        if (key.equals("ACTION_SET_VALUE") && object instanceof FeedRowEntity) {
            FeedRowEntity banner = (FeedRowEntity) object;
            // The row is stored before the size check, so an empty row leaves the views showing
            // the previous card but becomes the row a later dislike removes.
            mFeedRowEntity = banner;
            if (banner.size() > 0) {
                setData(banner);
            }
        }
    }

    private void setData(FeedRowEntity data) {
        // Only the first card is shown. The package name for the topic label comes from the
        // package_name parameter of the card's target link.
        TinyCardEntity tinyCardEntity = data.getList().get(0);
        vTitle.setText(tinyCardEntity.getTitle());
        vSubTitle.setText(tinyCardEntity.getSubTitle());
        LinkEntity linkEntity = new LinkEntity(tinyCardEntity.getTarget());
        String packageName = linkEntity.getParams("package_name");
        initTopicButton(packageName, tinyCardEntity.getTopic());
        ImgUtils.load(vImg, tinyCardEntity.getImageUrl());

        // The click listener captures the tag and card, so clicks track and open the card bound at
        // that time.
        final Object tag = data.getTag();
        if (tag != null && tag instanceof MediaData.Media) {
            TrackerUtils.trackMiDev("v2_detail", "video_reader_show", createStatisticsParams((MediaData.Media)tag, tinyCardEntity));
        }

        vView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tag != null && tag instanceof MediaData.Media) {
                    TrackerUtils.trackMiDev("v2_detail", "video_reader_click", createStatisticsParams((MediaData.Media)tag, tinyCardEntity));
                }
                CUtils.getInstance().openLink(mContext, tinyCardEntity.getTarget(), tinyCardEntity.getTargetAddition(), null, null, 0);
            }
        });
        initCloseButton(tinyCardEntity, linkEntity, packageName, getExtraData(tinyCardEntity));
        // The report is sent once per card: the first bind stamps the setData log time, so a
        // rebind sees a non-zero value and skips it. Cards without a tag id are never reported.
        if (!TextUtils.isEmpty(tinyCardEntity.getTagId()) && tinyCardEntity.getLogTime("setData") == 0) {
            tinyCardEntity.setLogTime("setData", System.currentTimeMillis());
            AdStatisticsUtil.logAdSetData2Business(tinyCardEntity.getTagId());
        }
    }

    // Payload of the first LogEMC link among the target additions
    private String getExtraData(TinyCardEntity tinyCardEntity) {
        // Returns an empty string when the card is null, has no target additions, or none of them
        // pass the LogEMC host check.
        if (EntityUtils.isNotNull(tinyCardEntity) && EntityUtils.isNotEmpty(tinyCardEntity.getTargetAddition())) {
            for (String url : tinyCardEntity.getTargetAddition()) {
                if (CUtils.getInstance().checkHost("LogEMC", url)) {
                    return new LinkEntity(url).getParams("payload");
                }
            }
        }
        return "";
    }

    /**
     * Any topic other than the fixed string shows as black text. For that string, the label is
     * hidden when there is no package name. It shows the open string in colour c_5 when the
     * package is installed, and the topic in black otherwise.
     */
    private void initTopicButton(String packageName, String topic) {
        if (!"\u4e0b\u8f7d".equals(topic)) {
            vTopic.setVisibility(View.VISIBLE);
            vTopic.setTextColor(ContextCompat.getColor(mContext, R.color.c_black));
            vTopic.setText(topic);
            return;
        }
        if (TextUtils.isEmpty(packageName)) {
            vTopic.setVisibility(View.GONE);
            return;
        }
        vTopic.setVisibility(View.VISIBLE);
        if (AppUtils.isPackageInstalled(mContext, packageName)) {
            vTopic.setTextColor(ContextCompat.getColor(mContext, R.color.c_5));
            vTopic.setText(R.string.open);
        } else {
            vTopic.setTextColor(ContextCompat.getColor(mContext, R.color.c_black));
            vTopic.setText(topic);
        }
    }

    private void initCloseButton(TinyCardEntity tinyCardEntity, LinkEntity linkEntity, String packageName, String payload) {
        mPackageName = packageName;
        mLinkEntity = linkEntity;
        mTinyCardEntity = tinyCardEntity;
        // Exceptions from opening the dislike window are printed and otherwise ignored.
        mViewAdIcon.setOnClickListener(view -> {
            try {
                xoutUtils.showDislikeWindow(mContext, payload, mIAdFeedbackListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * The media supplies eid and video_title; the card supplies book title, subtitle and target.
     */
    private Map<String, Object> createStatisticsParams(MediaData.Media media, TinyCardEntity entity) {
        Map<String, Object> params = new HashMap<>();
        params.put("eid", media.id);
        params.put("video_title", media.title);
        params.put("book_title", entity.getTitle());
        params.put("book_subtitle", entity.getSubTitle());
        params.put("target", entity.getTarget());
        return params;
    }
}
