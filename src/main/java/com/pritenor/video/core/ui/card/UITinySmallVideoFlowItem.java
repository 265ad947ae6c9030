/*
 * Renders one small-video card from a TinyCardEntity and turns taps into link navigation.
 * initFindViews must run first: it binds the views and sets this object as the click listener of
 * the avatar, its container and the cover. onUIRefresh then stores the entity and fills the cover,
 * avatar, title and a compact like count. onClick reads that stored entity, so it relies on a
 * refresh having set it. Every tap first passes checkDoubleClick, whose click time is shared by
 * all instances.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.screenshot.CircleImageView;

import java.math.BigDecimal;

public class UITinySmallVideoFlowItem extends UIBase implements View.OnClickListener{

    private ImageView mCoverView;
    private TextView mTitleView;
    private CircleImageView mAvatarView;
    private TextView mPraiseText;

    /**
     * Static, so one timestamp is shared by every card of this class: a tap on one card within 500
     * ms of a tap on another card is dropped too.
     */
    public static long mClickTime;
    private TinyCardEntity mEntity;

    public UITinySmallVideoFlowItem(Context context) {
        super(context);
    }

    public UITinySmallVideoFlowItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UITinySmallVideoFlowItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_tiny_small_video_item);
        mCoverView = findViewById(R.id.cover);
        mCoverView.setScaleType(ImageView.ScaleType.FIT_XY);
        mAvatarView = findViewById(R.id.avatar);
        mTitleView = findViewById(R.id.title);
        mPraiseText = findViewById(R.id.praise_num);

        mAvatarView.setBorderColor(getResources().getColor(R.color.white));
        mAvatarView.setBorderWidth(3);

        // All three listeners go to onClick, which tells avatar taps from cover taps by view id.
        mAvatarView.setOnClickListener(this);
        mCoverView.setOnClickListener(this);
        findViewById(R.id.avatar_layout).setOnClickListener(this);
    }

    @Override
    public void onUIRefresh(String flag, int arg, Object val) {
        // Any other flag or payload leaves the card and the stored entity as they were.
        if (flag.equals("ACTION_SET_VALUE") && val != null && val instanceof TinyCardEntity) {
            TinyCardEntity tmp = (TinyCardEntity) val;
            mEntity = tmp;
            Glide.with(getContext()).load(mEntity.getImageUrl())
                    .centerCrop()
                    .into(mCoverView);
            Glide.with(getContext()).load(mEntity.getImageUrl1()).into(mAvatarView);
            mTitleView.setText(mEntity.getTitle());
            // The like count is formatted when it is a decimal integer string; otherwise the raw
            // text is shown as-is.
            try {
                // Integer.valueOf also throws NumberFormatException for null and for values beyond
                // the int range, so those also take the raw-text branch.
                mPraiseText.setText(getLikeCount(Integer.valueOf(mEntity.getLikeCount())));
            } catch (NumberFormatException e) {
                mPraiseText.setText(mEntity.getLikeCount());
            }
        }
    }

    /**
     * Counts below 10000, negatives included, are printed as they are. Larger counts become tens
     * of thousands with one half-up rounded decimal and a "w" suffix. For 12345, wan is 1 and the
     * remainder 2345/10000 = 0.2345 rounds to 0.2, giving "1.2w"; 20000 gives qian 0 and "2w".
     */
    private String getLikeCount(int likeCount) {
        String likeText;
        if (likeCount < 10000) {
            likeText = likeCount + "";
        } else {
            int wan = likeCount / 10000;
            float qian = new BigDecimal((likeCount - wan * 10000f) / 10000f)
                    .setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            if (qian > 0) {
                // wan + qian is float addition done before the concatenation, so 1 and 0.2 give
                // "1.2w" and not "10.2w".
                likeText = wan + qian + "w";
            } else {
                likeText = wan + "w";
            }
        }
        return likeText;
    }

    @Override
    public void onClick(View v) {
        // A suppressed tap returns before any Bundle is built or any link opened.
        if (checkDoubleClick()) return;
        Bundle params = new Bundle();
        params.putString("vid", mEntity.getId()); //视频id
        params.putString("user_id", mEntity.getUserId());
        params.putString("home_page", mEntity.getHomePage());
        params.putString("group_id", mEntity.getGroupId()+"");
        params.putString("cover_url", mEntity.getImageUrl());
        params.putString("avatar_url", mEntity.getImageUrl1());
        params.putString("like_count", mEntity.getLikeCount());
        params.putString("share_count", mEntity.getShareCount());
        params.putString("small_video_name", mEntity.getSubTitle());
        params.putString("group_source", mEntity.getGroupSource());
        // video_duration is added only when the target link carries a value Float.valueOf accepts.
        // Any exception while parsing leaves the key out, and the tap still proceeds.
        if (!TextUtils.isEmpty(mEntity.getTarget())) {
            LinkEntity entity = new LinkEntity(mEntity.getTarget());
            try {
                float duration = Float.valueOf(entity.getParams("video_duration"));
                params.putFloat("video_duration", duration);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        params.putBoolean("small_video_is_followed", mEntity.isFollow());
        params.putString("small_video_share_url", mEntity.getShareUrl()); //小视频分享链接
        params.putString("small_video_comment_count",
                CEntitys.getLinkEntity(mEntity.getTarget()).getParams("comment_count"));
        params.putString("small_video_ref", "small_video_ref_home"); //小视频引用，如首页
        int id = v.getId();
        // The avatar and its container open the target1 link and the cover opens the target link.
        // Any other view id builds the Bundle but opens nothing.
        if (id == R.id.avatar || id == R.id.avatar_layout) {
            CUtils.getInstance().openLink(getContext(),
                    mEntity.getTarget1(), mEntity.getTargetAddition1(), params, "", 0);
        } else if (id == R.id.cover) {
            CUtils.getInstance().openLink(getContext(),
                    mEntity.getTarget(), mEntity.getTargetAddition(), params, "", 0);
        }
    }

    /**
     * Returns true when this tap comes within 500 ms of the previous one. The stored time is
     * updated in both branches, so a steady run of taps is blocked as a whole: taps 400 ms apart
     * let only the first through, since each is compared with the tap just before it.
     */
    private boolean checkDoubleClick() {
        boolean isDoubleClick = true;
        long currentClickTime = System.currentTimeMillis();
        if (currentClickTime - mClickTime > 500) {
            mClickTime = currentClickTime;
            isDoubleClick = false;
        } else {
            mClickTime = currentClickTime;
        }
        return isDoubleClick;
    }
}
