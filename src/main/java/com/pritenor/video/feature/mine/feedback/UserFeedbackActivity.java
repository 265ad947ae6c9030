/*
 * Collects a feedback message, an optional contact and a category tag, then posts them with
 * playback context taken from the launching link. initViewsValue first reads the link parameters
 * in initFeedbackContent, which sets the preselected tag index, and only then builds the tag list
 * in initTagList, so that index can be applied to the fresh items. The tag list is shared with
 * UserFeedbackTagAdapter: click handling flips the selection flags on the items and asks the
 * adapter to redraw. Sending requires a logged-in account; otherwise a tap only starts a login,
 * and the user must tap again to submit.
 */
package com.pritenor.video.feature.mine.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.common.account.UserManager;
import com.pritenor.video.common.account.entity.UserInfo;
import com.pritenor.video.common.internal.AppMagicConfig;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.net.CallLifecycleManager;
import com.pritenor.video.common.net.HttpCallback;
import com.pritenor.video.common.net.HttpException;
import com.pritenor.video.common.net.ResponseEntity;
import com.pritenor.video.core.entity.UserFeedbackPostEntity;
import com.pritenor.video.core.ext.CoreOnlineAppCompatActivity;
import com.pritenor.video.core.feature.account.AccountFactory;
import com.pritenor.video.core.feature.account.LoginDialogUtils;
import com.pritenor.video.core.feature.bss.BssManager;
import com.pritenor.video.core.net.CoreApi;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.ui.UITagListView;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.NetworkUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.ui.UITitleSwitcherBar;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 问题反馈Activity
 */
public class UserFeedbackActivity extends CoreOnlineAppCompatActivity {
    /**
     * Value of the vip_feed_back link parameter that switches on VIP mode, in which the order id
     * and user id are appended to the message.
     */
    private static final String VIP_FEEDBACK = "1";

    private UITitleSwitcherBar mVUITitleSwitcherBar;
    private EditText mEtFeedback;
    private UITagListView mTagListView;
    private EditText mEtContact;
    private TextView mTvSend;

