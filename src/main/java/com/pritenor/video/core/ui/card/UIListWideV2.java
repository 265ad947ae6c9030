/*
 * Binds a wide list card with an image, title, subtitle and description, from either a
 * FeedRowEntity or a TinyCardEntity, and handles only "ACTION_SET_VALUE". Text colors come from a
 * fixed palette loaded in initFindViews and chosen on each bind: c_22 for the title, c_5 when
 * highlighted, c_23 for subtitle and description. Text is taken from the span getters, and the
 * item at adapter position 0 gets a top margin. The bound row is stored in mFeedRowEntity so
 * eClick can report the opened title and row to an optional OnEventListener.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.AndroidUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.framework.utils.TxtUtils;

public class UIListWideV2 extends UIRecyclerBase {

    private TextView vTitle;
    private TextView vSubtitle;
    private TextView vDesc;
    private UITinyImage vUIImg;

    /**
     * Loaded once in initFindViews and not changed afterwards.
     */
    private int mC22;
    private int mC23;
    private int mC5;

    /**
     * Optional; when null, opening a target reports nothing.
     */
    private OnEventListener mEventListener;
    /**
     * Reset on every bind. It stays null when a TinyCardEntity is bound, so onOpenTarget then
     * receives a null row.
     */
    private FeedRowEntity mFeedRowEntity;

    /**
     * Called after a card's target link is opened, with the card title and the bound row.
     */
    public interface OnEventListener {
        void onOpenTarget(String title, FeedRowEntity row);
    }

    /**
     * Returns early with a toast when offline. The listener is told only after openLink is called,
     * and only for TinyCardEntity tags.
     */
    private View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!AndroidUtils.isNetworkConncected(mContext.getApplicationContext())) {
                ToastUtils.getInstance().showToast(mContext.getResources().getString(R.string.t_network_error));
                return;
            }

            Object obj = view.getTag();
            if (obj instanceof TinyCardEntity) {
                TinyCardEntity info = (TinyCardEntity) obj;
                CUtils.getInstance().openLink(mContext, info.getTarget(), info.getTargetAddition(), null, null, 0);
                if (mEventListener != null) {
                    mEventListener.onOpenTarget(info.getTitle(), mFeedRowEntity);
                }
            }
        }
    };

    public UIListWideV2(Context context, ViewGroup root, int engineID) {
        super(context, root, R.layout.ui_card_list_wide_v2, engineID);
    }

    public void setEventListener(OnEventListener listener) {
        mEventListener = listener;
    }

    @Override
    public void initFindViews() {
        vUIImg = (UITinyImage) findViewById(R.id.ui_img);
        // getDimension converts sp_9 to pixels for the image's bottom-left text.
        vUIImg.setBottomLeftTextSize(mContext.getResources().getDimension(R.dimen.sp_9));
        vTitle = (TextView) findViewById(R.id.v_title);
        vSubtitle = (TextView) findViewById(R.id.v_subtitle);
        vDesc = (TextView) findViewById(R.id.v_desc);

        mC22 = mContext.getResources().getColor(R.color.c_22);
        mC23 = mContext.getResources().getColor(R.color.c_23);
        mC5 = mContext.getResources().getColor(R.color.c_5);

        setStyle(getStyle());
    }

    @Override
    public void onUIRefresh(String action, int postion, Object object) {
        if ("ACTION_SET_VALUE".equals(action)) {
            // the first item gets a top margin, all others none
            if (itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams lpsMargin = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
                if (getAdapterPosition() == 0) {
                    lpsMargin.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_20);
                } else {
                    lpsMargin.topMargin = 0;
                }
            }

            vUIImg.setImageBackGround(mContext.getResources().getDrawable(R.drawable.bg_default_tiny_image));

            MediaData.Episode episode = null;
            TinyCardEntity item = null;
            // Cleared first so a non-row bind never reports the previous row.
            mFeedRowEntity = null;
            if (object instanceof FeedRowEntity) {
                FeedRowEntity row = (FeedRowEntity) object;
                mFeedRowEntity = row;
                if (row.getTag() == null || !(row.getTag() instanceof MediaData.Episode)) {
                    // showType 1 highlights the title with c_5; any other value uses c_22.
                    // Subtitle and description use c_23 either way.
                    if (1 == row.getShowType()) {
                        vTitle.setTextColor(mC5);
                        vSubtitle.setTextColor(mC23);
                        vDesc.setTextColor(mC23);
                    } else {
                        vTitle.setTextColor(mC22);
                        vSubtitle.setTextColor(mC23);
                        vDesc.setTextColor(mC23);
                    }


                    if (EntityUtils.isNotEmpty(row.getList())) {
                        item = row.get(0);
                    }
                } else {
                    // Only the title color is set here, so the subtitle and description keep
                    // whatever color the holder last had.
                    episode = (MediaData.Episode) row.getTag();
                    if (episode.isChoice) {
                        vTitle.setTextColor(mC5);
                    } else {
                        vTitle.setTextColor(mC22);
                    }

                    item = new TinyCardEntity();
                    item.setImageUrl(episode.imageUrl);
                    item.setTitle(episode.name);
                    item.setId(episode.id);
                    item.setTarget(episode.target);
                    item.setHintBottom(episode.hint_bottom);
                }
            } else if (object instanceof TinyCardEntity) {
                item = (TinyCardEntity) object;
                if (item.isChecked()) {
                    vTitle.setTextColor(mC5);
                } else {
                    vTitle.setTextColor(mC22);
                }
                vSubtitle.setTextColor(mC23);
                vDesc.setTextColor(mC23);
            }

            // Clears the texts, tag and listener so a recycled view keeps no stale click target.
            if (item == null) {
                vUIImg.onUIRefresh("ACTION_SET_VALUE", 0, null);

                vTitle.setText("");
                vSubtitle.setText("");
                vDesc.setText("");
                vView.setTag(null);
                vView.setOnClickListener(null);
            } else {
                // for image
                vUIImg.onUIRefresh("ACTION_SET_VALUE", 0, item);
                // Each span getter is called twice, once to test for empty text and once to set
                // it.
                if (TxtUtils.isEmpty(item.getTitleSpanText(mContext))) {
                    vTitle.setVisibility(View.GONE);
                } else {
                    vTitle.setVisibility(View.VISIBLE);
                    vTitle.setText(item.getTitleSpanText(mContext));
                }

                if (TxtUtils.isEmpty(item.getSubTitleSpanText(mContext))) {
                    vSubtitle.setVisibility(View.GONE);
                } else {
                    vSubtitle.setVisibility(View.VISIBLE);
                    vSubtitle.setText(item.getSubTitleSpanText(mContext));
                }

                if (TxtUtils.isEmpty(item.getDescSpanText(mContext))) {
                    vDesc.setVisibility(View.GONE);
                } else {
                    vDesc.setVisibility(View.VISIBLE);
                    vDesc.setText(item.getDescSpanText(mContext));
                }

                // The image never takes clicks in this card, so taps reach the card view's
                // listener.
                vUIImg.setClickable(false);

                // Episodes go to the inherited mUIClickListener; other cards go to eClick.
                if (episode != null) {
                    vView.setTag(episode);
                    vView.setOnClickListener(mUIClickListener);
                } else {
                    vView.setTag(item);
                    vView.setOnClickListener(eClick);
                }
            }
        }
    }

    /**
     * The null checks cover calls made before initFindViews; the next bind's palette colors
     * replace these.
     */
    @Override
    public void onStyleDark() {
        if (vTitle != null) {
            vTitle.setTextColor(mContext.getResources().getColor(R.color.c_3));
        }
        if (vSubtitle != null) {
            vSubtitle.setTextColor(mContext.getResources().getColor(R.color.c_3));
        }
        if (vDesc != null) {
            vDesc.setTextColor(mContext.getResources().getColor(R.color.c_3));
        }
    }

    /**
     * Same as onStyleDark but with c_0.
     */
    @Override
    public void onStyleLight() {
        if (vTitle != null) {
            vTitle.setTextColor(mContext.getResources().getColor(R.color.c_0));
        }
        if (vSubtitle != null) {
            vSubtitle.setTextColor(mContext.getResources().getColor(R.color.c_0));
        }
        if (vDesc != null) {
            vDesc.setTextColor(mContext.getResources().getColor(R.color.c_0));
        }
    }
}
