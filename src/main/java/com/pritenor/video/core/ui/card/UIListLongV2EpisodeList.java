/*
 * Shows a card's episodes in a RecyclerView whose orientation and item layout follow the card
 * type. refreshView hides the view for the "normal" type or when there are no episodes. Otherwise
 * it picks vertical list items for "list" and horizontal grid items for every other type, then
 * replaces the adapter's contents. MyAdapter serves a single view type at a time, and each holder
 * picks its width or height and background from the episode type and from the "isDark" preference
 * read at bind time. Tapping an episode opens its link and then notifies the optional
 * OnEventListener.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.common.model.MediaData;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.recycleview.BaseRecycleViewViewHolder;
import com.pritenor.video.framework.ui.recycleview.RecycleViewArrayAdapter;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;

import org.apache.commons.lang.StringUtils;

public class UIListLongV2EpisodeList extends UIBase {

    /**
     * refreshView tests only "normal" and "list"; any other value, "grid" included, takes the
     * horizontal grid path.
     */
    private final static String TYPE_NORMAL = "normal";
    private final static String TYPE_GRID = "grid";
    private final static String TYPE_LIST = "list";

    private RecyclerView mRecyclerView;
    private MyAdapter mMyAdapter;
    /**
     * Kept in a field so refreshView can switch the orientation on each bind without replacing the
     * manager.
     */
    private LinearLayoutManager mLayoutManager;

    private OnEventListener mOnEventListener;

    public UIListLongV2EpisodeList(Context context) {
        super(context);
    }

    public UIListLongV2EpisodeList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIListLongV2EpisodeList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        this.mOnEventListener = onEventListener;
    }

    @Override
    public void initFindViews() {
        // The layout is inflated first because the RecyclerView is found inside it.
        inflateView(R.layout.ui_card_list_long_v2_episodes);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view);

        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mMyAdapter = new MyAdapter();
        mRecyclerView.setAdapter(mMyAdapter);
    }

    @Override
    public void initViewsEvent() {
        // The episode is looked up by adapter position at click time. The listener runs after the
        // link has opened.
        mMyAdapter.setOnItemClickListener((view, pos) -> {
            MediaData.Episode episode = mMyAdapter.getItem(pos);
            CUtils.getInstance().openLink(getContext(), episode.target, episode.targetAddition, null, null, 0);

            if (mOnEventListener != null) {
                mOnEventListener.onOpenTarget();
            }
        });
    }

    /**
     * For type "normal", null media or no episodes, the view is hidden and nothing else changes.
     * Type "list" with 3 episodes gives a vertical layout with item type 1. Type "grid", or any
     * other value, gives a horizontal layout with item type 0.
     */
    public void refreshView(MediaData.Media media, String cardType) {
        if (TYPE_NORMAL.equals(cardType)
                || media == null
                || EntityUtils.isEmpty(media.episodes)) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        int itemType = 0;
        if (TYPE_LIST.equals(cardType)) {
            itemType = 1;
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        } else {
            itemType = 0;
            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        }
        // The item type is set before the items are replaced, so the rebinding asks for the new
        // type.
        mMyAdapter.setCurrentItemType(itemType);
        mMyAdapter.clearItems();
        mMyAdapter.addAllItems(media.episodes);
    }

    /**
     * Adapter with a single current view type, which every position reports.
     */
    class MyAdapter extends RecycleViewArrayAdapter<MediaData.Episode> {
        private static final int ITEM_TYPE_GRID = 0;
        private static final int ITEM_TYPE_LIST = 1;

        /**
         * Holds only 0 or 1, because refreshView sets nothing else.
         */
        private int mCurrentItemType = ITEM_TYPE_GRID;

        public void setCurrentItemType(int currentItemType) {
            this.mCurrentItemType = currentItemType;
        }

        @Override
        public int getItemViewType(int position) {
            return mCurrentItemType;
        }

        @Override
        public void onBindBaseViewHolder(BaseRecycleViewViewHolder holder, int position) {
            // A grid item learns whether it is at position 0 so it can drop its leading spacer. A
            // list item needs only the episode.
            if (holder instanceof MyViewHolderGrid) {
                ((MyViewHolderGrid) holder).onBindView(getItem(position), position == 0);
            } else if (holder instanceof MyViewHolderList) {
                ((MyViewHolderList) holder).onBindView(getItem(position));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is always 0 or 1 here, since getItemViewType returns only what refreshView
            // set.
            if (viewType == ITEM_TYPE_GRID) {
                return new MyViewHolderGrid(LayoutInflater.from(UIListLongV2EpisodeList.this.getContext()).inflate(R.layout.ui_card_list_long_v2_episodes_grid, parent, false));
            } else if (ITEM_TYPE_LIST == viewType) {
                return new MyViewHolderList(LayoutInflater.from(UIListLongV2EpisodeList.this.getContext()).inflate(R.layout.ui_card_list_long_v2_episodes_list, parent, false));
            }
            return null;
        }

        class MyViewHolderGrid extends BaseRecycleViewViewHolder {
            /**
             * The spacer view is hidden on the first item only, so there is a gap between items
             * but none before the first.
             */
            private View mViewLeftMargin;
            private TextView mTvTitle;

            public MyViewHolderGrid(View itemView) {
                super(itemView);
                mViewLeftMargin = itemView.findViewById(R.id.view_left_margin);
                mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            }

            /**
             * The title's layout params are changed in place. Their width is set in both branches.
             */
            public void onBindView(MediaData.Episode episode, boolean isFirst) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTvTitle.getLayoutParams();
                if (isFirst) {
                    mViewLeftMargin.setVisibility(View.GONE);
                } else {
                    mViewLeftMargin.setVisibility(View.VISIBLE);
                }
                // The preference is read on every bind. The value "1" means dark, and an unset
                // value counts as "0", meaning light.
                boolean isDark = StringUtils.equals(
                        VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark", "0"),
                        "1"
                );
                // A "type_more" cell is dp_63 wide and shows the episode name. Every other cell is
                // dp_44 wide and shows the episode number, with a background chosen by type:
                // trailer, new, or plain.
                if ("type_more".equals(episode.type)) {
                    if (isDark) {
                        mTvTitle.setBackgroundResource(R.drawable.shape_bg_corners_c37_dark);
                    } else {
                        mTvTitle.setBackgroundResource(R.drawable.shape_bg_corners_c37);
                    }
                    mTvTitle.setText(episode.name);
                    layoutParams.width = UIListLongV2EpisodeList.this.getResources().getDimensionPixelOffset(R.dimen.dp_63);
                } else {
                    layoutParams.width = UIListLongV2EpisodeList.this.getResources().getDimensionPixelOffset(R.dimen.dp_44);
                    // Concatenating with the empty string turns the episode value into text, so
                    // setText shows it as text.
                    mTvTitle.setText("" + episode.episode);
                    if ("type_trailer".equals(episode.type)) {
                        if (isDark) {
                            mTvTitle.setBackgroundResource(R.drawable.bg_episode_preview_dark);
                        } else {
                            mTvTitle.setBackgroundResource(R.drawable.bg_episode_preview);
                        }
                    } else if ("type_new".equals(episode.type)) {
                        if (isDark) {
                            mTvTitle.setBackgroundResource(R.drawable.bg_episode_new_dark);
                        } else {
                            mTvTitle.setBackgroundResource(R.drawable.bg_episode_new);
                        }
                    } else {
                        if (isDark) {
                            mTvTitle.setBackgroundResource(R.drawable.shape_bg_corners_c37_dark);
                        } else {
                            mTvTitle.setBackgroundResource(R.drawable.shape_bg_corners_c37);
                        }
                    }
                }
            }


        }

        class MyViewHolderList extends BaseRecycleViewViewHolder {
            private TextView mTvTitle;

            public MyViewHolderList(View itemView) {
                super(itemView);
                mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            }

            /**
             * A "type_more" row is dp_36 tall with c_black_40 text and always the light
             * background. Every other row is dp_44 tall with black text, and its background
             * follows the episode type and the theme.
             */
            public void onBindView(MediaData.Episode episode) {
                ViewGroup.LayoutParams layoutParams = mTvTitle.getLayoutParams();
                if ("type_more".equals(episode.type)) {
                    layoutParams.height = UIListLongV2EpisodeList.this.getResources().getDimensionPixelOffset(R.dimen.dp_36);
                    mTvTitle.setBackgroundResource(R.drawable.shape_bg_corners_c37);
                    mTvTitle.setTextColor(UIListLongV2EpisodeList.this.getResources().getColor(R.color.c_black_40));
                    mTvTitle.setText(episode.name);
                } else {
                    layoutParams.height = UIListLongV2EpisodeList.this.getResources().getDimensionPixelOffset(R.dimen.dp_44);
                    mTvTitle.setTextColor(UIListLongV2EpisodeList.this.getResources().getColor(R.color.c_black));
                    mTvTitle.setText(episode.name);
                    boolean isDark = StringUtils.equals(
                            VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark", "0"),
                            "1"
                    );
                    if ("type_trailer".equals(episode.type)) {
                        if (isDark) {
                            mTvTitle.setBackgroundResource(R.drawable.bg_episode_preview_dark);
                        } else {
                            mTvTitle.setBackgroundResource(R.drawable.bg_episode_preview);
                        }
                    } else if ("type_new".equals(episode.type)) {
                        if (isDark) {
                            mTvTitle.setBackgroundResource(R.drawable.bg_episode_new_dark);
                        } else {
                            mTvTitle.setBackgroundResource(R.drawable.bg_episode_new);
                        }
                    } else {
                        if (isDark) {
                            mTvTitle.setBackgroundResource(R.drawable.shape_bg_corners_c37_dark);
                        } else {
                            mTvTitle.setBackgroundResource(R.drawable.shape_bg_corners_c37);
                        }
                    }
                }
            }
        }
    }

    /**
     * Called after an episode link has been opened.
     */
    public interface OnEventListener {
        void onOpenTarget();
    }

}
