/*
 * One card slot in a two-column row that shows either the card's content or a "removed" panel
 * after negative feedback. setData stores the card and picks the panel from the card's removed
 * flag. The more button opens a feedback dialog; on success it marks the card removed with a
 * timestamp and animates to the removed panel. The withdraw button restores the card if the limit
 * has not passed. The removed flag and time live on the card entity, so a slot that binds the same
 * card again shows the same panel.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.core.CReport;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.negativefeedback.IFeedbackPostResultCallback;
import com.pritenor.video.core.feature.negativefeedback.NegativeFeedbackEntity;
import com.pritenor.video.core.ui.UIEngineModeCardInfo;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.AnimUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.List;

/**
 * 两列的item
 */
public class UIEvenWideV2Item extends UIBase {
    /**
     * 10 * 60 * 1000 = 600000 ms, which is ten minutes.
     */
    private static final long LIMIT_TIME_OF_WITHDRAW = 10 * 60 * 1000;
    private ImageView mIvImg;
    private TextView mTvLeftBottom;
    private TextView mTvRightBottom;
    private TextView mTvTitle;
    private TextView mTvSubtitle;

    private View mViewMore;
    private View mViewWithdraw;
    private View mLayoutNormal;
    private View mLayoutRemoveCard;
    /**
     * Null while the slot is empty; the click handlers check it before use.
     */
    TinyCardEntity mTinyCardEntity;

    private TextView mTvShowEngineDetail;

    //构造方法
    public UIEvenWideV2Item(Context context) {
        super(context);
    }

    public UIEvenWideV2Item(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIEvenWideV2Item(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_card_even_wide_v2_item);
        mLayoutNormal = findViewById(R.id.layout_normal);
        mIvImg = findViewById(R.id.iv_img);
        mTvLeftBottom = findViewById(R.id.tv_left_bottom);
        mTvRightBottom = findViewById(R.id.tv_right_bottom);
        mTvTitle = findViewById(R.id.tv_title);
        mTvSubtitle = findViewById(R.id.tv_subtitle);
        mViewMore = findViewById(R.id.iv_more);
        mLayoutRemoveCard = findViewById(R.id.layout_remove_card);
        mViewWithdraw = findViewById(R.id.tv_withdraw);
        mTvShowEngineDetail = findViewById(R.id.tv_show_engine_detail);
    }

    @Override
    public void initViewsEvent() {
        // Taps on a removed card do nothing, so only the withdraw button acts while the removed
        // panel shows.
        setOnClickListener(v -> {
            if (mTinyCardEntity == null || mTinyCardEntity.isRemovedByDislike()) {
                return;
            }
            CUtils.getInstance().openLink(getContext(), mTinyCardEntity.getTarget(), mTinyCardEntity.getTargetAddition(), null, null,  0);
        });

        mTvSubtitle.setOnClickListener(v -> {
            if (mTinyCardEntity == null || mTinyCardEntity.isRemovedByDislike()) {
                return;
            }

            // The subtitle's current text is reported before the same link as a card tap is
            // opened.
            String title = mTvSubtitle.getText().toString();
            CReport.reportShortVideoCharacterClick(title);
            CUtils.getInstance().openLink(getContext(), mTinyCardEntity.getTarget(), mTinyCardEntity.getTargetAddition(), null, null, 0);
        });

        // Without a feedback string there is nothing to send, so the dialog is not shown.
        mViewMore.setOnClickListener(v -> {
            if (mTinyCardEntity == null || mTinyCardEntity.getFeedBack() == null
                    || TextUtils.isEmpty(mTinyCardEntity.getFeedBack().getFeedbackString())) {
                return;
            }

            CReport.reportShortVideoFeedbackClick(1);
            // 取 targetAddition 列表的最后一项
            List<String> targetAddition = mTinyCardEntity.getTargetAddition();
            String pageName = null;
            // pageName stays null when the list is null or empty; for ["a", "b"] it is "b".
            if (targetAddition != null && targetAddition.size() > 0) {
                pageName = targetAddition.get(targetAddition.size() - 1);
            }

            NegativeFeedbackEntity entity =
                    new NegativeFeedbackEntity(mTinyCardEntity.getFeedBack().getFeedbackString(),
                            new LinkEntity(mTinyCardEntity.getTarget()), pageName);
            CoreDialogUtils.showNegativeFeedbackDialog(getContext(), 1, entity, new IFeedbackPostResultCallback() {
                @Override
                public void onPostFeedbackSuccess() {
                    // The time recorded here is what the withdraw button compares against
                    // LIMIT_TIME_OF_WITHDRAW.
                    mTinyCardEntity.setRemovedByDislike(true);
                    mTinyCardEntity.setTimeOfRemovedByDislike(System.currentTimeMillis());
                    animationShowRemoveCardView();
                    // The dialog is dismissed only on success; cancel leaves the card unchanged.
                    CoreDialogUtils.dismiss(getContext());
                }

                @Override
                public void onPostFeedbackCanceled() {

                }
            });
        });

        mViewWithdraw.setOnClickListener(v -> {
            if (mTinyCardEntity == null) {
                return;
            }

            // Withdrawing is only allowed within LIMIT_TIME_OF_WITHDRAW of the dislike. Later
            // clicks only show a toast.
            if (System.currentTimeMillis() - mTinyCardEntity.getTimeOfRemovedByDislike() > LIMIT_TIME_OF_WITHDRAW) {
                ToastUtils.getInstance().showToast(R.string.toast_can_not_withdraw);
                return;
            }
            // Clearing both the flag and the time lets card and subtitle taps open links again.
            mTinyCardEntity.setRemovedByDislike(false);
            mTinyCardEntity.setTimeOfRemovedByDislike(0);
            animationShowNormalView();
        });

        mTvShowEngineDetail.setOnClickListener(v -> {
            UIEngineModeCardInfo.Info info = new UIEngineModeCardInfo.Info();
            info.vid = mTinyCardEntity.getId();
            info.engineStr = mTinyCardEntity.getEngineStr();
            CoreDialogUtils.showEngineModeCardDialog(getContext(), info);
        });
    }

