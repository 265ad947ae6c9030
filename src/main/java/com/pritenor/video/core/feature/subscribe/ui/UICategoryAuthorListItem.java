/*
 * A recycler row that shows one author card: avatar, title, subtitle and a follow button.
 * onUIRefresh binds the first card of a FeedRowEntity and keeps both the card and the row for the
 * click handlers. Tapping the row opens the card's target link. Tapping the button throttles
 * repeated taps, may adjust the shown fan count, sends click and O2O reports, and passes the card
 * to the OnEventListener. onUIShow sends an exposure report for some source positions only,
 * de-duplicated through a static map that every instance shares.
 */
package com.pritenor.video.core.feature.subscribe.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CReport;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ui.SubscribeUITextImageView;
import com.pritenor.video.core.utils.ColorUtils;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.impl.IUIShowOrHideSelfExtraListener;
import com.pritenor.video.framework.page.PageUtils;
import com.pritenor.video.framework.ui.UIImageView;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.ArrayList;
import java.util.List;

import miuix.animation.Folme;

public class UICategoryAuthorListItem extends UIRecyclerBase implements IUIShowOrHideSelfExtraListener {
    /**
     * Minimum gap in milliseconds between two accepted taps on the follow button.
     */
    private static final long CLICKED_DURATION = 150;

    private UIImageView mUiImageView;
    protected TextView mTvTitle, mTvSubtitle;

    public static final int SHOW_TYPE_CATEGORY_CARD = 0;
    public static final int SHOW_TYPE_CARD = 1;
    /**
     * Only SHOW_TYPE_CATEGORY_CARD and SHOW_TYPE_CARD set the icon margin in onUIRefresh; any
     * other value leaves the margin as the layout defines it.
     */
    private int mShowType = SHOW_TYPE_CATEGORY_CARD;//展示样式,默认展示分类推荐样式
    private int mFromPos;//上报使用
    /**
     * False with the first constructor and true with the second; when true, a button tap leaves
     * the fan count text unchanged.
     */
    private boolean mIsMySubscribe;// 是否用于＂我的关注＂

    private View mViewLayout;
    private View mViewRightButtonContainer;
    private SubscribeUITextImageView mViewBtRight;

    /**
     * Time of the last button tap, updated even when that tap is dropped.
     */
    private long mLastRightViewClickTime;

    private TinyCardEntity mTinyCardEntity;
    private FeedRowEntity mFeedRowEntity;

    private OnEventListener onEventListener;

    /**
     * Static, so it is shared by every instance and lives as long as the class; created on first
     * exposure, keyed by mFromPos, each list holding the ids already reported for that position.
     */
    private static SparseArray<ArrayList<String>> mSubscribeExposuredArray;//按来源位置记录已曝光的subscribe item id

    public UICategoryAuthorListItem(Context context, ViewGroup parentView, int layoutResID, int fromPos) {
        super(context, parentView, R.layout.ui_card_category_author_list_item, layoutResID);
        this.mFromPos = fromPos;
    }

    public UICategoryAuthorListItem(Context context, ViewGroup parentView, int layoutResID, int showType, int fromPos) {
        super(context, parentView, R.layout.ui_card_category_author_list_item, layoutResID);
        this.mShowType = showType;
        this.mFromPos = fromPos;
        this.mIsMySubscribe = true;
    }

