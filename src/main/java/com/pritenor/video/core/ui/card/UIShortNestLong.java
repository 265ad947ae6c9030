/*
 * Binds a feed row that holds two cards: the first drives an inline-playing video and its title,
 * and the second fills a bottom bar with an icon, a title and a subtitle. onUIRefresh with
 * "ACTION_SET_VALUE" stores the row and both cards in fields, then attaches the click listeners.
 * Those listeners read the fields later, at click time. A video click either opens the card's link
 * or forwards an event to the outer fast-click listener. The more button opens a negative-feedback
 * dialog and, on success, asks for the row to be deleted. While attached, the card is registered
 * with DataUtils.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.launcher.download.AdApkDownloadManger;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.statistics.AdStatisticsUtil;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.inlineplay.interfaces.UIFastClickEventListener;
import com.pritenor.video.core.feature.negativefeedback.IFeedbackPostResultCallback;
import com.pritenor.video.core.feature.negativefeedback.NegativeFeedbackEntity;
import com.pritenor.video.core.ui.UICoreRecyclerBase;
import com.pritenor.video.core.ui.inline.UIInlinePlayVideo;
import com.pritenor.video.core.ui.inline.UIInlinePlayVideoState;
import com.pritenor.video.core.ui.style.ShortNestLongStyle;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.framework.entity.BaseStyleEntity;
import com.pritenor.video.framework.ui.UIImageView;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.EntityUtils;

import java.util.List;

public class UIShortNestLong extends UICoreRecyclerBase {

    /**
     * Item 0 of the row (the video card); mCompleteEntity is item 1 (the bottom bar). Both are
     * read by the click listeners when a click happens.
     */
    protected TinyCardEntity mEntity;
    protected TinyCardEntity mCompleteEntity;
    protected FeedRowEntity mRowEntity;
    /**
     * Stays null until setOutClickEventListener is called; while null, handleOnClickEvent drops
     * every event.
     */
    protected UIFastClickEventListener mOutClickEventListener;

    protected UIInlinePlayVideo vUIVideo;
    protected TextView vVideoTitle;
    protected RelativeLayout vBottomLayout;
    protected UIImageView vIcon;
    protected TextView vCompleteTitle;
    protected ImageView vMore;
    private TextView mCompleteSubTitle;

    public UIShortNestLong(Context context, ViewGroup parent, int position) {
        this(context, parent, R.layout.ui_card_short_nest_long, position);
    }

    public UIShortNestLong(Context context, ViewGroup parent, int defaultStyle, int position) {
        super(context, parent, defaultStyle, position);
    }

    /**
     * The tag argument is ignored, so this behaves exactly like the three-argument constructor.
     */
    public UIShortNestLong(Context context, ViewGroup parent, int position, String tag) {
        this(context, parent, position);
    }

    @Override
    public void initFindViews() {
        vUIVideo = (UIInlinePlayVideo) findViewById(R.id.ui_video);
        vVideoTitle = (TextView) findViewById(R.id.v_video_title);
        vBottomLayout = (RelativeLayout) findViewById(R.id.v_bottom_layout);
        vIcon = (UIImageView) findViewById(R.id.v_icon);
        vCompleteTitle = (TextView) findViewById(R.id.v_complete_title);
        FontUtils.setTypeface(vCompleteTitle, FontUtils.MIPRO_MEDIUM);
        mCompleteSubTitle = (TextView) findViewById(R.id.tv_sub_title);
        FontUtils.setTypeface(mCompleteSubTitle, FontUtils.MIPRO_REGULAR);
        vMore = (ImageView) findViewById(R.id.v_more);
    }

    @Override
    public void onUIAttached() {
        super.onUIAttached();
        // Paired with removeUI in onUIDetached, so the card is registered only while attached.
        DataUtils.getInstance().addUI(this);
    }

    /**
     * A null mEntity makes any click do nothing. An inline card clicked through a
     * UIInlinePlayVideoState view reports "inline_play_view_click". Any other click opens the
     * target link for a non-inline card, or reports "inline_view_click" for an inline one. Both
     * reports pass vUIVideo, not the clicked view.
     */
    protected View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mEntity != null && mEntity.isPlayInline() && v instanceof UIInlinePlayVideoState) {
                handleOnClickEvent(vUIVideo, "inline_play_view_click", mEntity);
            } else {
                if (mEntity != null) {
                    if (!mEntity.isPlayInline()) {
                        CUtils.getInstance().openLink(mContext, mEntity.getTarget(), mEntity.getTargetAddition(), null, null, 0);
                    } else {
                        handleOnClickEvent(vUIVideo, "inline_view_click", mEntity);
                    }
                }
            }

        }
    };

    /**
     * Opens the link first and then reports "inline_complete_click" with the clicked view.
     */
    protected View.OnClickListener mCompleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCompleteEntity == null) return;
            CUtils.getInstance().openLink(mContext, mCompleteEntity.getTarget(), mCompleteEntity.getTargetAddition(), null, null, 0);
            handleOnClickEvent(v, "inline_complete_click", mCompleteEntity);
        }
    };

    @Override
    public void onUIRefresh(String msg, int position, Object obj) {
        if ("ACTION_SET_VALUE".equals(msg) && obj instanceof FeedRowEntity) {
            mRowEntity = ((FeedRowEntity) obj);
            // An empty row returns before anything is bound, so the views keep the previous row's
            // content.
            if (EntityUtils.isEmpty(mRowEntity.getList())) return;
            mEntity = mRowEntity.get(0);
            mCompleteEntity = mRowEntity.get(1);
            // This check runs after both fields have been overwritten. An early return leaves the
            // new values in the fields while the views and margins are untouched.
            if (mEntity == null || mCompleteEntity == null) return;

            setDefaultMargin(0, 0);
            super.onUIRefresh(msg, position, obj);
            setStyle(mRowEntity.getStyleEntity());
            vVideoTitle.setText(mEntity.getTitle());
            // Loads into a custom target. A failed load or a cleared request replaces the shown
            // drawable with the error or placeholder drawable.
            Glide.with(vIcon.getContext()).load(mCompleteEntity.getImageUrl()).centerCrop().into(new CustomViewTarget<UIImageView, Drawable>(vIcon) {
                @Override
                protected void onResourceCleared(@Nullable Drawable placeholder) {
                    vIcon.setImageDrawable(placeholder);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    vIcon.setImageDrawable(errorDrawable);
                }

                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    vIcon.setImageDrawable(resource);
                }
            });
            vCompleteTitle.setText(mCompleteEntity.getTitle());
            mCompleteSubTitle.setText(mCompleteEntity.getSubTitle());
            // The listener is set before the video view refreshes. The video view receives only
            // mEntity, not the whole row.
            vUIVideo.setUIClickListener(eClick);
            vUIVideo.onUIRefresh(msg, position, mEntity);

            vMore.setOnClickListener(eMore);
            vBottomLayout.setOnClickListener(mCompleteClickListener);
        }
    }

    @Override
    public void onUIDetached() {
        super.onUIDetached();
        DataUtils.getInstance().removeUI(this);
    }

    private View.OnClickListener eMore = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a feedback string there is no dialog and no deletion.
            if (mEntity == null || mEntity.getFeedBack() == null || TextUtils.isEmpty(mEntity.getFeedBack().getFeedbackString()))
                return;
            List<String> targetAddition = mEntity.getTargetAddition();
            // The last target addition, or null when the list is null or empty; for example,
            // ["a","b","c"] gives "c".
            String adapterUrl = targetAddition != null && targetAddition.size() > 0 ? targetAddition.get(targetAddition.size() - 1) : null;
            NegativeFeedbackEntity entity = new NegativeFeedbackEntity(mEntity.getFeedBack().getFeedbackString(), new LinkEntity(mEntity.getTarget()), adapterUrl);
            CoreDialogUtils.showNegativeFeedbackDialog(mContext, 2, entity, new IFeedbackPostResultCallback() {
                @Override
                public void onPostFeedbackSuccess() {
                    CoreDialogUtils.dismiss(mContext);
                    // Removing the download and logging the close run inside one try block, so a
                    // failure in either is printed and swallowed. The delete refresh below still
                    // runs.
                    LinkEntity linkEntity = new LinkEntity(mEntity.getTarget());
                    String packageName = linkEntity.getParams("package_name");
                    try {
                        AdApkDownloadManger.removeDownload(packageName);
                        AdStatisticsUtil.getInstance(mContext).logAdClose(-1, linkEntity, LinkEntity.convert(mRowEntity.getShowEntity().getTargetAddition()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The adapter position is read when the callback fires, not when the dialog
                    // was opened.
                    DataUtils.getInstance().runUIRefresh("com.pritenor.video.KEY_DELETE_ITEM", getAdapterPosition(), mRowEntity);
                }

                @Override
                public void onPostFeedbackCanceled() {

                }
            });

        }
    };

    public void setOutClickEventListener(UIFastClickEventListener event) {
        this.mOutClickEventListener = event;
    }

    /**
     * Reports getLayoutPosition, whereas the feedback path uses getAdapterPosition.
     */
    private void handleOnClickEvent(View v, String event, Object data) {
        if (mOutClickEventListener != null) {
            mOutClickEventListener.onClickEvent(v, event, data, getLayoutPosition());
        }
    }

    /**
     * Any style that is not a ShortNestLongStyle leaves the bar background unchanged. A color
     * string that Color.parseColor rejects, such as null or an empty string, is caught and also
     * leaves it unchanged; "#FF0000" gives a red bar.
     */
    private void setStyle(BaseStyleEntity style) {
        if (!(style instanceof ShortNestLongStyle)) return;
        String colorStr = ((ShortNestLongStyle) style).getBarBgColor();
        Drawable drawable = null;
        try {
            drawable = new ColorDrawable(Color.parseColor(colorStr));
        } catch (Exception e) {

        }
        if (drawable != null) {
            vBottomLayout.setBackground(drawable);
        }

    }
}
