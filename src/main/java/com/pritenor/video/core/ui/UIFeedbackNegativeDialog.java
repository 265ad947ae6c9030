/*
 * Runs a dislike dialog in which the user picks reasons from a grid of labels and sends them. The
 * constructor builds a NegativeFeedbackPresenter from the entity's downloaded labels and fills the
 * grid adapter with the presenter's label list. Each grid tap toggles a label through the adapter
 * and rewrites the send button text with the current selection count. Send checks connectivity,
 * reports the click, copies the selected labels into the entity's post body and asks the presenter
 * to post it. The outcome comes back through onPostFeedbackEntity as a toast.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritenor.video.core.CReport;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.negativefeedback.IFeedbackPostResultCallback;
import com.pritenor.video.core.feature.negativefeedback.NegativeFeedbackContract;
import com.pritenor.video.core.feature.negativefeedback.NegativeFeedbackEntity;
import com.pritenor.video.core.feature.negativefeedback.NegativeFeedbackGridAdapter;
import com.pritenor.video.core.feature.negativefeedback.NegativeFeedbackPresenter;
import com.pritenor.video.framework.statistics.StatisticsUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.UIFeedBackGridView;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class UIFeedbackNegativeDialog extends UIBase implements NegativeFeedbackContract.IView {
    private UIFeedBackGridView vFeedbackGrid;
    private NegativeFeedbackPresenter mPresenter;
    private NegativeFeedbackGridAdapter mAdapter;
    private NegativeFeedbackEntity mFeedbackEntity;
    private int mFromPage;
    private Button btnSend;
    private LinearLayout llFeedbackDialog;
    private IFeedbackPostResultCallback mFeedbackPostResultCallback;
    private TextView title;

    public UIFeedbackNegativeDialog(Context context, int fromPage, NegativeFeedbackEntity feedbackEntity,
                                    IFeedbackPostResultCallback feedbackPostResultCallback) {
        super(context);
        mFromPage = fromPage;
        mFeedbackEntity = feedbackEntity;
        mFeedbackPostResultCallback = feedbackPostResultCallback;

        // The presenter has to exist before getFeedbackLabels, which asks it for the labels.
        initPresenter(feedbackEntity.downloadedLabels);
        getFeedbackLabels();
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.layout_nagetive_feedback_dialog);
        vFeedbackGrid = vView.findViewById(R.id.feedback_view);
        llFeedbackDialog = findViewById(R.id.ll_feedback_dialog);
        btnSend = vView.findViewById(R.id.btn_send_feedback);
        title = findViewById(R.id.tv_title);
        // Dark styling applies only when the stored "isDark" preference is exactly "1". A missing
        // value defaults to "0", so the layout keeps its light style.
        boolean isDark = StringUtils.equals(VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark", "0"), "1");
        if (isDark) {
            llFeedbackDialog.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_dialog_bg_night_v11));
            btnSend.setTextColor(ContextCompat.getColor(getContext(), R.color.c_23));
            btnSend.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.selector_dialog_btn_night_v11));
            title.setTextColor(ContextCompat.getColor(getContext(), R.color.c_23));
        }
        vFeedbackGrid.setOnItemClickListener((view, position, o) -> {
            // The tap is forwarded to the adapter's label listener first, so the count read next
            // already includes this tap.
            mAdapter.getOnLabelClickListener().onClick(view);

            int currentSelectedTagCount = mAdapter.getSelectLabelsCount();
            // Example: with 3 labels selected, the button shows the plural string formatted with
            // 3; after all are deselected, it goes back to the plain dislike text.
            if (currentSelectedTagCount <= 0) {
                btnSend.setText(getContext().getResources().getString(R.string.feedback_dialog_button_dislike));
            } else {
                String result = getContext().getResources().getQuantityString(R.plurals.feedback_select_items, currentSelectedTagCount, currentSelectedTagCount);
                btnSend.setText(result);
            }
        });

        btnSend.setOnClickListener(view -> {
            // With no connection, nothing is reported or posted.
            if (!NetworkUtils.checkConnected(getContext())) {
                ToastUtils.getInstance().showToast(R.string.feedback_check_network);
                return;
            }

            CReport.reportNegativeFeedbackButtonClick(mFromPage, mAdapter.getSelectLabelsCount());

            List<String> reasons = mAdapter.getSelectLabelList();
            mFeedbackEntity.mPostBody.reasons = reasons;
            mPresenter.postFeedbackEntity(mFeedbackEntity);
            // The caller's callback runs right after the post is issued and does not depend on the
            // result later delivered to onPostFeedbackEntity.
            if (mFeedbackPostResultCallback != null) {
                mFeedbackPostResultCallback.onPostFeedbackSuccess();
            }
            // Statistics are recorded only when at least one reason was selected.
            if (reasons != null && reasons.size() > 0) {
                StatisticsUtils.getInstance().addStatistics(StatisticsUtils.STATISTICS_ACTION.ACTION_FEEDBACK, mFeedbackEntity.mLinkEntity, mFeedbackEntity.getO2OTargetAdditions());
            }
        });
    }

    private void initPresenter(List<String> downloadedLabels) {
        mPresenter = new NegativeFeedbackPresenter(this, downloadedLabels);
        mPresenter.bindView(this);
    }

    private void getFeedbackLabels() {
        List<String> labels = mPresenter.getNegativeFeedbackLabels();
        mAdapter = new NegativeFeedbackGridAdapter(getContext(), labels);
        vFeedbackGrid.setAdapter(mAdapter);
    }

    /**
     * Receives the post outcome through the IView contract. Only a toast is shown here.
     */
    @Override
    public void onPostFeedbackEntity(boolean success) {
        if (success) {
            ToastUtils.getInstance().showToast(getContext().getResources().getString(R.string.feedback_post_success));
        } else {
            ToastUtils.getInstance().showToast(getContext().getResources().getString(R.string.feedback_post_failed));
        }
    }
}
