/*
 * Builds an ad card from a FeedRowEntity list: an optional highlighted head entry followed by rows
 * of text entries stacked in mItemListView. onUIRefresh clears the old rows and checks whether the
 * first entry is a topic "1" head. It shows or hides the head area through setFirstItem or
 * hideFirstItem, then passes the remaining entries to dispatchData, which builds each row with
 * createHorizontalView and fills each half with setItemView. The head area must be settled before
 * dispatchData runs, because the first row's top divider depends on whether mFirstLayout is
 * visible.
 */
package com.pritenor.video.core.ui.card;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ui.UICoreRecyclerBase;
import com.pritenor.video.core.ui.viewswitcher.AdvertSwitcher;
import com.pritenor.video.core.ui.viewswitcher.BaseAdvertAdapter;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.framework.statistics.StatisticsUtils;
import com.pritenor.video.framework.utils.EntityUtils;

import java.util.List;

public class UICardAdBar1 extends UICoreRecyclerBase {

    /**
     * mFirstLayout and mFirstLogoView hold the plain head entry, while mSwitcherLayout,
     * mSwitcherContent and mSwitcherLogoView hold the switching form of it, which onUIRefresh
     * always hides.
     */
    private RelativeLayout mFirstLayout;
    private RelativeLayout mSwitcherLayout;
    private TextView mFirstTextView;
    private ImageView mFirstLogoView;
    private ImageView mSwitcherLogoView;
    private LinearLayout mItemListView;

    private AdvertSwitcher mSwitcherContent;
    private List<TinyCardEntity> mList;
    /**
     * Created in initFindViews and used by createHorizontalView to inflate each row.
     */
    private LayoutInflater mLayoutInflater;

    public UICardAdBar1(Context context, ViewGroup viewGroup, int viewStyle) {
        super(context, viewGroup, R.layout.ui_card_adbar1, viewStyle);
    }

    @Override
    public void initFindViews() {
        mLayoutInflater = LayoutInflater.from(mContext);
        mFirstTextView = (TextView) vView.findViewById(R.id.content);
        FontUtils.setTypeface(mFirstTextView, FontUtils.MIPRO_REGULAR);
        mFirstLogoView = (ImageView) vView.findViewById(R.id.logo);
        mFirstLayout = (RelativeLayout) vView.findViewById(R.id.first_layout);
        mItemListView = (LinearLayout) vView.findViewById(R.id.item_list);
        mSwitcherLayout = (RelativeLayout) vView.findViewById(R.id.switch_layout);
        mSwitcherContent = (AdvertSwitcher) vView.findViewById(R.id.switcher_content);
        mSwitcherLogoView = (ImageView) vView.findViewById(R.id.logo_switcher);
    }


    @Override
    public void onUIRefresh(String action, int position, Object entity) {
        if ("ACTION_SET_VALUE".equals(action)) {
            if (entity instanceof FeedRowEntity) {
                setDefaultMargin(0, (int) mContext.getResources().getDimension(R.dimen.dp_18));
                super.onUIRefresh(action, position, entity);
                if (mItemListView != null) {
                    // Rows are appended on every refresh, so the old rows are removed first;
                    // otherwise a rebound card would repeat them.
                    mItemListView.removeAllViews();
                }
                mList = ((FeedRowEntity) entity).getList();
                if (EntityUtils.isNotEmpty(mList)) {
                    TinyCardEntity firstEntity = mList.get(0);
                    // For a topic "1" head entry, this also sets the show percent and records a
                    // show statistic.
                    boolean haveFirstItem = haveFirstItem(firstEntity);

                    if (haveFirstItem) {
                        // subList is a view over mList that skips the head entry. A list holding
                        // only a "1" entry leaves it empty, so only the head is shown.
                        List<TinyCardEntity> list = mList.subList(1, mList.size());
                        if (list != null && !list.isEmpty()) {
                            hideSwitchFirstItemLayout();
                            // setFirstItem makes mFirstLayout visible before dispatchData reads
                            // that visibility for the first row's divider.
                            setFirstItem(firstEntity);
                            dispatchData(list);
                        } else {
                            hideSwitchFirstItemLayout();
                            setFirstItem(firstEntity);
                        }

                    } else {
                        hideSwitchFirstItemLayout();
                        // With no highlighted head, mFirstLayout is gone and all entries, the
                        // first one included, become rows.
                        hideFirstItem();
                        dispatchData(mList);
                    }
                }
            }
        }
    }

