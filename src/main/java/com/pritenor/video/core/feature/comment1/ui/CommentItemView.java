/*
 * A recycler row that shows one CommentEntity: its avatar loaded with Glide, its name prefixed
 * with "@", a relative time, its content, its like state and its like count. onUIRefresh with
 * "ACTION_SET_VALUE" stores the entity and rebinds every view. Clicks and long clicks go to the
 * parent IActionListener as action keys, together with the adapter position and the entity.
 * updateLike lets the parent change the like display without a full rebind.
 */
package com.pritenor.video.core.feature.comment1.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.comment1.entity.CommentEntity;
import com.pritenor.video.framework.impl.IActionListener;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.screenshot.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CommentItemView extends UIRecyclerBase implements View.OnClickListener, View.OnLongClickListener {

    public CommentItemView(Context context, ViewGroup container, int layoutId) {
        super(context, container, R.layout.comment_item_layout, layoutId);
    }

    // avatar
    private CircleImageView mAvatarView;
    // name
    private TextView mNameView;
    // time
    private TextView mTimeView;
    // content
    private TextView mCommentView;
    // like
    private LinearLayout mLikeLayout;
    private ImageView mLikeView;
    private TextView mLikeNum;

    private CommentEntity mEntity;
    private IActionListener mListener;

    @Override
    public void initFindViews() {
        mAvatarView = (CircleImageView) findViewById(R.id.avatar);
        mNameView = (TextView) findViewById(R.id.name);
        mTimeView = (TextView) findViewById(R.id.time);
        mCommentView = (TextView) findViewById(R.id.comment_content);
        mLikeLayout = (LinearLayout) findViewById(R.id.like_layout);
        mLikeView = (ImageView) findViewById(R.id.like_view);
        mLikeNum = (TextView) findViewById(R.id.like_num);
    }

    @Override
    public void onUIRefresh(String key, int arg, Object value) {
        if (TextUtils.equals(key, "ACTION_SET_VALUE")) {
            mEntity = (CommentEntity) value;
            updateView();
        }
    }

    /**
     * Changes only the like views; the entity's liked and praiseNum fields stay as they are, so a
     * later rebind from the same entity shows the entity's values.
     */
    public void updateLike(boolean isLike, int likeNum) {
        mLikeView.setSelected(isLike);
        if (isLike) {
            mLikeNum.setTextColor(mContext.getResources().getColor(R.color.c_38));
        } else {
            mLikeNum.setTextColor(mContext.getResources().getColor(R.color.c_black_40));
        }
        mLikeNum.setText(getLikeNum(likeNum));
    }

    public void setParentActionListener(IActionListener listener) {
        mListener = listener;
    }

    private void updateView() {
        vView.setTag(this);
        Glide.with(mContext).load(mEntity.userAvatar).into(mAvatarView);
        mNameView.setText("@" + mEntity.userName);
        String timeDesc;
        // A zero timestamp is shown as "just now" without working out the elapsed time.
        if (mEntity.commemtMilis == 0) {
            timeDesc = mContext.getResources().getString(R.string.just_now);
        } else {
            timeDesc = getTime(mEntity.commemtMilis);
        }
        mTimeView.setText(timeDesc);
        mCommentView.setText(mEntity.content);
        mLikeLayout.setOnClickListener(this);
        mLikeView.setSelected(mEntity.liked);
        if (mEntity.liked) {
            mLikeNum.setTextColor(mContext.getResources().getColor(R.color.c_38));
        } else {
            mLikeNum.setTextColor(mContext.getResources().getColor(R.color.c_black_40));
        }
        mLikeNum.setText(getLikeNum(mEntity.praiseNum));
        mNameView.setOnClickListener(this);
        mAvatarView.setOnClickListener(this);
        mLikeLayout.setOnClickListener(this);
        mLikeView.setOnClickListener(this);
        mLikeNum.setOnClickListener(this);
        vView.setOnClickListener(this);
        vView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) return;
        int id = v.getId();
        // The like layout and its icon and number all act as one toggle: an entity already liked
        // sends a cancel, otherwise a like.
        if (id == R.id.like_layout || id == R.id.like_view || id == R.id.like_num) {
            if (mEntity.liked) {
                mListener.runAction("action_cancel_like", getAdapterPosition(), mEntity);
            } else {
                mListener.runAction("action_like", getAdapterPosition(), mEntity);
            }
        } else if (id == R.id.avatar) {
            mListener.runAction("action_click_avatar", getAdapterPosition(), mEntity);
        } else if (id == R.id.name) {
            mListener.runAction("action_click_name", getAdapterPosition(), mEntity);
        } else {
            mListener.runAction("action_click_comment", getAdapterPosition(), mEntity);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (mListener == null) {
            return false;
        }
        mListener.runAction("action_long_click_comment", getAdapterPosition(), mEntity);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    /**
     * Counts below 10000 are shown as they are. Larger counts are divided by 10000 and shown with
     * one decimal, so 25300 becomes "2.5". No unit is added here, and the decimal separator
     * follows the default locale.
     */
    private String getLikeNum(int num) {
        if (num < 10000) {
            return num + "";
        }
        return String.format("%.1f", num / 10000f);
    }

    /**
     * time is in seconds, because it is compared with currentTimeMillis/1000 and multiplied by
     * 1000 for Calendar. Elapsed minutes of 0 give "just now", under 60 give the minutes plural,
     * under 24 hours give the hours plural, and anything longer gives a date.
     */
    private String getTime(long time) {
        long currentTime = System.currentTimeMillis() / 1000;
        // Integer division truncates, so 119 seconds counts as 1 minute.
        long timeCost = (currentTime - time) / 60;
        if (timeCost == 0) {
            return mContext.getResources().getString(R.string.just_now);
        } else if (timeCost < 60) {
            return mContext.getResources().getQuantityString(R.plurals.minites_before, (int) timeCost, (int) timeCost);
        }
        // For example, 150 minutes becomes 2 hours; anything from 1440 minutes (24 hours) on falls
        // through to the date branch.
        timeCost = timeCost / 60;
        if (timeCost < 24) {
            return mContext.getResources().getQuantityString(R.plurals.hours_before, (int) timeCost, (int) timeCost);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime * 1000);
        int currentYear = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(time * 1000);
        int year = calendar.get(Calendar.YEAR);
        Date date = calendar.getTime();
        int d = currentYear - year;
        // Only the year numbers are compared, so a comment from December 31 viewed on January 1
        // shows the full yyyy.MM.dd date, while older comments from the current year show only
        // MM.dd.
        if (d > 0) {
            return new SimpleDateFormat("yyyy.MM.dd").format(date);
        }
        return new SimpleDateFormat("MM.dd").format(date);
    }

}
