/*
 * Renders one reply row in a comment list. Binding a CommentEntity fills the avatar, name,
 * relative time, content and like state. Every tap or long press is turned into a named action
 * sent to the listener the parent supplies. The parent sets that listener with
 * setParentActionListener, then delivers data through onUIRefresh with ACTION_SET_VALUE, and
 * updateLike later changes only the like views. Clicks are routed by view id, and the reply-to
 * name inside the content carries its own clickable span that reports that user's id.
 */
package com.pritenor.video.core.feature.comment1.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

/**
 * 二级评论的item
 */
public class SubCommentItemView extends UIRecyclerBase implements View.OnClickListener, View.OnLongClickListener {

    /**
     * 用户头像
     */
    private CircleImageView mAvatarView;
    /**
     * 用户名
     */
    private TextView mNameView;
    /**
     * 评论时间
     */
    private TextView mTimeView;
    /**
     * 评论内容
     */
    private ClickSpanTextView mCommentView;
    /**
     * 点赞的View
     */
    private LinearLayout mLikeLayout;
    /**
     * 点赞显示的View
     */
    private ImageView mLikeView;
    /**
     * 点赞的数量
     */
    private TextView mLikeNum;
    /**
     * 传入的评论数据
     */
    private CommentEntity mEntity;
    /**
     * 上级使用的监听器
     */
    private IActionListener mListener;

    public SubCommentItemView(Context context, ViewGroup parent, int viewType) {
        super(context, parent, R.layout.sub_comment_item_layout, viewType);
    }

    @Override
    public void initFindViews() {
        mAvatarView = (CircleImageView) findViewById(R.id.avatar);
        mNameView = (TextView) findViewById(R.id.name);
        mTimeView = (TextView) findViewById(R.id.time);
        mCommentView = (ClickSpanTextView) findViewById(R.id.comment_content);
        // The content text gets both listeners, so a tap reports the whole comment and a long
        // press sends the long-click action, just like the row root below.
        mCommentView.setOnClickListener(this);
        mCommentView.setOnLongClickListener(this);
        mLikeLayout = (LinearLayout) findViewById(R.id.like_layout);
        mLikeView = (ImageView) findViewById(R.id.like_view);
        mLikeNum = (TextView) findViewById(R.id.like_num);

        // Name, avatar and all three like views share this class as listener, and onClick tells
        // them apart by id; a new clickable view whose id is not checked there falls into the
        // comment-click branch.
        mNameView.setOnClickListener(this);
        mAvatarView.setOnClickListener(this);
        mLikeLayout.setOnClickListener(this);
        mLikeView.setOnClickListener(this);
        mLikeNum.setOnClickListener(this);

        // Taps on the row root reach onClick's final branch and report action_click_comment.
        vView.setOnClickListener(this);
        vView.setOnLongClickListener(this);
    }

    @Override
    public void onUIRefresh(String action, int position, Object object) {
        // Only ACTION_SET_VALUE binds; other actions are ignored and the previous entity stays
        // shown. The object must be a CommentEntity, or the cast throws.
        if (TextUtils.equals(action, "ACTION_SET_VALUE")) {
            mEntity = (CommentEntity) object;
            updateView();
        }
    }

    /**
     * 设置点赞
     *
     * @param like    是否点赞
     * @param praiseNum praiseNum number
     */
    public void updateLike(boolean like, int praiseNum) {
        // Only the views change here; mEntity.liked and praiseNum keep their old values, and
        // onClick picks like or cancel from mEntity.liked, so the caller must keep the entity in
        // step.
        mLikeView.setSelected(like);
        if (like) {
            mLikeNum.setTextColor(mContext.getResources().getColor(R.color.c_38));
        } else {
            mLikeNum.setTextColor(mContext.getResources().getColor(R.color.c_black_40));
        }
        mLikeNum.setText(getLikeNum(praiseNum));
    }

    /**
     * Held as a strong reference; while it is null, onClick and onLongClick do nothing.
     */
    public void setParentActionListener(IActionListener listener) {
        mListener = listener;
    }

