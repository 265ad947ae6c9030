/*
 * Renders one play-history card in a horizontal history row from a TinyCardEntity: a cover image,
 * a progress bar or shade overlay, an optional animated download-style icon, a title line and a
 * title-below line. onUIRefresh with ACTION_SET_VALUE binds all views and installs the click
 * listener, and any other refresh unbinds the image and listener. onUIAttached sends a one-time
 * "myhistory_show" statistics event, and a click saves the local play position, sends
 * "myhistory_click" and opens the card's target link. Both events read video_type, media_id and
 * history_time from the parameters of the target link.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pritenor.video.common.data.table.PlayHistoryEntry;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.manager.PlayHistoryManager;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.framework.FrameworkApplication;
import com.pritenor.video.framework.statistics.BaseStatistics;
import com.pritenor.video.framework.statistics.StatisticsEntity;
import com.pritenor.video.framework.ui.UIImageView;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.DateUtils;
import com.pritenor.video.framework.utils.ImageUtils;

public class UICardHistoryTitleItem extends UIRecyclerBase {
    public static final String DIR_GIF = "gif";
    private ProgressBar vProgress;
    private UIImageView vImg;
    private ImageView vIcon;
    private ImageView v_icon_bg_2;
    private View v_icon_bg;
    private TextView vTitle;
    private TextView vTitleBelow;
    private TinyCardEntity mEntity;
    private View vShade1;
    private View vShade2;
    /**
     * Frame animation taken from vIcon's background in setXml2FrameAnim1. It is started only for
     * show type 3 and stopped for every other type.
     */
    AnimationDrawable animationDrawable;
    private LinearLayout vLayout;
    private int paddingWidth13;
    private int paddingWidth1Point5;
    /**
     * Set once the show event is reported and never reset, so each item instance reports at most
     * one show event.
     */
    private boolean mIsReport = false;
    /**
     * The Glide target of the cover load in progress. It is kept so a rebind can cancel the
     * previous load before starting a new one.
     */
    private CustomTarget<Bitmap> mCoverTarget;

    public UICardHistoryTitleItem(Context context, ViewGroup viewParent, int viewPos) {
        super(context, viewParent, R.layout.ui_card_gallerytitle_item, viewPos);
    }

    @Override
    public void initFindViews() {
        vLayout = findViewById(R.id.v_layout);
        vImg = findViewById(R.id.v_img);
        vIcon = findViewById(R.id.v_icon);
        v_icon_bg = findViewById(R.id.v_icon_bg);
        vProgress = findViewById(R.id.v_progress);
        vShade1 = findViewById(R.id.v_shade1);
        vShade2 = findViewById(R.id.v_shade2);
        vTitle = findViewById(R.id.v_title);
        vTitleBelow = findViewById(R.id.v_title_below);
        v_icon_bg_2 = findViewById(R.id.v_icon_bg_2);
        // Pixel paddings read once here and reused on every bind to space the row's first, last
        // and middle cards.
        paddingWidth13 = mContext.getResources().getDimensionPixelSize(R.dimen.d_ui_parent_padding_width_13);
        paddingWidth1Point5 = mContext.getResources().getDimensionPixelSize(R.dimen.d_ui_parent_padding_width_1_5);
        setXml2FrameAnim1();
        FontUtils.setTypeface(vTitleBelow, FontUtils.MIPRO_REGULAR);
    }

    private void setXml2FrameAnim1() {
        vIcon.setBackgroundResource(R.drawable.down_gif);
        // The cast relies on R.drawable.down_gif inflating to an AnimationDrawable; any other
        // drawable type would throw ClassCastException here.
        animationDrawable = (AnimationDrawable) vIcon.getBackground();
    }

    @Override
    public void onUIRefresh(String action, int pos, Object obj) {
        if ("ACTION_SET_VALUE".equals(action) && obj instanceof TinyCardEntity) {
            mEntity = (TinyCardEntity) obj;
            // Show types 2 and 3 hide the progress bar and use the two shade views instead, which
            // appear only once there is a positive start time. All other types show the progress
            // bar with the shades hidden.
            if (2 == mEntity.getShowType() || 3 == mEntity.getShowType()) {
                vProgress.setVisibility(View.GONE);
                vShade1.setVisibility(View.INVISIBLE);
                vShade2.setVisibility(View.INVISIBLE);

                if (mEntity.getStartTime() > 0) {
                    vShade1.setVisibility(View.VISIBLE);
                    vShade2.setVisibility(View.VISIBLE);
                }
            } else {
                vProgress.setVisibility(View.VISIBLE);
                vShade1.setVisibility(View.INVISIBLE);
                vShade2.setVisibility(View.INVISIBLE);
            }

            // Only type 3 shows the animated icon and its background, swapping out the alternate
            // background. The isRunning checks keep start and stop from being repeated when a
            // recycled view is bound again.
            if (3 == mEntity.getShowType()) {
                v_icon_bg.setVisibility(View.VISIBLE);
                vIcon.setVisibility(View.VISIBLE);
                v_icon_bg_2.setVisibility(View.GONE);
                if (animationDrawable != null && !animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
            } else {
                v_icon_bg.setVisibility(View.GONE);
                vIcon.setVisibility(View.GONE);
                v_icon_bg_2.setVisibility(View.VISIBLE);
                if (animationDrawable != null && animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
            }

            // The first card gets the wide padding on its start edge and the last card on its end
            // edge. A card flagged both first and last takes the first-card padding.
            if (mEntity.isFirst()) {
                vLayout.setPadding(paddingWidth13, 0, paddingWidth1Point5, 0);
            } else if (mEntity.isLast()) {
                vLayout.setPadding(paddingWidth1Point5, 0, paddingWidth13, 0);
            } else {
                vLayout.setPadding(paddingWidth1Point5, 0, paddingWidth1Point5, 0);
            }
            // Clearing the old target stops a late bitmap from a previous entity landing on this
            // recycled view.
            if (mCoverTarget != null) {
                Glide.with(mContext).clear(mCoverTarget);
                mCoverTarget = null;
            }
            if (!TextUtils.isEmpty(mEntity.getImageUrl())) {
                mCoverTarget = Glide.with(mContext).as(Bitmap.class).load(mEntity.getImageUrl()).error(R.drawable.ic_history_play_default_bg).placeholder(R.drawable.ic_history_play_default_bg).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        // Portrait bitmaps, for example 720x1280, are centered inside at full size
                        // over a blurred copy of themselves (blur value 30) that fills the rest of
                        // the frame. Landscape or square bitmaps are center-cropped and the
                        // background is removed.
                        if (bitmap.getHeight() > bitmap.getWidth()) {
                            vImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            vImg.setBackground(new BitmapDrawable(mContext.getResources(), ImageUtils.toBlur(bitmap, 30)));
                        } else {
                            vImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            vImg.setBackground(null);
                        }
                        vImg.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        vImg.setImageResource(R.drawable.ic_history_play_default_bg);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        vImg.setImageDrawable(placeholder);
                    }
                });
            } else {
                vImg.setImageResource(R.drawable.ic_history_play_default_bg);
            }

            // Percentage of start time over end time with integer truncation, e.g. start 30 and
            // end 120 give 100*30/120 = 25. A non-positive end time gives 0 and avoids division by
            // zero.
            int progress = mEntity.getEndTime() <= 0 ? 0 : (int) (100 * mEntity.getStartTime() / mEntity.getEndTime());
            vProgress.setProgress(progress);

            vTitleBelow.setVisibility(View.VISIBLE);
            vTitleBelow.setText(mEntity.getTitle());

            // For type 2 a zero start time shows the subtitle, and a positive one appends the
            // all_content_nums string, formatted with startTime + 1 (4 gives 5), to the title. A
            // negative start time leaves vTitle's text unchanged. Other types show the formatted
            // end-time duration, or empty text when it is 0.
            if (2 == mEntity.getShowType()) {
                if (mEntity.getStartTime() == 0) {
                    vTitle.setText(mEntity.getSubTitle());
                } else if (mEntity.getStartTime() > 0) {
                    String title = mEntity.getTitle();
                    String content = mContext.getResources().getString(R.string.all_content_nums, mEntity.getStartTime() + 1);
                    vTitle.setText(title + content);
                }
            } else {
                if (mEntity.getEndTime() != 0) {
                    vTitle.setText(DateUtils.getFormatDuration(mEntity.getEndTime()));
                } else {
                    vTitle.setText("");
                }
            }
            vLayout.setOnClickListener(eClick);
        } else {
            // Any other action or payload releases the image and detaches the click listener.
            // mEntity keeps its last value.
            AppUtils.onDestoryViewWithImage(vImg);
            vLayout.setOnClickListener(null);
        }
    }

    /**
     * Reads mEntity, so it depends on an earlier ACTION_SET_VALUE bind. Items with an empty target
     * send no show event.
     */
    @Override
    public void onUIAttached() {
        if (!TextUtils.isEmpty(mEntity.getTarget()) && !mIsReport) {
            LinkEntity linkEntity = CEntitys.getLinkEntity(mEntity.getTarget());
            reportHistoryPageShow(linkEntity.getParams("video_type"), linkEntity.getParams("media_id"), linkEntity.getParams("history_time"));
            mIsReport = true;
        }
    }

    /**
     * Listener attached to vLayout on each bind. It reads mEntity at click time, so it always acts
     * on the most recently bound entity.
     */
    private View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // If a local history record exists for this card's id, its play position is saved
            // locally before the link is opened. The false flag is passed through to
            // savePlayPositionToLocal.
            PlayHistoryEntry playHistoryEntry = PlayHistoryManager.getInstance(FrameworkApplication.getAppContext()).queryPlayHistoryByVid(mEntity.getId());
            if (playHistoryEntry != null) {
                PlayHistoryManager.getInstance(FrameworkApplication.getAppContext()).savePlayPositionToLocal(playHistoryEntry, false);
            }
            if (!TextUtils.isEmpty(mEntity.getTarget())) {
                LinkEntity linkEntity = CEntitys.getLinkEntity(mEntity.getTarget());
                reportHistoryPageClick(linkEntity.getParams("video_type"), linkEntity.getParams("media_id"), linkEntity.getParams("history_time"));
            }
            // The card's desc travels to the opened page under the "offline_video_cp" key.
            // openLink is called even when the target is empty.
            Bundle extra = new Bundle();
            extra.putString("offline_video_cp", mEntity.getDesc());
            CUtils.getInstance().openLink(mContext, mEntity.getTarget(), mEntity.getTargetAddition(), extra, null, 0);
        }
    };

    public static void reportHistoryPageClick(String videoType, String mediaId, String history_time) {
        new HistoryPageClick(videoType, mediaId, history_time).reportEvent();
    }

    public static void reportHistoryPageShow(String videoType, String mediaId, String history_time) {
        new HistoryPageShow(videoType, mediaId, history_time).reportEvent();
    }

    /**
     * Click statistics event. The video_type and history_time values are joined onto "", so a null
     * becomes the text "null", while media_id is appended as-is.
     */
    public static class HistoryPageClick extends BaseStatistics {
        private final String EVENT_NAME = "myhistory_click";
        private String mVideoType;
        private String mMediaId;
        private String mHistoryTime;

        public HistoryPageClick(String videoType, String mediaId, String history_time) {
            mVideoType = videoType;
            mMediaId = mediaId;
            mHistoryTime = history_time;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(EVENT_NAME).append("video_type", "" + mVideoType).append("media_id", mMediaId).append("history_time", "" + mHistoryTime);
        }
    }

    /**
     * Show statistics event with the same fields and the same null handling as HistoryPageClick,
     * under the "myhistory_show" event key.
     */
    public static class HistoryPageShow extends BaseStatistics {
        private final String EVENT_NAME = "myhistory_show";
        private String mVideoType;
        private String mMediaId;
        private String mHistoryTime;

        public HistoryPageShow(String videoType, String mediaId, String history_time) {
            mVideoType = videoType;
            mMediaId = mediaId;
            mHistoryTime = history_time;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(EVENT_NAME).append("video_type", "" + mVideoType).append("media_id", mMediaId).append("history_time", "" + mHistoryTime);
        }
    }

}