    private void hideFirstItem() {
        mFirstLogoView.setVisibility(View.GONE);
        mFirstLayout.setVisibility(View.GONE);
    }

    private void showFirstItem() {
        mFirstLogoView.setVisibility(View.VISIBLE);
        mFirstLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the switching head in place of the plain one, hiding the plain logo and layout first.
     */
    private void showSwitchFirstItemLayout() {
        hideFirstItem();
        mSwitcherLogoView.setVisibility(View.VISIBLE);
        mSwitcherLayout.setVisibility(View.VISIBLE);
    }

    private void hideSwitchFirstItemLayout() {
        mSwitcherLogoView.setVisibility(View.GONE);
        mSwitcherLayout.setVisibility(View.GONE);
    }

    /**
     * Gives an AdvertSwitcher an adapter holding only this one entry, starts it, and loads the
     * entry's imageUrl into the switcher logo.
     */
    private void showSwitchFirstItem(TinyCardEntity firstEntity) {
        showSwitchFirstItemLayout();
        CardAdSwitcherAdapter cardAdSwitcherAdapter = new CardAdSwitcherAdapter(vView.getContext());
        cardAdSwitcherAdapter.addData(firstEntity);
        mSwitcherContent.setAdapter(cardAdSwitcherAdapter);
        mSwitcherContent.start();
        if (!TextUtils.isEmpty(firstEntity.getImageUrl())) {
            if (vView.getContext() instanceof Activity) {
                // Glide rejects loads for a destroyed Activity, so the load is skipped once the
                // hosting Activity is gone; a context that is not an Activity loads directly.
                if (!((Activity) vView.getContext()).isDestroyed()) {
                    Glide.with(vView.getContext()).
                            load(firstEntity.getImageUrl()).
                            into(mSwitcherLogoView);
                }
            } else {
                Glide.with(vView.getContext()).
                        load(firstEntity.getImageUrl()).
                        into(mSwitcherLogoView);
            }
        }
    }

    // Topic "1" marks an entry shown as the highlighted first item.
    private boolean haveFirstItem(TinyCardEntity entity) {
        // Show percent and show statistic are recorded here only for a highlighted head entry;
        // other head entries are counted by dispatchData().
        if ("1".equals(entity.getTopic())) {
            entity.setShowPercent(100);
            StatisticsUtils.getInstance().addStatistics(StatisticsUtils.STATISTICS_ACTION.ACTION_SHOW, entity, entity.getTargetAddition());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fills the plain head: the logo from imageUrl, the title text and colour, the mFirstLayout
     * background from imageUrl1, and then the click target.
     */
    private void setFirstItem(TinyCardEntity entity) {
        showFirstItem();
        if (!TextUtils.isEmpty(entity.getImageUrl())) {
            if (vView.getContext() instanceof Activity) {
                if (!((Activity) vView.getContext()).isDestroyed()) {
                    Glide.with(vView.getContext()).
                            load(entity.getImageUrl()).
                            into(mFirstLogoView);
                }
            } else {
                Glide.with(vView.getContext()).
                        load(entity.getImageUrl()).
                        into(mFirstLogoView);
            }
        }

        if (!TextUtils.isEmpty(entity.getTitleColor())) {
            try {
                // Color.parseColor throws for an unparseable colour string, and the empty catch
                // keeps the text's current colour.
                mFirstTextView.setTextColor(Color.parseColor(entity.getTitleColor()));
            } catch (Exception e) {
            }
        }
        mFirstTextView.setText(entity.getTitle());

        if (!TextUtils.isEmpty(entity.getImageUrl1())) {
            if (vView.getContext() instanceof Activity) {
                if (!((Activity) vView.getContext()).isDestroyed()) {
                    // A CustomTarget is used because the image becomes the layout's background
                    // rather than an ImageView's content; onLoadCleared does nothing, so the
                    // drawable stays set.
                    Glide.with(vView.getContext()).
                            load(entity.getImageUrl1()).
                            into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                                    mFirstLayout.setBackgroundDrawable(drawable);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable drawable) {

                                }
                            });

                }
            } else {
                Glide.with(vView.getContext()).
                        load(entity.getImageUrl1()).
                        into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                                mFirstLayout.setBackgroundDrawable(drawable);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable drawable) {

                            }
                        });
            }
        }
        setFirstItemClickLis(entity);
    }

    /**
     * One listener that opens the entry's target is shared by the plain and the switching head
     * views, so either form leads to the same link.
     */
    private void setFirstItemClickLis(final TinyCardEntity entity) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CUtils.getInstance().openLink(vView.getContext()
                        , entity.getTarget(), entity.getTargetAddition(), null, null, 0);
            }
        };
        mFirstLogoView.setOnClickListener(onClickListener);
        mFirstLayout.setOnClickListener(onClickListener);
        mSwitcherLogoView.setOnClickListener(onClickListener);
        mSwitcherLayout.setOnClickListener(onClickListener);
    }


    // Topic "3" takes a full row; topic "2" shares a row with the following entry.
    private void dispatchData(List<TinyCardEntity> list) {
        if (EntityUtils.isEmpty(list)) {
            return;
        }
        int index = 0;

        // Example with topics 3, 2, 2, 2: index 0 gives a full row; index 1 pairs with index 2 in
        // one row and moves index to 2; index 3 is last, so it gets a full row of its own. That
        // makes three rows in all.
        for (index = 0; index < list.size(); index++) {
            TinyCardEntity tinyEntity = list.get(index);
            // The partner consumed by a "2" entry is skipped by the loop, so its show percent and
            // statistic are recorded where it is paired.
            tinyEntity.setShowPercent(100);
            StatisticsUtils.getInstance().addStatistics(StatisticsUtils.STATISTICS_ACTION.ACTION_SHOW, tinyEntity, tinyEntity.getTargetAddition());

            View view = null;
            // An entry whose topic is neither "3" nor "2" produces no row, but it has still been
            // counted as shown above.
            if ("3".equals(tinyEntity.getTopic())) {
                view = createHorizontalView(tinyEntity, null, true);
            } else if ("2".equals(tinyEntity.getTopic())) {
                int nextIndex = index + 1;
                // A "2" entry with no entry after it falls back to a full-width row.
                if (nextIndex > (list.size() - 1)) {
                    view = createHorizontalView(tinyEntity, null, true);
                } else {
                    // Advancing index here makes the loop's own increment step past the partner.
                    index = nextIndex;
                    TinyCardEntity nextTinyEntity = list.get(nextIndex);
                    nextTinyEntity.setShowPercent(100);
                    StatisticsUtils.getInstance().addStatistics(StatisticsUtils.STATISTICS_ACTION.ACTION_SHOW, nextTinyEntity, nextTinyEntity.getTargetAddition());
                    view = createHorizontalView(tinyEntity, nextTinyEntity, false);
                }
            }
            if (view != null) {
                mItemListView.addView(view);
                // At this point index is the last entry this row consumed, and the top divider is
                // hidden only when that is 0 and no head item is visible above.
                if (index == 0) {
                    if (mFirstLayout.getVisibility() == View.VISIBLE) {
                        view.findViewById(R.id.segmenting_line_top).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.segmenting_line_top).setVisibility(View.GONE);
                    }
                } else {
                    view.findViewById(R.id.segmenting_line_top).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * When isOne is true, one entry spans the whole row; when false, tinyEntity goes on the left
     * and nextTinyEntity on the right. The row is inflated with a null parent, so the item layout
     * root's own layout params are not applied.
     */
    private View createHorizontalView(TinyCardEntity tinyEntity, TinyCardEntity nextTinyEntity, boolean isOne) {
        View vItemLayout = mLayoutInflater.inflate(R.layout.ui_card_ad_bar_item_layout, null);
        TextView vLeft = (TextView) vItemLayout.findViewById(R.id.left_text);
        TextView vRight = (TextView) vItemLayout.findViewById(R.id.right_text);
        FontUtils.setTypeface(vLeft, FontUtils.MIPRO_REGULAR);
        FontUtils.setTypeface(vRight, FontUtils.MIPRO_REGULAR);
        if (isOne) {
            // Hiding the right half and the middle divider leaves the left half alone in the row;
            // nextTinyEntity is null here and is not read.
            vItemLayout.findViewById(R.id.right_layout).setVisibility(View.GONE);
            vItemLayout.findViewById(R.id.segmenting_line_middle).setVisibility(View.GONE);
        } else {
            setItemView(vRight, nextTinyEntity);
        }
        setItemView(vLeft, tinyEntity);

        return vItemLayout;

    }

    /**
     * Binds one half of a row. The background and the click handler that opens the entry's target
     * go on the TextView's parent, so the whole half reacts, not just the text.
     */
    private void setItemView(TextView view, TinyCardEntity entity) {
        view.setText(entity.getTitle());
        try {
            if (!TextUtils.isEmpty(entity.getTitleColor())) {
                // An unparseable colour string is ignored, and the text keeps the colour from the
                // inflated layout.
                view.setTextColor(Color.parseColor(entity.getTitleColor()));
            }
        } catch (Exception e) {
        }

        // Without imageUrl1, the half gets the plain c_37 colour instead of an image background.
        if (!TextUtils.isEmpty(entity.getImageUrl1())) {
            // Same destroyed-Activity guard as for the first item's images.
            if (!(view.getContext() instanceof Activity) || !((Activity) view.getContext()).isDestroyed()) {
                Glide.with(view.getContext())
                        .load(entity.getImageUrl1())
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                                ((ViewGroup) view.getParent()).setBackground(drawable);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable drawable) {

                            }
                        });
            }
        } else {
            ((ViewGroup) (view.getParent())).setBackgroundColor(view.getContext().getResources().getColor(R.color.c_37));
        }

        ((ViewGroup) (view.getParent())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CUtils.getInstance().openLink(
                        vView.getContext()
                        , entity.getTarget()
                        , entity.getTargetAddition()
                        , null, null, 0);
            }
        });
    }

    /**
     * Adapter for the switching head. makeView inflates one content view sized to fill its
     * FrameLayout parent, and bindView puts the entry's imageUrl1 into hot_img and its title and
     * colour into the text.
     */
    private class CardAdSwitcherAdapter extends BaseAdvertAdapter<TinyCardEntity> {

        private Context mContext;

        CardAdSwitcherAdapter(Context context) {
            mContext = context;
        }

        @Override
        public View makeView() {
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            View vMakeView = mInflater.inflate(R.layout.ui_item_card_ad_bar_switcher_content, null);
            vMakeView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return vMakeView;
        }

        @Override
        public void bindView(View view, final TinyCardEntity entity) {
            ImageView imageView = (ImageView) view.findViewById(R.id.hot_img);
            if (!TextUtils.isEmpty(entity.getImageUrl1())) {
                if (view.getContext() instanceof Activity) {
                    if (!((Activity) view.getContext()).isDestroyed()) {
                        Glide.with(view.getContext())
                                .load(entity.getImageUrl1())
                                .into(imageView);
                    }
                } else {
                    Glide.with(view.getContext())
                            .load(entity.getImageUrl1())
                            .into(imageView);
                }
            }

            TextView textView = (TextView) view.findViewById(R.id.content);
            FontUtils.setTypeface(textView, FontUtils.MIPRO_REGULAR);
            textView.setText(entity.getTitle());
            if (!TextUtils.isEmpty(entity.getTitleColor())) {
                try {
                    textView.setTextColor(Color.parseColor(entity.getTitleColor()));
                } catch (Exception e) {
                    // A failed colour parse is printed here, and the text keeps its previous
                    // colour.
                    e.printStackTrace();
                }
            }

        }
    }
}