    private void updateView() {
        // Stores this holder on the root view so code holding only the View can get back to it.
        vView.setTag(this);
        Glide.with(mContext).load(mEntity.userAvatar).into(mAvatarView);
        mNameView.setText("@" + mEntity.userName);
        // A zero time shows the just-now text directly; any other value goes to getTime, which
        // reads it as seconds since the epoch.
        mTimeView.setText(mEntity.commemtMilis == 0 ? mContext.getResources().getString(R.string.just_now) : getTime(mEntity.commemtMilis));
        // With a reply target, the formatted reply prefix is put before the content and the target
        // name is made clickable; otherwise the plain content is shown.
        if (!TextUtils.isEmpty(mEntity.toUsername)) {
            String commentContent = String.format(mContext.getResources().getString(R.string.reply), mEntity.toUsername);
            commentContent += mEntity.content;
            SpannableStringBuilder builder = new SpannableStringBuilder(commentContent);
            // The span starts at index 3 and ends one character past the name's length, so it
            // relies on the reply format placing the name at offset 3; with a five-letter name it
            // covers indices 3 to 8, ending exclusive at 9.
            builder.setSpan(getClickTextSpan(), 3, mEntity.toUsername.length() + 3 + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mCommentView.setText(builder);
        } else {
            mCommentView.setText(mEntity.content);
        }

        mLikeView.setSelected(mEntity.liked);
        mLikeNum.setText(getLikeNum(mEntity.praiseNum));
        if (mEntity.liked) {
            mLikeNum.setTextColor(mContext.getResources().getColor(R.color.c_38));
        } else {
            mLikeNum.setTextColor(mContext.getResources().getColor(R.color.c_black_40));
        }
        mLikeNum.setText(getLikeNum(mEntity.praiseNum));
    }

    private ClickTextSpan getClickTextSpan() {
        return new ClickTextSpan(mContext) {
            @Override
            public void onClick(View v) {
                // Clicking the target name sends its toUid under action_click_name, the same
                // action a tap on the author's name uses, so the parent handles both alike;
                // nothing is sent without a toUid.
                if (mEntity != null && !TextUtils.isEmpty(mEntity.toUid)) {
                    mListener.runAction("action_click_name", getAdapterPosition(), mEntity.toUid);
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Without a listener every tap is dropped.
        if (mListener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.like_layout || id == R.id.like_view || id == R.id.like_num) {
            // The action follows the bound state: a liked comment sends cancel, otherwise like,
            // and the entity itself is passed so the parent can update it.
            if (mEntity.liked) {
                mListener.runAction("action_cancel_like", getAdapterPosition(), mEntity);
            } else {
                mListener.runAction("action_like", getAdapterPosition(), mEntity);
            }
        } else if (id == R.id.avatar) {
            mListener.runAction("action_click_avatar", getAdapterPosition(), mEntity.uid);
        } else if (id == R.id.name) {
            mListener.runAction("action_click_name", getAdapterPosition(), mEntity.uid);
        } else {
            // Any other id, including the content text and the row root, counts as a tap on the
            // comment.
            mListener.runAction("action_click_comment", getAdapterPosition(), mEntity);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (mListener == null) {
            return false;
        }
        mListener.runAction("action_long_click_comment", getAdapterPosition(), mEntity);
        // Returning true consumes the long press, so Android does not also deliver a click for it.
        return true;
    }

    /**
     * 获取点赞的文案
     *
     * @param likeNum likeNum
     * @return like
     */
    private String getLikeNum(int likeNum) {
        // Counts below 10000 are shown as they are; larger ones are divided by 10000 and shown
        // with one decimal, e.g. 12345 gives 1.2345 and then "1.2", with no unit appended here.
        if (likeNum < 10000) {
            return likeNum + "";
        } else {
            float num = (float) likeNum / 10000;
            return String.format("%.1f", num);
        }
    }

    /**
     * 获取评论时间的文案
     * @param commentTime commentTime
     * @return time
     */
    private String getTime(long commentTime) {
        // Works in seconds: now is cut to seconds and commentTime is taken as seconds, so the
        // difference divided by 60 gives whole minutes.
        long now = System.currentTimeMillis() / 1000;
        long time = (now - commentTime) / 60;
        // Under one minute shows just now; e.g. 150 seconds gives time 2 and the two-minutes
        // plural.
        if (time == 0) {
            return mContext.getResources().getString(R.string.just_now);
        } else if (time < 60) {
            return mContext.getResources().getQuantityString(R.plurals.minites_before, (int) time, (int) time);
        } else {
            // Converts to whole hours, e.g. 7300 seconds is 121 minutes and then 2 hours; from 24
            // hours on, a date is shown instead.
            time = time / 60;
            if (time < 24) {
                return mContext.getResources().getQuantityString(R.plurals.hours_before, (int) time, (int) time);
            } else {
                // Compares calendar years, not elapsed time: a comment from the previous calendar
                // year shows the year even if it is only days old, while one from earlier this
                // year shows month and day only.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(now * 1000);
                int year = calendar.get(Calendar.YEAR);
                calendar.setTimeInMillis(commentTime * 1000);
                int lastYear = calendar.get(Calendar.YEAR);
                Date date = calendar.getTime();
                if (year - lastYear > 0) {
                    return new SimpleDateFormat("yyyy.MM.dd").format(date);
                } else {
                    return new SimpleDateFormat("MM.dd").format(date);
                }
            }
        }
    }
}
