/*
 * Shows one feed row's first card as a video entry with a cover image, corner badges, up to three
 * optional subtitle lines, a download button and an episode strip. onUIRefresh stores the row and
 * card in fields, and the click handlers set up in initViewsEvent read those fields later, so they
 * act on the row bound last. Opening the card goes through CUtils.openLink and then reports to the
 * optional OnEventListener. The right button reports a download request only when the bound media
 * allows download, and otherwise shows a toast. Episode rendering is handed to
 * UIListLongV2EpisodeList.refreshView, which hides itself for unsuitable data.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.ToastUtils;

public class UIListLongV2 extends UIRecyclerBase {

    private View mLayoutVideoContent;
    private ImageView mIvImg;
    private TextView mTvLeftBottom;
    private ImageView mIvRightTop;
    private TextView mTvRightBottom;
    private TextView mTvTitle;
    private TextView mTvSubTitle1;
    private TextView mTvSubTitle2;
    private TextView mTvSubTitle3;
    private TextView mTvLeftButton;
    private TextView mTvRightButton;
    private UIListLongV2EpisodeList mUiEpisodeList;

    /**
     * Both fields are written by onUIRefresh and read by the click handlers. mTinyCardEntity is
     * null before the first bind and after an empty row.
     */
    private FeedRowEntity mFeedRowEntity;
    private TinyCardEntity mTinyCardEntity;
    /**
     * The listener is optional, and every call site checks it for null.
     */
    private OnEventListener mEventListener;

    /**
     * Stays false until bound media allows download. It is reset to false on an empty row and on
     * missing media, so it is true only while a card is bound.
     */
    private boolean isCanDownload = false;
    /**
     * Updated only when media is present, so it may hold a value from an earlier row. That value
     * is read only while isCanDownload is true, and both fields are set in the same step.
     */
    private int videoType;

    public UIListLongV2(Context context, ViewGroup rootView, int style) {
        super(context, rootView, R.layout.ui_card_list_long_v2, style);
    }

    public void setOnEventListener(OnEventListener eventListener) {
        this.mEventListener = eventListener;
    }

    /**
     * Only looks up views. All listeners are attached in initViewsEvent.
     */
    @Override
    public void initFindViews() {
        mLayoutVideoContent = findViewById(R.id.layout_video_content);
        mIvImg = (ImageView) findViewById(R.id.iv_img_url);
        mTvLeftBottom = (TextView) findViewById(R.id.tv_left_bottom);
        mIvRightTop = (ImageView) findViewById(R.id.iv_right_top);
        mTvRightBottom = (TextView) findViewById(R.id.tv_right_bottom);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvSubTitle1 = (TextView) findViewById(R.id.tv_subtitle1);
        mTvSubTitle2 = (TextView) findViewById(R.id.tv_subtitle2);
        mTvSubTitle3 = (TextView) findViewById(R.id.tv_subtitle3);
        mTvLeftButton = (TextView) findViewById(R.id.tv_left_button);
        mTvRightButton = (TextView) findViewById(R.id.tv_right_button);
        mUiEpisodeList = (UIListLongV2EpisodeList) findViewById(R.id.ui_episode_list);
    }

    @Override
    public void initViewsEvent() {
        // Before the first bind, or after an empty row, a tap on the video area does nothing.
        mLayoutVideoContent.setOnClickListener(v -> {
            if (mTinyCardEntity == null) {
                return;
            }
            CUtils.getInstance().openLink(mContext, mTinyCardEntity.getTarget(), mTinyCardEntity.getTargetAddition(), null, null, 0);
            // The listener is told only after the link has been opened.
            notifyOpenTarget();
        });
        mTvRightButton.setOnClickListener(v -> {
            // mTinyCardEntity is non-null here, because isCanDownload is cleared whenever the card
            // is cleared.
            if (isCanDownload) {
                if (mEventListener != null) {
                    mEventListener.onStartDownloadClicked(mTinyCardEntity.getId(), videoType);
                }
            } else {
                ToastUtils.getInstance().showToast(R.string.v_cache_download_null);
            }
        });
        // The episode list opens the episode link itself. This only forwards the report, and only
        // while a card is bound.
        mUiEpisodeList.setOnEventListener(new UIListLongV2EpisodeList.OnEventListener() {
            @Override
            public void onOpenTarget() {
                if (mTinyCardEntity != null) {
                    notifyOpenTarget();
                }
            }
        });
    }

    /**
     * Binds the row on ACTION_SET_VALUE. The row's first card drives every view, and the card's
     * media drives the download button and the episode list.
     */
    @Override
    public void onUIRefresh(String action, int pos, Object data) {
        if ("ACTION_SET_VALUE".equals(action) && data instanceof FeedRowEntity) {
            mFeedRowEntity = (FeedRowEntity) data;
            // An empty row clears the card and the download flag, then returns before touching any
            // view.
            if (EntityUtils.isEmpty(mFeedRowEntity.getList())) {
                mTinyCardEntity = null;
                isCanDownload = false;
                return;
            }
            // Only the first card in the list gets a top margin
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) vView.getLayoutParams();
            // Layout position 0 gets a dp_20 top margin. Every other position sets it back to 0
            // explicitly, so a reused view does not keep an earlier top margin.
            if (getLayoutPosition() == 0) {
                layoutParams.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_20);
            } else {
                layoutParams.topMargin = 0;
            }
            TinyCardEntity cardEntity = mFeedRowEntity.getList().get(0);
            mTinyCardEntity = cardEntity;
            // The image load is skipped when the URL is empty. The corner-top badge is loaded even
            // when its value is empty.
            if (!TextUtils.isEmpty(cardEntity.getImageUrl())) {
                ImgUtils.load(mIvImg, cardEntity.getImageUrl());
            }
            ImgUtils.load(mIvRightTop, cardEntity.getCornerTop());
            mTvLeftBottom.setText(cardEntity.getHintBottom());
            mTvRightBottom.setText(cardEntity.getCornerBottom());
            mTvTitle.setText(cardEntity.getTitleSpanText(mContext));
            // Each optional line is hidden when its span text is empty and shown again otherwise.
            // The span text is built twice, once for the check and once for display.
            if (TextUtils.isEmpty(cardEntity.getSubTitleSpanText(mContext))) {
                mTvSubTitle1.setVisibility(View.GONE);
            } else {
                mTvSubTitle1.setVisibility(View.VISIBLE);
                mTvSubTitle1.setText(cardEntity.getSubTitleSpanText(mContext));
            }
            if (TextUtils.isEmpty(cardEntity.getSubTitle1SpanText(mContext))) {
                mTvSubTitle2.setVisibility(View.GONE);
            } else {
                mTvSubTitle2.setVisibility(View.VISIBLE);
                mTvSubTitle2.setText(cardEntity.getSubTitle1SpanText(mContext));
            }
            if (TextUtils.isEmpty(cardEntity.getDescSpanText(mContext))) {
                mTvSubTitle3.setVisibility(View.GONE);
            } else {
                mTvSubTitle3.setVisibility(View.VISIBLE);
                mTvSubTitle3.setText(cardEntity.getDescSpanText(mContext));
            }

            // Without media the episode list is hidden, the button is greyed with c_black_20 and
            // download is disabled. The method returns before videoType is touched.
            MediaData.Media media = cardEntity.getMedia();
            if (media == null) {
                mUiEpisodeList.setVisibility(View.GONE);
                mTvRightButton.setTextColor(mContext.getResources().getColor(R.color.c_black_20));
                isCanDownload = false;
                return;
            }
            isCanDownload = media.canDownload;
            videoType = media.videoType;
            // Downloadable media turns the button c_5. Non-downloadable media gives it the same
            // c_black_20 grey as missing media.
            mTvRightButton.setTextColor(mContext.getResources().getColor(media.canDownload ? R.color.c_5 : R.color.c_black_20));
            // The card type decides whether the strip is hidden and whether it is horizontal or
            // vertical.
            mUiEpisodeList.refreshView(media, cardEntity.getType());
        }
    }

    /**
     * Both callers have already checked mTinyCardEntity for null, so its title can be read here.
     */
    private void notifyOpenTarget() {
        if (mEventListener != null) {
            mEventListener.onOpenTarget(mTinyCardEntity.getTitle(), mFeedRowEntity);
        }
    }

    /**
     * Reports card opens with the title and the whole row, and download taps with the card id and
     * the media's video type.
     */
    public interface OnEventListener {
        void onOpenTarget(String title, FeedRowEntity entity);

        void onStartDownloadClicked(String id, int type);
    }

}
