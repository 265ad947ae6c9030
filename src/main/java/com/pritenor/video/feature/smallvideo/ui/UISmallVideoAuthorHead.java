/*
 * Fills an author header row with avatar, name, description, follower count, total play count and
 * a follow button from a UserInfo. On each ACTION_SET_VALUE refresh, authorChange compares the new
 * user id with the one shown. A different user clears the views and reloads the avatar. The same
 * user keeps the current avatar and only refreshes the text and follow state. Follow clicks go to
 * the parent IActionListener, and counts of 10000 or more are shown in units of ten thousand with
 * a "w" suffix.
 */
package com.pritenor.video.feature.smallvideo.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pritenor.video.R;
import com.pritenor.video.core.ui.SubscribeUITextImageView;
import com.pritenor.video.feature.smallvideo.data.SmallVideoEntity;
import com.pritenor.video.framework.constant.SmallVideoConfig;
import com.pritenor.video.framework.impl.IActionListener;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.screenshot.CircleImageView;

import java.math.BigDecimal;

public class UISmallVideoAuthorHead extends UIRecyclerBase {

    private IActionListener mIActionListener;
    private SmallVideoEntity.UserInfo mUserInfo;
    /**
     * Set by authorChange before setUserInfo runs. When true, setUserInfo leaves the current
     * avatar in place.
     */
    private boolean mIsSameUser;
    /**
     * The Glide target of the latest avatar load. It is cleared before a new load so a slower
     * image for a previous author cannot replace the new one.
     */
    private CustomTarget<Drawable> mAvatarTarget;


    private SubscribeUITextImageView mFollowButton;
    private CircleImageView mAvatarImage;
    private TextView mNameText;
    private TextView mDescriptionText;
    private TextView mFollowerCountText;
    private TextView mPlayCountText;

    public UISmallVideoAuthorHead(Context context, ViewGroup parent, int position) {
        super(context, parent, R.layout.small_video_author_head, position);
    }

    @Override
    public void initFindViews() {
        mFollowButton = (SubscribeUITextImageView) findViewById(R.id.follow_button);
        // When subscription is off, the button is hidden (GONE), but setUserInfo still sets its
        // mode and click listener.
        mFollowButton.setVisibility(SmallVideoConfig.subscribeIsOpen() ? View.VISIBLE : View.GONE);
        mAvatarImage = (CircleImageView) findViewById(R.id.avatar);
        mNameText = (TextView) findViewById(R.id.name);
        mDescriptionText = (TextView) findViewById(R.id.description);
        mFollowerCountText = (TextView) findViewById(R.id.follower_count);
        mPlayCountText = (TextView) findViewById(R.id.play_count);
    }

    @Override
    public void onUIRefresh(String key, int position, Object object) {
        if (TextUtils.equals(key, "ACTION_SET_VALUE")) {
            // Null objects and any type other than UserInfo are ignored, leaving the header as it
            // was.
            if (object != null && object instanceof SmallVideoEntity.UserInfo) {
                SmallVideoEntity.UserInfo userInfo = (SmallVideoEntity.UserInfo) object;
                authorChange(userInfo);
            }
        }
    }

    public void setParentActionListener(IActionListener listener) {
        mIActionListener = listener;
    }

    private void authorChange(SmallVideoEntity.UserInfo userInfo) {
        if (userInfo == null) {
            reset();
            return;
        }

        // Compares by user id with TextUtils.equals, so two null ids also count as the same user.
        // A first bind, with no previous user, always resets.
        if (mUserInfo == null || !TextUtils.equals(userInfo.getUserId(), mUserInfo.getUserId())) {
            mIsSameUser = false;
            reset();
        } else {
            mIsSameUser = true;
        }

        this.mUserInfo = userInfo;
        if (mUserInfo == null) {
            return;
        }
        setUserInfo(userInfo);
    }

    private void setUserInfo(SmallVideoEntity.UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }

        // Mode 1 marks a user not yet followed and mode 0 one already followed.
        mFollowButton.setUiMode(!userInfo.isFollowed() ? 1 : 0);
        mFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIActionListener == null) {
                    return;
                }
                // Reads the mode at click time and passes true when the button is in mode 1, so a
                // mode changed after binding is what the listener receives.
                mIActionListener.runAction("action_click_follow_button", 0, mFollowButton.getUiMode() == 1);
            }
        });

        if (!mIsSameUser) {
            if (mAvatarTarget != null) {
                // Clearing the old target cancels its pending load before the new one starts.
                Glide.with(mContext).clear(mAvatarTarget);
            }
            mAvatarTarget = Glide.with(mContext).load(userInfo.getAvatarUrl())
                    .into(new CustomTarget<Drawable>() {

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            mAvatarImage.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }

        mNameText.setText(userInfo.getName());

        if (!TextUtils.isEmpty(userInfo.getDescription())) {
            mDescriptionText.setText(userInfo.getDescription());
        } else {
            // An empty or null description is replaced by the default text resource.
            mDescriptionText.setText(mContext.getResources().getString(R.string.small_video_author_des_default));
        }

        mFollowerCountText.setText(getCount(userInfo.getFollowersCount()));
        mPlayCountText.setText(getCount(userInfo.getVideoTotalPlayCount()));
    }

    /**
     * Blanks the avatar and texts and shows zero counts. The follow button keeps its previous mode
     * and listener.
     */
    private void reset() {
        mAvatarImage.setImageBitmap(null);
        mNameText.setText("");
        mDescriptionText.setText("");
        mFollowerCountText.setText("0");
        mPlayCountText.setText("0");
    }

    /**
     * Values below 10000 print as is, e.g. 9999 gives "9999". Otherwise the remainder is taken as
     * a fraction of 10000 rounded half-up to one decimal. Then 15000 gives wan 1 and dex 0.5, and
     * the float sum prints "1.5w". For 20000, dex is 0, giving "2w". For 19990, dex rounds to 1.0,
     * which is added as an int, giving "2w".
     */
    private String getCount(int input) {
        if (input < 10000) {
            return input + "";
        }

        int wan = input / 10000;
        float qian = input - wan * 10000.0f;

        BigDecimal decimal = new BigDecimal(qian / 10000.0f);
        float dex = decimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

        if (dex > 0 && dex < 1) {
            return wan + dex + "w";
        } else {
            return wan + (int) dex + "w";
        }
    }
}