    @Override
    public void initFindViews() {
        mViewLayout = findViewById(R.id.v_layout);
        mUiImageView = (UIImageView) findViewById(R.id.ui_img_icon);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvSubtitle = (TextView) findViewById(R.id.tv_subtitle);

        mViewRightButtonContainer = findViewById(R.id.layout_right_button);
        mViewBtRight = (SubscribeUITextImageView) findViewById(R.id.v_bt_right);

        // Touch feedback keeps the scale at 1.0 and only tints the background while the row is
        // pressed.
        Folme.useAt(mViewLayout).touch().setScale(1.0F)
                .setBackgroundColor(0.08f, 0f, 0f, 0f)
                .handleTouchOf(mViewLayout);

        mViewRightButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The offline check comes before the timestamp update, so taps made while offline
                // do not count toward the throttle.
                if (!NetworkUtils.isNetworkConnected(mContext)) {
                    ToastUtils.getInstance().showToast(R.string.t_network_error);
                    return;
                }
                long currentTimeMillis = System.currentTimeMillis();
                long gapTime = currentTimeMillis - mLastRightViewClickTime;
                // Example: taps at 1000 ms and 1100 ms give a gap of 100 < 150, so the second is
                // dropped. A third tap at 1200 ms is compared with 1100 and is dropped too, so a
                // steady run of quick taps is ignored until a pause of at least 150 ms.
                boolean isClickTooFast = gapTime < CLICKED_DURATION;

                mLastRightViewClickTime = currentTimeMillis;
                if (isClickTooFast) {
                    return;
                }
                if (!mIsMySubscribe) {    // 作者关注/取消 “我的关注”列表不需要更新
                    // isFollow still holds the state before the tap. A followed author loses one
                    // fan (unfollow) and an unfollowed one gains one, and the subtitle is rebuilt
                    // as fans + tag + space + videos + tag.
                    mTinyCardEntity.setFansCount(mTinyCardEntity.isFollow() ? mTinyCardEntity.getFansCount() - 1 : mTinyCardEntity.getFansCount() + 1);
                    mTvSubtitle.setText(mTinyCardEntity.getFansCount() + mContext.getResources().getString(R.string.subscribe_fans_tag) + " "
                            + mTinyCardEntity.getVideoCount() + mContext.getResources().getString(R.string.subscribe_video_tag));
                }

                // Report code: 2 when the author was followed before this tap, 1 when not.
                int followType = mTinyCardEntity.isFollow() ? 2 : 1;
                reportSubscribeButtonClick(followType);

                // 点击上报 给到O2O侧接口
                reportSubscribeO2O(!mTinyCardEntity.isFollow());

                if (onEventListener != null) {
                    // The row's getLeftLinkedListPosition is passed as the position;
                    // mFeedRowEntity is set together with mTinyCardEntity in onUIRefresh.
                    onEventListener.onRightButtonClicked(mTinyCardEntity, mFeedRowEntity.getLeftLinkedListPosition(), mViewBtRight);
                }
            }
        });
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        this.onEventListener = onEventListener;
    }


    @Override
    public void onUIRefresh(String action, int pos, Object obj) {
        // Acts only on ACTION_SET_VALUE carrying a FeedRowEntity; other actions and payloads leave
        // the row as it is.
        if ("ACTION_SET_VALUE".equals(action) && obj instanceof FeedRowEntity) {
            FeedRowEntity feedRowEntity = (FeedRowEntity) obj;
            if (EntityUtils.isNotNull(feedRowEntity) && EntityUtils.isNotEmpty(feedRowEntity.getList(), 0)) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mUiImageView.getLayoutParams();
                if (mShowType == SHOW_TYPE_CATEGORY_CARD) {
                    layoutParams.setMarginStart(mContext.getResources().getDimensionPixelOffset(R.dimen.dp_26_67));
                } else if (SHOW_TYPE_CARD == this.mShowType) {
                    layoutParams.setMarginStart(mContext.getResources().getDimensionPixelOffset(R.dimen.dp_13));
                }

                // Only the first card in the row is shown. The card and the row are saved here for
                // the click, exposure and report code.
                mTinyCardEntity = feedRowEntity.get(0);
                mFeedRowEntity = feedRowEntity;
                ImgUtils.load(mUiImageView, mTinyCardEntity.getImageUrl(), R.drawable.bg_user_head, mTinyCardEntity.isGif());
                // TxtUtils.isEmpty with a fallback gives an empty string in place of a missing
                // title or subtitle.
                mTvTitle.setText(TxtUtils.isEmpty(mTinyCardEntity.getTitle(), ""));
                mTvSubtitle.setText(TxtUtils.isEmpty(mTinyCardEntity.getSubTitle(), ""));

                // Button mode 0 shows the followed state and 1 the not-followed state.
                mViewBtRight.setUiMode(mTinyCardEntity.isFollow() ? 0 : 1);
                // An external click listener, when one is set, replaces the default that opens the
                // author link.
                mViewLayout.setOnClickListener(mUIClickListener != null ? mUIClickListener : eClick);
            } else {
                // With no usable card, the image and both texts are cleared.
                AppUtils.onDestoryViewWithImage(mUiImageView);
                mTvTitle.setText("");
                mTvSubtitle.setText("");
            }
        }
    }

    @Override
    public void onThemeChanged() {
        ColorUtils.ColorEntity colorEntity = ColorUtils.getInstance().getColorEntity(getColorKey());
        if (colorEntity == null) {
            return;
        }
        // Each colour is applied only when the theme defines it and the view has been found.
        if (colorEntity.titleColor != null && mTvTitle != null) {
            mTvTitle.setTextColor(colorEntity.titleColor);
        }
        if (colorEntity.subTitleColor != null && mTvSubtitle != null) {
            mTvSubtitle.setTextColor(colorEntity.subTitleColor);
        }
    }

    @Override
    public void onUIHide() {

    }

    @Override
    public void onUIShow() {
        if (mTinyCardEntity == null) {
            return;
        }
        // 仅部分来源位置上报曝光
        boolean isFoundPageAuthorInfoItem = mFromPos == 5 && "follow.choice.r".equals(PageUtils.getInstance().getCurrentChannelId());
        boolean isTopicItem = mFromPos == 6;
        boolean isFollowHotItem = mFromPos == 7;
        boolean isFollowChoiceItem = mFromPos == 9;

        if (!(isFoundPageAuthorInfoItem || isTopicItem || isFollowHotItem || isFollowChoiceItem)) {
            return;
        }
        int followFlag = mTinyCardEntity.isFollow() ? 2 : 1;
        reportSubscribeButtonExposure(followFlag);
    }
    private View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mTinyCardEntity == null) {
                return;
            }
            Bundle bundle = new Bundle();
            // The list's source position is converted to the author page's own numbering before it
            // is passed on.
            bundle.putInt("author_detail_from_position", getAuthorPageFromPos(mFromPos));
            bundle.putString("author_detail_author_id", mTinyCardEntity.getAuthorId());
            CUtils.getInstance().openLink(mContext,
                    mTinyCardEntity.getTarget(),
                    mTinyCardEntity.getTargetAddition(),
                    bundle, null, 0);
        }
    };

    private void reportSubscribeButtonClick(int followFlag) {
        // Falls back to the author id when the card has no subscription id, so the report carries
        // whichever one is set.
        String infoId = mTinyCardEntity.getId();// info.id  为订阅id（选取订阅id、作者id其中1个不为null）
        if (TextUtils.isEmpty(infoId)) {
            infoId = mTinyCardEntity.getAuthorId();
        }
        CReport.reportSubscribeButtonClick(followFlag, mFromPos, mTinyCardEntity.getPgcChannelId(), null, 1, infoId);
    }

    /**
     * followFlag is the state the tap asks for, the opposite of isFollow. Nothing is sent unless
     * UserManager reports a logged-in account and the network is up.
     */
    private void reportSubscribeO2O(boolean followFlag) {
        if (mTinyCardEntity != null && UserManager.getInstance().isLoginXiaomiAccount() && NetworkUtils.isNetworkConnected(mContext)){
            String O2Otarget = null;
            List<String> targetAdditionList = mTinyCardEntity.getTargetAddition();
            if (targetAdditionList != null) {
                for (String targetAddition : targetAdditionList) {
                    // Uses the first non-empty target addition that contains O2OTarget; if none
                    // does, null is reported.
                    if (!TextUtils.isEmpty(targetAddition) && targetAddition.contains("O2OTarget")) {
                        O2Otarget = targetAddition;
                        break;
                    }
                }
            }
            CReport.reportSubscribeO2O(mTinyCardEntity.getAuthorId(), mTinyCardEntity.getTitle(), O2Otarget, followFlag);
        }
    }

    /**
     * 上报作者推荐曝光埋点，按照作者卡片的id进行去重
     *
     * @param followFlag 1：未关注 ，2：已关注
     */
    private void reportSubscribeButtonExposure(int followFlag) {
        if (mSubscribeExposuredArray == null) {
            mSubscribeExposuredArray = new SparseArray<>();
        }
        // Makes sure a list exists for this position before it is read below.
        if (mSubscribeExposuredArray.get(mFromPos) == null) {
            ArrayList<String> exposuredlist = new ArrayList<>();
            mSubscribeExposuredArray.put(mFromPos, exposuredlist);
        }
        if (mTinyCardEntity == null) {
            return;
        }
        ArrayList<String> exposuredlist = mSubscribeExposuredArray.get(mFromPos);

        // Position 9 de-duplicates by author id and the others by card id; the report itself
        // always sends the card id.
        String infoId = mFromPos == 9 ? mTinyCardEntity.getAuthorId() : mTinyCardEntity.getId();
        if (exposuredlist.contains(infoId)) {// 已经曝光过的不再上报
            return;
        }

        // The id is stored before the report call, so within a position each id is reported at
        // most once while the class stays loaded.
        exposuredlist.add(infoId);// 保存已经上报的曝光埋点信息

        CReport.reportSubscribeButtonExposure(mFromPos, mTinyCardEntity.getPgcChannelId(), null, 1, followFlag, mTinyCardEntity.getId());
    }

    /**
     * Example: 5→4, 6→5, 7→6, 8 and 9→7; any other position gives -1.
     */
    private int getAuthorPageFromPos(int fromPos) {
        int authorPageFromPos = -1;
        switch (fromPos) {
            case 5:
                authorPageFromPos = 4;
                break;
            case 6:
                authorPageFromPos = 5;
                break;
            case 7:
                authorPageFromPos = 6;
                break;
            case 8:
            case 9:
                authorPageFromPos = 7;
                break;
            default:
                break;
        }
        return authorPageFromPos;
    }

    /**
     * 点击事件监听
     */
    public interface OnEventListener {
        /**
         * 右边按钮点击
         */
        void onRightButtonClicked(TinyCardEntity cardEntity, int position, SubscribeUITextImageView textImageView);
    }

    public void setLeftPadding(int leftPadding) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mUiImageView.getLayoutParams();
        // Overrides the margin from onUIRefresh until the next refresh with a known show type sets
        // it again.
        layoutParams.setMarginStart(leftPadding);
    }

    public void setRightPadding(int rightPadding) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewBtRight.getLayoutParams();
        layoutParams.setMarginEnd(rightPadding);
        // Also removes all padding from the row layout so the new end margin is the only right
        // inset.
        mViewLayout.setPadding(0, 0, 0, 0);
    }
}