    /**
     * A null entity clears the slot: the item is hidden, keeping its width, and its clicks do
     * nothing.
     */
    public void setData(TinyCardEntity tinyCardEntity) {
        mTinyCardEntity = tinyCardEntity;
        setVisibility(tinyCardEntity == null ? INVISIBLE : VISIBLE);
        if (tinyCardEntity == null) {
            return;
        }
        // The panel is chosen without animation when binding; the animated versions are used only
        // from the clicks.
        if (mTinyCardEntity.isRemovedByDislike()) {
            showRemoveCardView();
        } else {
            showNormalView();
        }

        // The engine-mode preference is read on each bind, so a change shows the next time setData
        // runs.
        if (FrameworkPreference.getInstance().getIsOpenEngineMode()) {
            mTvShowEngineDetail.setVisibility(View.VISIBLE);
        } else {
            mTvShowEngineDetail.setVisibility(View.GONE);
        }
    }

    /**
     * Switches at once with no animation, for use while binding.
     */
    private void showRemoveCardView() {
        mLayoutRemoveCard.setVisibility(VISIBLE);
        mLayoutNormal.setVisibility(GONE);
    }

    /**
     * The panel is made VISIBLE before the animations start; hiding mLayoutNormal is left to
     * AnimUtils.animHide.
     */
    final void animationShowRemoveCardView() {
        mLayoutRemoveCard.setVisibility(View.VISIBLE);
        AnimUtils.animShow(getContext(), mLayoutRemoveCard, 0, null, null);
        AnimUtils.animHide(getContext(), mLayoutNormal, 0, null, null);
    }

    private void showNormalView() {
        if (mTinyCardEntity == null) {
            return;
        }
        mLayoutRemoveCard.setVisibility(GONE);
        mLayoutNormal.setVisibility(VISIBLE);

        refreshNormalView();
    }

    /**
     * This mirrors animationShowRemoveCardView and then refills the content, since the content was
     * not refreshed while the card was removed.
     */
    private void animationShowNormalView() {
        if (mTinyCardEntity == null) {
            return;
        }
        mLayoutNormal.setVisibility(View.VISIBLE);
        AnimUtils.animShow(getContext(), mLayoutNormal, 0, null, null);
        AnimUtils.animHide(getContext(), mLayoutRemoveCard, 0, null, null);

        refreshNormalView();
    }

    /**
     * Requires mTinyCardEntity to be non-null, which both callers check first. An empty image URL
     * skips the load and shows the placeholder image.
     */
    private void refreshNormalView() {
        if (!TxtUtils.isEmpty(mTinyCardEntity.getImageUrl())) {
            ImgUtils.load(mIvImg, mTinyCardEntity.getImageUrl(), R.drawable.d_1, mTinyCardEntity.isGif());
        } else {
            mIvImg.setImageResource(R.drawable.d_1);
        }
        // Both corner texts are GONE when empty, so they take no space over the image.
        if (!TxtUtils.isEmpty(mTinyCardEntity.getHintBottom())) {
            mTvLeftBottom.setVisibility(VISIBLE);
            mTvLeftBottom.setText(mTinyCardEntity.getHintBottom());
        } else {
            mTvLeftBottom.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(mTinyCardEntity.getCornerBottom())) {
            mTvRightBottom.setVisibility(VISIBLE);
            mTvRightBottom.setText(mTinyCardEntity.getCornerBottom());
        } else {
            mTvRightBottom.setVisibility(GONE);
        }
        // Title and subtitle are always set, even when empty, so they show no text from the card
        // bound before.
        mTvTitle.setText(mTinyCardEntity.getTitle());
        mTvSubtitle.setText(mTinyCardEntity.getSubTitle());
    }

}
