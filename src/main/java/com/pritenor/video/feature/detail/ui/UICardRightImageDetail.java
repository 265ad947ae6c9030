/*
 * Lists the cards of one feed row vertically, one item per card with title, author, comment and
 * read counts and an image, plus a top label on the first item. onUIRefresh copies the row's cards
 * into a list that the adapter binds. Every bind sends an operation_show tracking event for that
 * position. Tapping an item sends a picture-in-picture broadcast, opens the card's target as a URI
 * and sends an operation_click event with the same position.
 */
package com.pritenor.video.feature.detail.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pritenor.video.R;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.launcher.PipPlayLauncher;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.statistics.TrackerUtils;
import com.pritenor.video.core.statistics.BaseLogger;
import com.pritenor.video.core.ui.UICoreRecyclerBase;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.framework.adapter.UIRecyclerAdapter;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.impl.IUIFactory;
import com.pritenor.video.framework.ui.recycleview.BaseRecycleViewViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The same mTinyCardEntity list instance is cleared, refilled and handed to the adapter on each
 * refresh.
 */
public class UICardRightImageDetail extends UICoreRecyclerBase {

    private RecyclerView uiRecyclerview;
    private RightAdapter mAdapter;
    private List<TinyCardEntity> mTinyCardEntity = new ArrayList<>();
    private FeedRowEntity mRowEntity;

    public UICardRightImageDetail(Context context, ViewGroup viewGroup, int dataIndex) {
        super(context, viewGroup, R.layout.ui_card_right_image_slider, dataIndex);
    }



    @Override
    public void initFindViews() {
        uiRecyclerview = (RecyclerView) findViewById(R.id.ui_recy);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        uiRecyclerview.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mAdapter = new RightAdapter(mContext, null);
        uiRecyclerview.setAdapter(mAdapter);
    }
    @Override
    public void onUIRefresh(String action, int nPosition, Object value) {
        // The value is cast to FeedRowEntity whatever the action, so a value of another type
        // throws ClassCastException and null throws at size().
        mRowEntity = (FeedRowEntity) value;
        // Clearing first means cards from a previous row never remain; an empty row yields an
        // empty list.
        mTinyCardEntity.clear();
        for (int i = 0; i < mRowEntity.size(); i++) {
            mTinyCardEntity.add(mRowEntity.get(i));
        }
        mAdapter.setData(mTinyCardEntity);
    }

    public static class RightAdapter extends UIRecyclerAdapter {

        public RightAdapter(Context context, IUIFactory uiFactory) {
            super(context, uiFactory);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_card_text_right_image_detail, parent, false);
            return new RightViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            RightViewHolder viewHolder = (RightViewHolder) holder;
            viewHolder.bindView((TinyCardEntity) getItem(position), position);
            // Runs on every bind, so an item scrolled out and back in is reported as shown again.
            // The map starts from the link extras of the card's target.
            Map<String, Object> map = BaseLogger.getLinkExtMap(new LinkEntity(((TinyCardEntity) getItem(position)).getTarget()));
            map.put("statver", "F3");
            map.put("event_key", "operation_show");
            // The position is sent as a decimal string, e.g. the third item gives "2".
            map.put("position_value", position + "");
            TrackerUtils.trackBusiness(map);
        }

        class RightViewHolder extends BaseRecycleViewViewHolder {

            private ImageView vImg;
            private TextView vTitle;
            private TextView tvTop;
            private TextView authorName;
            private TextView commentCount;
            private TextView clickCount;
            private Context mContext;
            private RelativeLayout relayout;

            /**
             * Looks up each child view once so bindView can reuse them when the holder is
             * recycled; the title font is also set only here.
             */
            public RightViewHolder(View itemView) {
                super(itemView);
                mContext = itemView.getContext();
                vImg = (ImageView) itemView.findViewById(R.id.v_img);
                vTitle = (TextView) itemView.findViewById(R.id.v_title);
                FontUtils.setTypeface(vTitle, FontUtils.MIPRO_REGULAR);
                authorName = (TextView) itemView.findViewById(R.id.author);
                commentCount = (TextView) itemView.findViewById(R.id.comment_count);
                clickCount = (TextView) itemView.findViewById(R.id.click_count);
                relayout = (RelativeLayout) itemView.findViewById(R.id.rl_layout);
                tvTop = (TextView) itemView.findViewById(R.id.tv_top);

            }

            public void bindView(final TinyCardEntity entity, final int position) {
                // The top label shows only at position 0; the else branch hides it again on
                // holders recycled from the first row.
                if (position == 0) {
                    tvTop.setVisibility(View.VISIBLE);
                } else {
                    tvTop.setVisibility(View.GONE);
                }
                vTitle.setText(entity.getTitle());
                authorName.setText(entity.getAuthorName());
                // Each count is shown as the number followed by a fixed text suffix, e.g. 12
                // becomes "12" plus the suffix.
                commentCount.setText(entity.getCommentCount() + "条评论");
                clickCount.setText(entity.getClickCount() + "条阅读");
                // A non-empty image URL is loaded into vImg with Glide; getImageUrl must not
                // return null, or isEmpty() throws.
                if (!entity.getImageUrl().isEmpty()) {
                    Glide.with(mContext).load(entity.getImageUrl()).into(vImg);
                } else {
                    ImgUtils.load(vImg,entity.getImageUrl());

                }
                // A new listener is set on each bind, capturing this entity and position so a
                // recycled holder opens the card it now shows.
                relayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The broadcast is sent before the target is opened.
                        PipPlayLauncher.sendEnterPipBroadcast(mContext, 10);
                        // The target string is opened as a URI with ACTION_VIEW; if nothing
                        // handles it, the ActivityNotFoundException is caught and the click
                        // event below is still sent.
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(entity.getTarget()));
                        try {
                            mContext.startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            // No installed app handles this target.
                        }
                        // The click event uses the same keys and statver as the show event,
                        // differing only in event_key.
                        Map<String, Object> map = BaseLogger.getLinkExtMap(new LinkEntity(entity.getTarget()));
                        map.put("statver", "F3");
                        map.put("event_key", "operation_click");
                        map.put("position_value", position + "");
                        TrackerUtils.trackBusiness(map);
                    }
                });
            }
        }

    }
}
