/*
 * Shows a dialog of negative-feedback labels taken from a XiGuaFeedBackEntity and posts the chosen
 * ones as one dislike action. The constructor stores the entity and builds the grid adapter from
 * the item names. Taps on the grid toggle labels through the adapter and relabel the send button
 * with the count. Pressing send checks connectivity, maps the selected names back to item
 * entities, builds a FeedBackActions payload and hands it to ByteDanceReport.logDislike, whose
 * callback ends in a success or failure toast via onPostFeedbackEntity.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritenor.video.common.entity.XiGuaFeedBackEntity;
import com.pritenor.video.common.entity.XiGuaFeedBackItemEntity;
import com.pritenor.video.common.net.bytedance.ByteDanceResponseEntity;
import com.pritenor.video.core.CReport;
import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.negativefeedback.IFeedbackPostResultCallback;
import com.pritenor.video.core.feature.negativefeedback.NegativeFeedbackContract;
import com.pritenor.video.core.feature.negativefeedback.NegativeFeedbackGridAdapter;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.report.ByteDanceReport;
import com.pritenor.video.framework.report.FeedBackAction;
import com.pritenor.video.framework.report.FeedBackActions;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.UIFeedBackGridView;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UIFeedbackNegativeWaterMelonDialog extends UIBase implements NegativeFeedbackContract.IView {
    private final static String TAG = "com.pritenor.video.core.ui.UIFeedbackNegativeWaterMelonDialog";

    private Button btnSend;
    private LinearLayout llFeedbackDialog;
    private UIFeedBackGridView vFeedbackGrid;
    private TextView title;
    private NegativeFeedbackGridAdapter mAdapter;

    /**
     * Source of both the label names shown in the grid and the item ids sent back; read by the
     * constructor, the send handler and postFeedbackEntity.
     */
    private final XiGuaFeedBackEntity mFeedbackEntity;

    /**
     * Optional; the send handler checks it for null before notifying it.
     */
    private IFeedbackPostResultCallback mFeedbackPostResultCallback;
    /**
     * Passed unchanged to CReport when send is pressed.
     */
    private int mFromPage;

    public UIFeedbackNegativeWaterMelonDialog(Context context,  int fromPage, XiGuaFeedBackEntity feedbackEntity,  IFeedbackPostResultCallback callback) {
        super(context);
        mFromPage = fromPage;
        mFeedbackEntity = feedbackEntity;
        mFeedbackPostResultCallback = callback;

        // Labels come from the entity, so mAdapter is set from construction on; the grid and send
        // listeners in initFindViews read mAdapter on every tap.
        getFeedbackLabels();
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.layout_nagetive_feedback_dialog);
        vFeedbackGrid = vView.findViewById(R.id.feedback_view);
        llFeedbackDialog = findViewById(R.id.ll_feedback_dialog);
        btnSend = vView.findViewById(R.id.btn_send_feedback);
        title = findViewById(R.id.tv_title);
        // Night styling applies only when the shared preference isDark holds exactly "1"; a
        // missing key falls back to "0" and keeps the layout's default look.
        if (StringUtils.equals(VideoPlusCommonSpUtils.getInstance().getSharedPreference(
                "isDark",
                "0"), "1")) {
            llFeedbackDialog.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_dialog_bg_night_v11));
            btnSend.setTextColor(ContextCompat.getColor(getContext(), R.color.c_23));
            btnSend.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.selector_dialog_btn_night_v11));
            title.setTextColor(ContextCompat.getColor(getContext(), R.color.c_23));
        }

        // The adapter's own label listener does the toggling, and this wrapper then reads the new
        // count. Zero selected restores the plain dislike text; otherwise a plural string is
        // formatted with the count, e.g. 3 selected picks the quantity form for 3 and fills in 3.
        vFeedbackGrid.setOnItemClickListener((view, key, obj) -> {
            mAdapter.getOnLabelClickListener().onClick(view);
            int selectCount = mAdapter.getSelectLabelsCount();
            if (selectCount <= 0) {
                btnSend.setText(getContext().getResources().getString(R.string.feedback_dialog_button_dislike));
            } else {
                String text = getContext().getResources().getQuantityString(R.plurals.feedback_select_items, selectCount, selectCount);
                btnSend.setText(text);
            }
        });


        btnSend.setOnClickListener((v) -> {
            // Offline presses stop here with a toast, before any report or request, so nothing is
            // recorded for that press.
            if (!NetworkUtils.checkConnected(getContext())) {
                ToastUtils.getInstance().showToast(R.string.feedback_check_network);
                return;
            }
            CReport.reportNegativeFeedbackButtonClick(mFromPage, mAdapter.getSelectLabelsCount());

            // Selected names are matched back to items by name: null items and items with empty
            // names are skipped, and if several items share a selected name, each of them is sent.
            List<String> selectLabels = mAdapter.getSelectLabelList();
            List<XiGuaFeedBackItemEntity> sendList = new ArrayList<>();
            List<XiGuaFeedBackItemEntity> itemEntities = mFeedbackEntity.getFeedback();
            for (int i = 0; i < itemEntities.size(); i++) {
                XiGuaFeedBackItemEntity itemEntity = itemEntities.get(i);
                if (itemEntity != null) {
                    String name = itemEntity.getName();
                    if (!TextUtils.isEmpty(name)) {
                        if (selectLabels.contains(name)) {
                            sendList.add(itemEntity);
                        }
                    }
                }
            }
            // An empty sendList is still posted; postFeedbackEntity then leaves filterWords unset.
            postFeedbackEntity(sendList);

            // Runs right after the post is handed off and does not depend on the outcome the
            // response callback reports.
            if (mFeedbackPostResultCallback != null) {
                mFeedbackPostResultCallback.onPostFeedbackSuccess();
            }
        });
    }

    /**
     * Builds one dislike FeedBackAction from mFeedbackEntity plus the ids of the chosen items,
     * wraps it in a FeedBackActions list and sends it; the result only drives the toast in
     * onPostFeedbackEntity.
     */
    private void postFeedbackEntity(List<XiGuaFeedBackItemEntity> list) {
        LogUtils.i(TAG, "postFeedbackEntity() list.size=" + list.size());
        if (mFeedbackEntity == null) {
            return;
        }

        // parse entity to id
        FeedBackAction action = new FeedBackAction();
        action.action = "dislike";
        action.category = mFeedbackEntity.getXiGuaCategory();
        action.itemId = mFeedbackEntity.getItemId();
        // Fallback type kept when the entity's type string is not a valid integer; the parse below
        // overwrites it only on success.
        action.type = 1;
        try {
            String xiGuaType = mFeedbackEntity.getXiGuaType();
            LogUtils.d(TAG, "postFeedbackEntity: xiGuaType=" + xiGuaType);
            action.type = Integer.parseInt(xiGuaType);
        } catch (NumberFormatException e) {
            LogUtils.catchException(TAG, e);
        }
        // Seconds rather than milliseconds: 12,345 ms divides to 12.
        action.timestamp = System.currentTimeMillis() / 1000;

        // filterWords carries item ids, not the names shown to the user; null entries are dropped.
        if (list != null && list.size() > 0) {
            List<String> filterWords = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                XiGuaFeedBackItemEntity entity = list.get(i);
                if (entity != null) {
                    filterWords.add(entity.getId());
                }
            }
            action.filterWords = filterWords;
        }
        try {
            // A group id that does not parse leaves action.id as it was, and the request is still
            // sent.
            action.id = Long.parseLong(mFeedbackEntity.getXiGuaGroupId());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }


        ArrayList<FeedBackAction> actionList = new ArrayList<>();
        actionList.add(action);

        FeedBackActions networkEntity = new FeedBackActions();
        networkEntity.actions = actionList;
        Callback<ByteDanceResponseEntity> callback = new Callback<ByteDanceResponseEntity>() {
            @Override
            public void onResponse(Call<ByteDanceResponseEntity> call, Response<ByteDanceResponseEntity> response) {
                // Success needs a non-null body whose ret is 0; a missing body or any other ret
                // counts as failure.
                ByteDanceResponseEntity body = response.body();
                if (body == null) {
                    onPostFeedbackEntity(false);
                    return;
                }
                if (body.getRet() == 0) {
                    onPostFeedbackEntity(true);
                } else {
                    onPostFeedbackEntity(false);
                }
            }

            @Override
            public void onFailure(Call<ByteDanceResponseEntity> call, Throwable t) {
                LogUtils.catchException(TAG, t);
                // A failure whose message equals this exact string is shown as success; every
                // other throwable shows the failure toast.
                if (TextUtils.equals(t.getMessage(), "log for xigua video is interrupt")) {
                    onPostFeedbackEntity(true);
                } else {
                    onPostFeedbackEntity(false);
                }
            }
        };
        ByteDanceReport.logDislike(networkEntity, callback);
    }

    private void getFeedbackLabels() {
        List<String> labels = getNegativeFeedbackLabels();
        mAdapter = new NegativeFeedbackGridAdapter(getContext(), labels);
        vFeedbackGrid.setAdapter(mAdapter);
    }

    /**
     * Returns the item names in the entity's order, one per item, which is the order the grid
     * displays them in.
     */
    private List<String> getNegativeFeedbackLabels() {

        List<String> feedframeList = new ArrayList<>();
        for (int i = 0; i < mFeedbackEntity.getFeedback().size(); i++) {
            feedframeList.add(mFeedbackEntity.getFeedback().get(i).getName());
        }

        return feedframeList;
    }

    @Override
    public void onPostFeedbackEntity(boolean isSuccess) {
        if (isSuccess) {
            ToastUtils.getInstance().showToast(getContext().getResources().getString(R.string.feedback_post_success));
        } else {
            ToastUtils.getInstance().showToast(getContext().getResources().getString(R.string.feedback_post_failed));
        }
    }
}
