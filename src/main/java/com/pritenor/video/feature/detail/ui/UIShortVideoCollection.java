/*
 * Shows an episode collection as a collapsible horizontal strip: a title bar with the playing
 * episode's name and position, over a list whose height animates between zero and a fixed maximum.
 * refreshView loads the list and marks the playing item. notifyCurrentPlayChanged updates the
 * title and index text, and notifyRefreshView scrolls the marked item into view. Item taps check
 * the network, report a new index to the EventListener, then mark it. Title-bar taps toggle open
 * and close, which also notify the listener. onBindViewHolder stamps each entity with its
 * position, which the tap handler reads back.
 */
package com.pritenor.video.feature.detail.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.framework.adapter.UIRecyclerAdapter;
import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.UIBaseRecyclerView;
import com.pritenor.video.framework.utils.AndroidUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UIShortVideoCollection extends UIBase {
    private View mLayoutCollectionTitle;
    private TextView mTvCollectionTitle;
    private TextView mTvCurrentIndex;
    private ImageView mIvArrowCollection;
    private UIBaseRecyclerView mUiRecyclerViewCollection;
    private CollectionAdapter mAdapter;
    /**
     * The most recent height animator; while it runs, toggles and new animations are ignored.
     */
    private ValueAnimator mAnimator;
    /**
     * Full list height in pixels, read from dp_107 in initViewsValue; open() animates up to it.
     */
    private int mMaxRecycleViewHeight;
    /**
     * Starts true and is flipped at the start of open() and close(), before their animation runs.
     */
    private boolean isOpen = true;
    private EventListener mEventListener;
    private String mCollectionName;

    public UIShortVideoCollection(Context context) {
        super(context);
    }

    public UIShortVideoCollection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIShortVideoCollection(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEventListener(EventListener eventListener) {
        this.mEventListener = eventListener;
    }

    public void setCollectionName(String collectionName) {
        this.mCollectionName = collectionName;
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_short_video_collection_layout);
        //折叠列表布局
        mLayoutCollectionTitle = findViewById(R.id.layout_collection_title);
        mTvCollectionTitle = (TextView) findViewById(R.id.tv_collection_title);
        mTvCurrentIndex = (TextView) findViewById(R.id.tv_current_index);
        mIvArrowCollection = (ImageView) findViewById(R.id.iv_arrow_collection);
        mUiRecyclerViewCollection = (UIBaseRecyclerView) findViewById(R.id.ui_recycler_view_collection);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        //适配器
        mAdapter = new CollectionAdapter(getContext());
        mUiRecyclerViewCollection.setLayoutManager(layoutManager);
        mUiRecyclerViewCollection.setAdapter(mAdapter);
        mUiRecyclerViewCollection.setItemAnimator(new DefaultItemAnimator());

        // Reads the entity from the item's tag; its index was set to the adapter position in
        // onBindViewHolder.
        mAdapter.setItemClickListener(v -> {
            if (v.getTag() != null || v.getTag() instanceof TinyCardEntity) {
                // Without a network connection the tap only shows an error toast; nothing is
                // marked or reported.
                if (!AndroidUtils.isNetworkConncected(getContext().getApplicationContext())) {
                    ToastUtils.getInstance().showToast(getResources().getString(R.string.t_network_error));
                    return;
                }
                TinyCardEntity tinyCardEntity = (TinyCardEntity) v.getTag();
                // The listener hears only taps on an item other than the one already marked; a
                // repeat tap just rescrolls through notifyCurrentPlayChanged.
                if (mEventListener != null && tinyCardEntity.getIndex() != mAdapter.getCurrentCheckedIndex()) {
                    mEventListener.onCollectionItemClicked(tinyCardEntity.getIndex());
                }
                notifyCurrentPlayChanged(tinyCardEntity.getIndex());
            }
        });
    }


    @Override
    public void initViewsValue() {
        mMaxRecycleViewHeight = getResources().getDimensionPixelSize(R.dimen.dp_107);
    }

    @Override
    public void initViewsEvent() {

        // Taps while an animation runs are dropped, so the open state cannot flip mid-animation.
        mLayoutCollectionTitle.setOnClickListener(v -> {
            if (mAnimator != null && mAnimator.isRunning()) {
                return;
            }
            if (isOpen) {
                close();
            } else {
                open();
            }
        });
    }

    /**
     * Resetting the mark to -1 first makes the call below accept any valid index, even one equal
     * to the old mark. Example: with the old mark at 2, a new list with currentPlayIndex 2 still
     * updates the title and index text.
     */
    public void refreshView(List<TinyCardEntity> dataList, int currentPlayIndex) {
        mAdapter.setData(dataList);
        mAdapter.setCurrentCheckedIndex(-1);
        notifyCurrentPlayChanged(currentPlayIndex);
    }


    public void notifyCurrentPlayChanged(int index) {
        // Accepts only an index in 0..count-1 that differs from the mark; otherwise only the
        // scroll step runs. Example: index 2 of 10 items shows "3/10".
        if (index >= 0 && index != mAdapter.mCurrentCheckedIndex && mAdapter.getItemCount() > index) {
            mAdapter.setCurrentCheckedIndex(index);
            String collectionName = mCollectionName;
            // Names longer than 15 characters are cut to their first 15 plus "..."; e.g. a
            // 20-character name shows 15 characters and the ellipsis.
            if (collectionName != null && collectionName.length() > 15) {
                collectionName = collectionName.substring(0, 15) + "...";
            }
            mTvCollectionTitle.setText(getContext().getString(R.string.detail_episode_playing) + ":" + collectionName);
            mTvCurrentIndex.setText((index + 1) + "/" + mAdapter.getItemCount());
            notifyRefreshView();
            return;
        }
        notifyRefreshView();
    }

    public void notifyRefreshView() {
        int firstVisible = mUiRecyclerViewCollection.getFirstVisiblePosition();
        int lastVisible = mUiRecyclerViewCollection.getLastVisiblePosition();
        // Negative positions make it return before notifyDataSetChanged, so no row is rebound in
        // that case.
        if (firstVisible < 0 || lastVisible < 0) {
            return;
        }
        mAdapter.notifyDataSetChanged();
        int currentIndex = mAdapter.getCurrentCheckedIndex();
        // A mark at or before the first visible row scrolls to one row before it, floored at 0.
        // Example: with first visible 3, mark 3 scrolls to 2; mark -1 with first visible 0 scrolls
        // to 0.
        if (currentIndex <= firstVisible) {
            currentIndex--;
            int position = currentIndex < 0 ? 0 : currentIndex;
            mUiRecyclerViewCollection.scrollToPosition(position);
        }

        // The possibly decremented value is tested here. A mark at or after the last visible row
        // scrolls one row past it, capped at the last item. Example: with last visible 6 and 8
        // items, mark 7 becomes 8, capped to 7.
        if (currentIndex >= lastVisible) {
            currentIndex++;
            if (currentIndex >= mAdapter.getItemCount()) {
                currentIndex = mAdapter.getItemCount() - 1;
            }
            mUiRecyclerViewCollection.scrollToPosition(currentIndex);
        }
    }


    public void open() {
        isOpen = true;
        mIvArrowCollection.animate().rotation(0).start();
        // Grows from 0 to the full height rather than from the current height.
        animChangeCollectionListHeight(0, mMaxRecycleViewHeight);
        if (mEventListener != null) {
            mEventListener.onListOpen();
        }
    }


    public void close() {
        isOpen = false;
        mIvArrowCollection.animate().rotation(180).start();
        // Shrinks from the list's present height to 0.
        animChangeCollectionListHeight(mUiRecyclerViewCollection.getHeight(), 0);
        if (mEventListener != null) {
            mEventListener.onListClose();
        }
    }


    /**
     * 以动画改变合集列表的高度
     *
     * @param from 起始高度
     * @param to   目标高度
     */
    private void animChangeCollectionListHeight(int from, int to) {
        // While one animation runs, another request is ignored.
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        mAnimator = ValueAnimator.ofInt(from, to);

        mAnimator.setDuration(300);
        mAnimator.addUpdateListener(animation -> {
            // Each frame writes the animated height into the list's layout params; the cast
            // requires the list's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mUiRecyclerViewCollection.getLayoutParams();
            layoutParams.height = (int) animation.getAnimatedValue();
            mUiRecyclerViewCollection.setLayoutParams(layoutParams);

        });

        mAnimator.start();
        // The listener is added right after start(); onAnimationEnd still fires when the animation
        // finishes.
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After opening, all rows are rebound, because notifyRefreshView returns without
                // notifying whenever it sees negative visible positions.
                if (isOpen) {
                    mAdapter.notifyDataSetChanged();
                }
                if (mAnimator != null) {
                    // Detaches this end listener from the finished animator.
                    mAnimator.removeAllListeners();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


    public class CollectionAdapter extends UIRecyclerAdapter {

        /**
         * The adapter's own copy of the entities; setData refills it and onBindViewHolder reads
         * from it.
         */
        private List<TinyCardEntity> mCollectionList = new ArrayList<TinyCardEntity>();
        private int mCurrentCheckedIndex = -1; //当前正在播放的集合
        private View.OnClickListener mItemClickListener;
        private Context mContext;

        public CollectionAdapter(Context context) {
            super(context, new UICoreFactory());
            mContext = context;
        }

        public void setItemClickListener(View.OnClickListener listener) {
            mItemClickListener = listener;
        }

        @Override
        public CollectionVH onCreateViewHolder(final ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.ui_item_collection, parent, false);
            return new CollectionVH(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            TinyCardEntity entity = mCollectionList.get(position);
            // Writes the position into the entity itself; the tap handler uses this index to
            // report and mark the item.
            entity.setIndex(position);
            CollectionVH vh = (CollectionVH) holder;
            boolean isFirst = position == 0;
            // Spacer views appear only at the first and last items; the GONE branches reset
            // recycled holders.
            vh.vLeftEmpty.setVisibility(isFirst ? View.VISIBLE : View.GONE);
            boolean isLast = position == mCollectionList.size() - 1;
            vh.vRightEmpty.setVisibility(isLast ? View.VISIBLE : View.GONE);
            // Only the marked item gets color c_5; all others use the c_write_70 color list.
            if (position == mCurrentCheckedIndex) {
                vh.vTitle.setTextColor(mContext.getResources().getColor(R.color.c_5));
            } else {
                vh.vTitle.setTextColor(mContext.getResources().getColorStateList(R.color.c_write_70));
            }
            vh.vTitle.setText(entity.getTitle());
            ImgUtils.load(vh.vImg, entity.getImageUrl(), R.drawable.bg_default_tiny_image);
            vh.vHintBottom.setText(entity.getHintBottom());
            vh.itemView.setTag(entity);
            // Every item shares the one listener given to setItemClickListener, which tells items
            // apart by their tag.
            vh.itemView.setOnClickListener(mItemClickListener);
        }

        @Override
        public int getItemCount() {
            return EntityUtils.isEmpty(mCollectionList) ? 0 : mCollectionList.size();
        }

        @Override
        public boolean setData(List<? extends BaseEntity> listData) {
            // Passes the list to the base class and then copies it. Elements must be
            // TinyCardEntity, since rows are read as that type. A null list leaves the copy empty.
            super.setData(listData);
            mCollectionList.clear();
            if (listData != null) {
                mCollectionList.addAll((Collection<? extends TinyCardEntity>) listData);
            }
            // Rebinds all rows but leaves the mark unchanged; refreshView resets it.
            notifyDataSetChanged();
            return true;
        }

        /**
         * Returns the adapter's own list, not a copy.
         */
        public List<TinyCardEntity> getCollectionList() {
            return mCollectionList;
        }

        public void setCurrentCheckedIndex(int index) {
            mCurrentCheckedIndex = index;
        }

        public int getCurrentCheckedIndex() {
            return mCurrentCheckedIndex;
        }
    }


    public class CollectionVH extends RecyclerView.ViewHolder {
        public View vLeftEmpty;
        public View vRightEmpty;
        public ImageView vImg;
        public TextView vHintBottom;
        public TextView vTitle;

        public CollectionVH(View itemView) {
            super(itemView);
            findViews();
        }

        private void findViews() {
            vLeftEmpty = itemView.findViewById(R.id.v_left_empty);
            vImg = (ImageView) itemView.findViewById(R.id.v_img);
            vHintBottom = (TextView) itemView.findViewById(R.id.v_hint_bottom);
            vTitle = (TextView) itemView.findViewById(R.id.v_title);
            Configuration configuration = itemView.getResources().getConfiguration();
            // A font scale above 1.05 limits titles to one line, e.g. 1.1 gives 1 line and 1.0
            // gives 2.
            if (configuration.fontScale > 1.05) {
                vTitle.setMaxLines(1);
            } else {
                vTitle.setMaxLines(2);
            }
            vRightEmpty = itemView.findViewById(R.id.v_right_empty);
        }
    }


    /**
     * Receives item selections by index and the list's open and close changes.
     */
    public interface EventListener {

        void onCollectionItemClicked(int index);

        void onListOpen();

        void onListClose();
    }

}