    private UserFeedbackTagAdapter mTagAdapter;
    private List<UserFeedbackTagItem> mTagDataList;
    /**
     * Index into mTagDataList of the tag to preselect; initFeedbackContent overwrites it from the
     * link before initTagList reads it, and an out-of-range value selects nothing.
     */
    private int mSelectIndex = -1; // EN: selected item default is none, CN: 默认情况下问题分类是没有默认选项的
    private String mPlayCp;
    private String mError;
    private String mExtra;
    private String mRef2;
    private String mFromLink;
    private boolean mIsVipFeedback;
    private int mVideoType;
    // 记录vip反馈所要提交的信息
    private String mOrderId;
    /**
     * Filled from BssManager only in VIP mode and appended after the order id.
     */
    private String mMiId;
    /**
     * Hint for the message box in VIP mode, read from the VIP_HINT extra.
     */
    private String mHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
    }

    @Override
    public void initFindViews() {
        mVUITitleSwitcherBar = (UITitleSwitcherBar) findViewById(R.id.ui_titlebar);
        mEtFeedback = (EditText) findViewById(R.id.et_feedback);
        mTagListView = (UITagListView) findViewById(R.id.ui_tag_list);
        mEtContact = (EditText) findViewById(R.id.et_contact);
        mTvSend = (TextView) findViewById(R.id.tv_send);
    }

    @Override
    public void initViewsValue() {
        MiuiUtils.setStatusBarDarkMode(this , true) ;
        // Must run before initTagList, because it sets mSelectIndex, which initTagList applies to
        // the new items; it also writes to mEtFeedback, so the views must already be found.
        initFeedbackContent();
        initTagList();
        mVUITitleSwitcherBar.setImgLeft(R.drawable.selector_back_gray, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle(R.string.feedback_activity_title, null);
        // Sent with every feedback post; it is null when the intent lacks this extra.
        mFromLink = getIntent().getStringExtra("from_link");
    }

    private void initTagList() {
        mTagDataList = new ArrayList<>();
        String[] listTag = getResources().getStringArray(R.array.feedback_tag_list);
        for (String tag : listTag) {
            // Each resource entry holds a name and a type separated by a comma, e.g. an entry A,3
            // gives name A and type 3; entries without a comma are skipped, and any parts after
            // the second are ignored.
            String[] nameAndValue = tag.split(",");
            if (nameAndValue != null && nameAndValue.length > 1) {
                UserFeedbackTagItem vo = new UserFeedbackTagItem(nameAndValue[0], nameAndValue[1]);
                mTagDataList.add(vo);
            }
        }
        //初始化被选中的事例
        if (mTagDataList.size() > 0
                && mSelectIndex >= 0 && mSelectIndex < mTagDataList.size()) {
            mTagDataList.get(mSelectIndex).setSelected(true);
        }
        mTagAdapter = new UserFeedbackTagAdapter(mTagDataList);
        mTagListView.setAdapter(mTagAdapter);
    }

    @Override
    public void initViewsEvent() {
        mTagListView.setOnItemClickListener(new UITagListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                // Ignores clicks whose position lies outside the list.
                if (mTagDataList != null && mTagDataList.size() >= 1
                        && position < mTagDataList.size()) {
                    UserFeedbackTagItem tagItem = mTagDataList.get(position);
                    // Works as a single-choice toggle: tapping an unselected tag clears all the
                    // others and selects it, and tapping the selected tag deselects it, so at most
                    // one tag stays selected.
                    boolean selectedItem = tagItem.isSelected();
                    if (!selectedItem) {
                        //如果当前不是选中
                        //则先所有的都修改为非选中
                        for (UserFeedbackTagItem tag : mTagDataList) {
                            tag.setSelected(false);
                        }
                    }
                    //并且设置新的选择
                    tagItem.setSelected(!selectedItem);
                    // The adapter holds this same list, so redrawing is enough to show the new
                    // flags.
                    mTagAdapter.notifyDataSetChanged();
                }
            }
        });
        mTvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a login nothing is sent, and neither login path resumes the send, so the
                // user taps again after logging in.
                if (!UserManager.getInstance().isLoginXiaomiAccount()) {
                    if (AppMagicConfig.isForMiUi) {
                        //MIUI定制的ROM中使用系统登录
                        UserManager.getInstance().requestSystemLogin(UserFeedbackActivity.this, null);
                    } else {
                        //非MIUI定制的ROM，使用登录对话框
                        LoginDialogUtils.showLoginDialog(mContext, new AccountFactory.IAccountResultCallback() {
                            @Override
                            public void onLoginSuccess(int cmd, UserInfo userInfo) {

                            }

                            @Override
                            public void onFailed(int cmd, int error, String desc) {

                            }
                        });
                    }
                } else {
                    sendFeedback();
                }
            }

        });
    }

    private void sendFeedback() {
        StringBuilder feedBackMsg = new StringBuilder(mEtFeedback.getText().toString());
        // In VIP mode the order id and user id are appended before the empty check, so the message
        // is never empty there: an empty text still yields at least two commas.
        if (mIsVipFeedback) {
            feedBackMsg.append(",");
            feedBackMsg.append(mOrderId);
            feedBackMsg.append(",");
            feedBackMsg.append(mMiId);
        }
        if (TextUtils.isEmpty(feedBackMsg.toString())) {
            ToastUtils.getInstance().showToast(R.string.feedback_text_empty_toast);
            return;
        }
        if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
            ToastUtils.getInstance().showToast(R.string.feedback_net_error);
            return;
        }
        String contact = mEtContact.getText().toString();
        StringBuilder tagType = new StringBuilder();
        // Joins the types of all selected tags, each followed by a comma that is trimmed below;
        // e.g. one selected type 3 builds "3," and ends as "3", while no selection gives an empty
        // string.
        for (UserFeedbackTagItem tag : mTagDataList) {
            if (tag.isSelected()) {
                tagType.append(tag.getTagType());
                tagType.append(",");
            }
        }

        LogUtils.d("UseFeedBack", feedBackMsg.toString());

        String type = null;
        if (tagType.length() > 0) {
            type = tagType.substring(0, tagType.length() - 1);
        } else {
            type = "";
        }

        UserFeedbackPostEntity.PostBody postBody = UserFeedbackPostEntity.getPostBody(feedBackMsg.toString(), type, contact, mFromLink)
                .setCp(mPlayCp)
                .setErrorCode(mError)
                .setErrorExtra(mExtra)
                .setRef2(mRef2)
                .setVideoType(mVideoType);
        // Stays disabled until the request ends, so repeated taps cannot post the same feedback
        // twice; both callbacks enable it again unless the activity is already destroyed.
        mTvSend.setEnabled(false);
        Call<ResponseEntity> call = CoreApi.get().sendUserFeedback(postBody);
        CallLifecycleManager.attachActivityLifecycle(this, call);
        call.enqueue(new HttpCallback<ResponseEntity>() {
            @Override
            protected void onSuccess(Call<ResponseEntity> call, Response<ResponseEntity> response) {
                // The callback can arrive after the activity is gone, so in that case no toast or
                // view work is done.
                if (isDestroy()) {
                    return;
                }
                ToastUtils.getInstance().showToast(R.string.feedback_success_toast);
                finish();
                mTvSend.setEnabled(true);
            }

            @Override
            protected void onFail(Call<ResponseEntity> call, HttpException e) {
                if (isDestroy()) {
                    return;
                }
                // Prefers the server's error message and falls back to the generic network error
                // text.
                if (e != null && !TextUtils.isEmpty(e.getErrorMsg())) {
                    ToastUtils.getInstance().showToast(e.getErrorMsg());
                } else {
                    ToastUtils.getInstance().showToast(R.string.feedback_net_error);
                }
                mTvSend.setEnabled(true);
            }
        });
    }

    private void initFeedbackContent() {
        // All prefill and context values come from the link extra, parsed by LinkEntity.
        LinkEntity linkEntity = new LinkEntity(getIntent().getStringExtra("link"));
        String temFeedback = linkEntity.getParams("key");
        if (!TxtUtils.isEmpty(temFeedback) && mEtFeedback != null) {
            mEtFeedback.setText(temFeedback);
        }

        // 0 is the fallback passed to getParams when the link has no index.
        mSelectIndex = linkEntity.getParams("feed_back_index", 0);

        mIsVipFeedback = VIP_FEEDBACK.equals(linkEntity.getParams("vip_feed_back"));

        mError = linkEntity.getParams("error_code");
        mExtra = linkEntity.getParams("error_extra");
        mPlayCp = linkEntity.getParams("cp");
        mRef2 = linkEntity.getParams("ref2");
        // -1 is the fallback passed to getParams when the link has no video type.
        mVideoType = linkEntity.getParams("video_type", -1);
        if (mIsVipFeedback) {
            // The order id and hint default to an empty string when their own extras are absent;
            // with no extras at all, they stay null.
            final Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                mOrderId = bundle.getString("ORDER_ID", "");
                mMiId = BssManager.getInstance().getUserId(mContext);
                mHint = bundle.getString("VIP_HINT", "");
            }
            mEtFeedback.setHint(mHint);
        }
    }

    @Override
    public void onUIRefresh(String type, int action, Object obj) {

    }

    @Override
    public void runAction(String name, int action, Object params) {

    }

    @Override
    public String getPageName() {
        return "问题反馈界面";
    }
}
