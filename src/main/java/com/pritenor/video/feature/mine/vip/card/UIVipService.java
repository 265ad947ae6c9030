/*
 * A list of service rows, each of which reports a click event and opens a fixed internal link. The
 * purchase-history row is the exception: it opens the record page when the account login check
 * passes, and otherwise starts a system login and raises mIsClickBuyHistory. That flag stays set
 * until setIsClickBuyHistory changes it, and this class never reads it itself.
 */
package com.pritenor.video.feature.mine.vip.card;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pritenor.video.R;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.core.CReport;
import com.pritenor.video.framework.ui.UIRecyclerBase;

public class UIVipService extends UIRecyclerBase implements View.OnClickListener {
    private View mVipServiceLayout;
    private View mVipAutoPayLayout;
    private View mVipUsualQuestion;
    private View mVipBuyHistoryLayout;
    private View mVipQuestionFeedback;

    private boolean mIsClickBuyHistory;

    private static final String URL_VIP_SERVICE =
            "fv://h5internal?url=https://img.cdn.videohost.example/mobilevideo/10000/9/42076a76e93002efcca04bcc40a8136c.html";

    private static final String URL_VIP_AUTO_PAY =
            "fv://h5internal?url=https://agreement.videohost.example/mvideo/auto_renew_agreement.html";

    private static final String URL_VIP_QUESTION =
            "fv://h5internal?url=https://img.cdn.videohost.example/mobilevideo/10000/9/e7b498c59a35310736ce3b183d0bdcb8.html";

    public UIVipService(Context context, ViewGroup parent, int id) {
        super(context, parent, R.layout.ui_vip_service, id);
    }

    /**
     * Uses the view found in initFindViews, so it must not be called before that.
     */
    public void setAutoPayLayoutVisible(boolean visible) {
        mVipAutoPayLayout.setVisibility(visible? View.VISIBLE: View.GONE);
    }

    @Override
    public void initFindViews() {
        mVipServiceLayout = findViewById(R.id.vip_service_layout);
        mVipAutoPayLayout = findViewById(R.id.vip_auto_pay_layout);
        mVipUsualQuestion = findViewById(R.id.vip_usual_question_layout);
        mVipBuyHistoryLayout = findViewById(R.id.vip_buy_history_layout);
        mVipQuestionFeedback = findViewById(R.id.vip_question_feedback_layout);
    }

    @Override
    public void initViewsEvent() {
        mVipServiceLayout.setOnClickListener(this);
        mVipAutoPayLayout.setOnClickListener(this);
        mVipUsualQuestion.setOnClickListener(this);
        mVipBuyHistoryLayout.setOnClickListener(this);
        mVipQuestionFeedback.setOnClickListener(this);

    }

    @Override
    public void onUIRefresh(String key, int id, Object value) {

    }

    @Override
    public void onClick(View v) {
        if (v == mVipServiceLayout) {
            CReport.reportPremiumClickEvent("premium_service_agreement_click");
            VUtils.getInstance().openLink(mContext, URL_VIP_SERVICE, null, null, null, 0);
        } else if (v == mVipAutoPayLayout) {
            CReport.reportPremiumClickEvent("premium_automatic_pay_click");
            VUtils.getInstance().openLink(mContext, URL_VIP_AUTO_PAY, null, null, null, 0);
        } else if (v == mVipUsualQuestion) {
            CReport.reportPremiumClickEvent("premium_common_problem_click");
            VUtils.getInstance().openLink(mContext, URL_VIP_QUESTION, null, null, null, 0);
        }  else if (v == mVipBuyHistoryLayout) {
            CReport.reportPremiumClickEvent("premium_pay_record");
            if (UserManager.getInstance().isLoginXiaomiAccount()) {
                VUtils.getInstance().openLink(mContext, "fv://PurchaseRecord", null, null, null, 0);
            } else {
                // The flag is set before the login request and whether or not the context is an
                // Activity. The login itself is requested only when an Activity is available.
                mIsClickBuyHistory = true;
                if (mContext instanceof Activity) {
                    UserManager.getInstance().requestSystemLogin((Activity) mContext, null);
                }
            }
        }  else if (v == mVipQuestionFeedback) {
            // Unlike the other rows, feedback opens without reporting a click event.
            VUtils.getInstance().openLink(mContext, "fv://UserFeedback?vip_feed_back=1&feed_back_index=3", null, null, null, 0);
        }
    }

    /**
     * Stays true after a login-triggered history tap until setIsClickBuyHistory clears it.
     */
    public boolean isClickBuyHistory() {
        return mIsClickBuyHistory;
    }

    public void setIsClickBuyHistory(boolean isClickBuyHistory) {
        this.mIsClickBuyHistory = isClickBuyHistory;
    }
}
