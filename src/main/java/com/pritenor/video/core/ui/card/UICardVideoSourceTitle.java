/*
 * Shows a header with an optional author block and an optional banner image, both taken from a
 * FeedRowEntity. The row's tag, when present, is cast to VideoDetailExtData and supplies the
 * author icon and name, and a tap on either opens the author target. The entry returned by
 * entity.get(0) supplies the banner, whose tap opens that entry's target. Both click listeners
 * read the stored fields when tapped, not when attached, so they act on whatever data the last
 * refresh stored.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.entity.VideoDetailExtData;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.TxtUtils;

public class UICardVideoSourceTitle extends UIRecyclerBase {
    private ImageView mIvAuthorIcon;
    private TextView mTvIconTitle;
    private TextView mTvAuthorTitle;
    private ImageView mIvAd;
    private VideoDetailExtData mVideoDetailExtData;
    private TinyCardEntity mEntity;
    /**
     * Only attached to the author views after mVideoDetailExtData has been set, so the field is
     * never read before a tagged refresh.
     */
    View.OnClickListener mAuthorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CUtils.getInstance().openLink(mContext, mVideoDetailExtData.getAuthorTarget(), mVideoDetailExtData.getAuthorTargetAddition(), null, null, 0);
        }
    };
    private View.OnClickListener mAdClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Covers a tap after a refresh with an empty list has set mEntity to null.
            if (mEntity != null) {
                CUtils.getInstance().openLink(mContext, mEntity.getTarget(), mEntity.getTargetAddition(), null, null, 0);
            }
        }
    };

    public UICardVideoSourceTitle(Context context, ViewGroup parent, int position) {
        super(context, parent, R.layout.ui_card_video_source_title, position);
    }

    @Override
    public void initFindViews() {
        mIvAuthorIcon = (ImageView) findViewById(R.id.iv_author_icon);
        mTvIconTitle = (TextView) findViewById(R.id.tv_icon_title);
        mTvAuthorTitle = (TextView) findViewById(R.id.tv_author_title);
        mIvAd = (ImageView) findViewById(R.id.iv_ad);
    }

    @Override
    public void onUIRefresh(String action, int position, Object value) {
        if (value != null && value instanceof FeedRowEntity && "ACTION_SET_VALUE".equals(action)) {
            FeedRowEntity entity = (FeedRowEntity) value;
            // Any non-null tag is cast to VideoDetailExtData, so a tag of another type throws
            // ClassCastException.
            if (entity.getTag() != null) {
                mIvAuthorIcon.setVisibility(View.VISIBLE);
                mTvIconTitle.setVisibility(View.VISIBLE);
                mTvAuthorTitle.setVisibility(View.VISIBLE);
                mVideoDetailExtData = (VideoDetailExtData) entity.getTag();
                ImgUtils.load(mIvAuthorIcon, mVideoDetailExtData.getAuthorImageUrl());
                mTvAuthorTitle.setText(mVideoDetailExtData.getAuthorName());
                mIvAuthorIcon.setOnClickListener(mAuthorClickListener);
                mTvAuthorTitle.setOnClickListener(mAuthorClickListener);
            } else {
                // Hiding the author views leaves their listeners and the previous
                // mVideoDetailExtData in place.
                mIvAuthorIcon.setVisibility(View.GONE);
                mTvIconTitle.setVisibility(View.GONE);
                mTvAuthorTitle.setVisibility(View.GONE);
            }
            // With an empty list, mEntity is cleared and the ad view is hidden.
            if (EntityUtils.isNotEmpty(entity.getList())) {
                mEntity = entity.get(0);
                if (!TxtUtils.isEmpty(mEntity.getImageUrl())) {
                    mIvAd.setVisibility(View.VISIBLE);
                    ImgUtils.load(mIvAd, mEntity.getImageUrl());
                } else {
                    mIvAd.setVisibility(View.GONE);
                }
                // The listener is set even when the banner is hidden for lack of an image URL.
                mIvAd.setOnClickListener(mAdClickListener);
            } else {
                mEntity = null;
                mIvAd.setVisibility(View.GONE);
            }
        }
    }
}
