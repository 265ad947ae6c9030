/*
 * Shows a sheet along the bottom of the screen for sharing a small video, and turns each tapped
 * option into one action. The actions are handing the ShareInfo link to the Wx or QQ share
 * helpers, copying it to the clipboard, opening the feedback link, or just reporting the choice.
 * onCreate inflates the layout and sizes the window. Then initFindViews binds the views and
 * initViewsEvent sends every click to onClick. Callers set the dialog up through the constructor
 * and setters; isFromAuthorPage is read only while views are bound, so it must be set before the
 * dialog is first created. Results go to the ShareDialogCallBack as SHARE_POSITION_* codes, and
 * every dismissal drops that callback.
 */
package com.pritenor.video.feature.smallvideo.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.R;
import com.pritenor.video.VUtils;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.DeviceUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.shareutils.qq.QQUtils;
import com.pritenor.video.shareutils.wxapi.WxUtils;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * The dialog is its own click listener for every option row, so onClick picks the action from the
 * clicked view's id.
 */
public class SmallVideoShareDialog extends Dialog implements View.OnClickListener {

    protected static final int DURATION_DIALOG_SHOW_ANIMATION = 200;
    /**
     * Codes passed to ShareDialogCallBack.onShareComplete to say which option was taken; the
     * cancel button and the outer-layout tap send none.
     */
    public static final int SHARE_POSITION_WEI_XIN = 1;
    public static final int SHARE_POSITION_WX_TIME_LINE = 2;
    public static final int SHARE_POSITION_QQ = 3;
    public static final int SHARE_POSITION_QQ_ZONE = 4;
    public static final int SHARE_POSITION_COPY_URL = 5;
    public static final int SHARE_POSITION_NO_INTERESTED = 6;
    public static final int SHARE_POSITION_REPORT_PROBLEM = 7;

    /**
     * Deep link passed unchanged to VUtils.openLink by the report-problem option.
     */
    private final static String FEED_BACK_URL = "fv://Linker?_lp=%7B%22from%22%3A%22%22%2C%22from_id%22%3A%22%22%2C%22path%22%3A%22%E5%85%B6%E4%BB%96%22%2C%22reqId%22%3A%22op-mine-rv%22%7D&deeplink=fv%3A%2F%2FUserFeedback&ext=%7B%22caID%22%3A%22cover-sfDQCpl1%22%2C%22indexID%22%3A2%2C%22mID%22%3A%22%22%2C%22protocol%22%3A%22Linker%22%2C%22sID%22%3A%22%E6%84%8F%E8%A7%81%E5%8F%8D%E9%A6%88%22%7D&position=op-mine-rv%7Ccover-sfDQCpl1%7Ctype_layout_grid_bar%7C%7C2";
    /**
     * Extra list for that openLink call; nothing in this class adds to it, so it stays empty.
     */
    private static final List<String> FEED_BACK_ADDITION = new ArrayList<>();

    private View mLayout;
    private View mLayoutBottomContent;
    private View mLayoutWxSession;
    private ImageView mIvWxSession;
    private TextView mTvWxSession;
    private View mLayoutWxTimeLine;
    private ImageView mIvWxTimeLine;
    private TextView mTvWxTimeLine;
    private View mLayoutQQ;
    private ImageView mIvQQ;
    private TextView mTvQQ;
    private View mLayoutQZone;
    private ImageView mIvQZone;
    private TextView mTvQZone;
    private View mLayoutCopyUrl;
    private ImageView mIvCopyUrl;
    private TextView mTvCopyUrl;
    private View mLayoutNotInterested;
    private ImageView mIvNotInterested;
    private TextView mTvNotInterested;
    private View mLayoutReportProblem;
    private ImageView mIvReportProblem;
    private TextView mTvReportProblem;
    private Button mTvCancel;
    /**
     * Visible only while the not-interested row is hidden, and hidden otherwise.
     */
    private View placeholder;
    /**
     * Starts false in the constructor and is read once, in initFindViews.
     */
    private boolean isFromAuthorPage;

    /**
     * Passed to the QQ share calls and to the feedback link; onActivityStop sets it to null.
     */
    private Activity mActivity;
    private ShareInfo mShareInfo;
    /**
     * The dismiss listener and onActivityStop both clear this, so a dialog shown again needs
     * setCallBack again.
     */
    private ShareDialogCallBack mCallBack;
    /**
     * Checked with AppUtils.isPackageInstalled before each app share; if the app is missing, the
     * share stops with a toast and the dialog stays open.
     */
    private final String PACKAGE_NAME_WEIXIN = "com.tencent.mm";
    private final String PACKAGE_NAME_WEIBO = "com.sina.weibo";
    private final String PACKAGE_NAME_QQ = "com.tencent.mobileqq";

    /**
     * Result listener passed to both QQ share calls. Every outcome closes the dialog, and only an
     * error also shows the share-failed toast.
     */
    private IUiListener mQQUiListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            dismiss();
        }

        @Override
        public void onError(UiError e) {
            ToastUtils.getInstance().showToast(R.string.short_video_share_failed);
            dismiss();
        }

        @Override
        public void onCancel() {
            dismiss();
        }
    };


    /**
     * The context is cast to Activity, so anything else throws ClassCastException here. A null
     * param makes the share options report the video as unshareable.
     */
    public SmallVideoShareDialog(Context context, ShareInfo param) {
        super(context, R.style.SmallVideoDialog);
        this.mShareInfo = param;
        this.mActivity = (Activity) context;
        isFromAuthorPage = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.small_video_share_dialog_lay);
        Window window = getWindow();
        // The notch adjustment runs before the layout params are read and written back.
        DeviceUtils.adjustNotchNotch(window);
        // Full width, content height and bottom gravity place the dialog as a sheet on the bottom
        // edge; the edits apply only once setAttributes is called.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setWindowAnimations(R.style.SmallVideoDialogAnim);
        window.setAttributes(params);
        // Lets the back key close the dialog; the outer-layout tap cancels it separately in
        // onClick.
        setCancelable(true);
        // Views must be bound before initViewsEvent can attach listeners to them.
        initFindViews();
        initViewsEvent();
    }

    /**
     * Binds every view from the inflated layout, so it only works after setContentView, then
     * applies the author-page and dark-theme choices.
     */
    public void initFindViews() {
        mLayout = findViewById(R.id.dialog_layout);
        mLayoutBottomContent = findViewById(R.id.layout_bottom_content);
        mLayoutWxSession = findViewById(R.id.layout_wx_session);
        mIvWxSession = findViewById(R.id.iv_wx_session);
        mTvWxSession = findViewById(R.id.tv_wx_session);
        mLayoutWxTimeLine = findViewById(R.id.layout_wx_time_line);
        mIvWxTimeLine = findViewById(R.id.iv_wx_time_line);
        mTvWxTimeLine = findViewById(R.id.tv_wx_time_line);

        mLayoutQQ = findViewById(R.id.layout_qq);
        mIvQQ = findViewById(R.id.iv_qq);
        mTvQQ = findViewById(R.id.tv_qq);
        mLayoutQZone = findViewById(R.id.layout_qzone);
        mIvQZone = findViewById(R.id.iv_qzone);
        mTvQZone = findViewById(R.id.tv_qzone);

        mLayoutCopyUrl = findViewById(R.id.layout_copy_url);
        mIvCopyUrl = findViewById(R.id.iv_copy_url);
        mTvCopyUrl = findViewById(R.id.tv_copy_url);

        mLayoutNotInterested = findViewById(R.id.layout_not_interested);
        mIvNotInterested = findViewById(R.id.iv_not_interested);
        mTvNotInterested = findViewById(R.id.tv__not_interested);

        mLayoutReportProblem = findViewById(R.id.layout_report_problem);
        mIvReportProblem = findViewById(R.id.iv_report_problem);
        mTvReportProblem = findViewById(R.id.tv_report_problem);

        mTvCancel = findViewById(R.id.tv_cancel);
        placeholder = findViewById(R.id.view_placeholder);

        // Dialogs from the author page hide the not-interested option and show the placeholder
        // instead; other dialogs do the reverse.
        if (isFromAuthorPage) {
            mLayoutNotInterested.setVisibility(View.GONE);
            placeholder.setVisibility(View.VISIBLE);
        } else {
            mLayoutNotInterested.setVisibility(View.VISIBLE);
            placeholder.setVisibility(View.GONE);
        }
        // The preference holds a string flag, and only exactly "1" turns on the dark styling; a
        // missing entry falls back to "0". StringUtils.equals is null-safe, so a null value counts
        // as not dark.
        String isDark = VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark", "0");
        if (StringUtils.equals(isDark, "1")) {
            mTvWxSession.setTextColor(ContextCompat.getColor(getContext(), R.color.c_23));
            mTvWxTimeLine.setTextColor(ContextCompat.getColor(getContext(), R.color.c_23));
            mTvQQ.setTextColor(ContextCompat.getColor(getContext(), R.color.c_23));
            mTvQZone.setTextColor(ContextCompat.getColor(getContext(), R.color.c_23));
            mTvCopyUrl.setTextColor(ContextCompat.getColor(getContext(), R.color.c_23));
            mTvNotInterested.setTextColor(ContextCompat.getColor(getContext(), R.color.c_23));
            mTvReportProblem.setTextColor(ContextCompat.getColor(getContext(), R.color.c_23));

            // Only these three icons get separate dark drawables; the share-app icons keep the
            // layout's images.
            mIvCopyUrl.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.copy_url));
            mIvNotInterested.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.unlike));
            mIvReportProblem.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.report));
        }

    }

    /**
     * Sends every option row, the cancel button and the outer layout to onClick.
     */
    public void initViewsEvent() {
        mLayout.setOnClickListener(this);
        mLayoutWxSession.setOnClickListener(this);
        mLayoutWxTimeLine.setOnClickListener(this);
        mLayoutQQ.setOnClickListener(this);
        mLayoutQZone.setOnClickListener(this);
        mLayoutCopyUrl.setOnClickListener(this);
        mLayoutNotInterested.setOnClickListener(this);
        mLayoutReportProblem.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        // Every dismissal, by any path, drops the callback so the dialog holds no stale listener.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mCallBack = null;
            }
        });
    }

    /**
     * Each app-share row runs the same three guards in order. A null ShareInfo shows the
     * unshareable toast and keeps the dialog open. A missing app shows the not-installed toast and
     * keeps it open. An empty URL shows the failure toast and closes it. For example, with QQ not
     * installed, tapping the QZone row shows t_qq_uninstalled and nothing else happens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_wx_session:
                if (mShareInfo == null) {
                    ToastUtils.getInstance().showToast(R.string.video_unshareable);
                    return;
                }
                if (!AppUtils.isPackageInstalled(getContext(), PACKAGE_NAME_WEIXIN)) {
                    ToastUtils.getInstance().showToast(R.string.t_wx_uninstalled);
                    return;
                }
                if (TextUtils.isEmpty(mShareInfo.mWebPageUrl)) {
                    ToastUtils.getInstance().showToast(R.string.short_video_share_failed);
                    dismiss();
                    return;
                }
                // The callback fires once the helper has been called; no result from the Wx side
                // is awaited here.
                WxUtils.getInstance().shareWebPageToWXSceneSession(getContext(), mShareInfo.mWebPageUrl,
                        mShareInfo.mShareTitle, mShareInfo.mShareDesc, mShareInfo.mShareIconUrl);
                if (mCallBack != null) {
                    mCallBack.onShareComplete(SHARE_POSITION_WEI_XIN);
                }
                dismiss();
                break;
            case R.id.layout_wx_time_line:
                if (mShareInfo == null) {
                    ToastUtils.getInstance().showToast(R.string.video_unshareable);
                    return;
                }
                if (!AppUtils.isPackageInstalled(getContext(), PACKAGE_NAME_WEIXIN)) {
                    ToastUtils.getInstance().showToast(R.string.t_wx_uninstalled);
                    return;
                }
                if (TextUtils.isEmpty(mShareInfo.mWebPageUrl)) {
                    ToastUtils.getInstance().showToast(R.string.short_video_share_failed);
                    dismiss();
                    return;
                }
                WxUtils.getInstance().shareWebPageToWXSceneTimeline(getContext(), mShareInfo.mWebPageUrl,
                        mShareInfo.mShareTitle, mShareInfo.mShareDesc, mShareInfo.mShareIconUrl);
                dismiss();
                if (mCallBack != null) {
                    mCallBack.onShareComplete(SHARE_POSITION_WX_TIME_LINE);
                }
                break;
            case R.id.layout_qq:
                if (mShareInfo == null) {
                    ToastUtils.getInstance().showToast(R.string.video_unshareable);
                    return;
                }
                if (!AppUtils.isPackageInstalled(getContext(), PACKAGE_NAME_QQ)) {
                    ToastUtils.getInstance().showToast(R.string.t_qq_uninstalled);
                    return;
                }
                if (TextUtils.isEmpty(mShareInfo.mWebPageUrl)) {
                    ToastUtils.getInstance().showToast(R.string.short_video_share_failed);
                    dismiss();
                    return;
                }
                // The QQ result arrives later through mQQUiListener, which also dismisses, so the
                // callback here only reports that the share was started.
                QQUtils.getInstance().shareToQQ(QQUtils.getInstance().getTencent(getContext()), mActivity, mQQUiListener,mShareInfo.mWebPageUrl, mShareInfo.mShareTitle,
                        mShareInfo.mShareDesc, mShareInfo.mShareIconUrl);
                dismiss();
                if (mCallBack != null) {
                    mCallBack.onShareComplete(SHARE_POSITION_QQ);
                }
                break;
            case R.id.layout_qzone:
                if (mShareInfo == null) {
                    ToastUtils.getInstance().showToast(R.string.video_unshareable);
                    return;
                }
                if (!AppUtils.isPackageInstalled(getContext(), PACKAGE_NAME_QQ)) {
                    ToastUtils.getInstance().showToast(R.string.t_qq_uninstalled);
                    return;
                }
                if (TextUtils.isEmpty(mShareInfo.mWebPageUrl)) {
                    ToastUtils.getInstance().showToast(R.string.short_video_share_failed);
                    dismiss();
                    return;
                }
                QQUtils.getInstance().shareToQZone(QQUtils.getInstance().getTencent(getContext()), mActivity, mQQUiListener,mShareInfo.mWebPageUrl, mShareInfo.mShareTitle,
                        mShareInfo.mShareDesc, mShareInfo.mShareIconUrl);
                dismiss();
                if (mCallBack != null) {
                    mCallBack.onShareComplete(SHARE_POSITION_QQ_ZONE);
                }
                break;
            // Copying needs no installed app. A null ShareInfo here shows the unshareable toast
            // and, unlike the share rows, also closes the dialog.
            case R.id.layout_copy_url:
                if (mShareInfo == null) {
                    ToastUtils.getInstance().showToast(R.string.video_unshareable);
                    dismiss();
                    break;
                }
                if (TextUtils.isEmpty(mShareInfo.mWebPageUrl)) {
                    ToastUtils.getInstance().showToast(R.string.short_video_share_failed);
                    dismiss();
                    return;
                }
                // The clipboard service's setText puts the URL on the clipboard as plain text.
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(mShareInfo.mWebPageUrl);
                ToastUtils.getInstance().showToast(R.string.short_video_copy_url_success);
                dismiss();
                if (mCallBack != null) {
                    mCallBack.onShareComplete(SHARE_POSITION_COPY_URL);
                }
                break;
            // Not-interested does nothing itself; the caller decides what the code means.
            case R.id.layout_not_interested:
                if (mCallBack != null) {
                    mCallBack.onShareComplete(SHARE_POSITION_NO_INTERESTED);
                }
                dismiss();
                break;
            case R.id.layout_report_problem:
                // Needs no ShareInfo; opens the fixed feedback deep link from the current
                // activity.
                VUtils.getInstance().openLink(mActivity, FEED_BACK_URL, FEED_BACK_ADDITION, null, null, 0);
                if (mCallBack != null) {
                    mCallBack.onShareComplete(SHARE_POSITION_REPORT_PROBLEM);
                }
                dismiss();
                break;
            // Closes without notifying the callback.
            case R.id.tv_cancel:
                dismiss();
                break;
            // A tap on the outer layout cancels, which runs any cancel listener and then
            // dismisses.
            case R.id.dialog_layout:
                cancel();
                break;
            default:
                break;
        }
    }

    /**
     * Dismissal clears the callback, so a reused dialog needs this call again after each
     * dismissal.
     */
    public void setCallBack(ShareDialogCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Only changes what the next click reads; no view is refreshed.
     */
    public void setShareInfo(ShareInfo shareInfo) {
        this.mShareInfo = shareInfo;
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Has an effect only if called before onCreate binds the views.
     */
    public void setIsFromAuthorPage(boolean isFromAuthorPage) {
        this.isFromAuthorPage = isFromAuthorPage;
    }

    /**
     * Drops the activity and callback before dismissing, so no option result is delivered to a
     * stopped activity later.
     */
    public void onActivityStop() {
        mActivity = null;
        mCallBack = null;
        dismiss();
    }

    /**
     * Receives one SHARE_POSITION_* code for each option that completes.
     */
    public interface ShareDialogCallBack {
        void onShareComplete(int pos);
    }

    /**
     * Holds the share texts and URLs in package-private fields that the dialog reads directly.
     * mWebPageUrl must be non-empty for any share or copy to go ahead.
     */
    public static class ShareInfo {
        String mWebPageUrl;
        String mShareTitle;
        String mShareDesc;
        String mShareIconUrl;
        String mWeiBoShareDesc;

        public ShareInfo(String webPageUrl, String shareTitle, String shareDesc, String shareIconUrl,String weiBoShareDesc) {
            mWebPageUrl = webPageUrl;
            mShareTitle = shareTitle;
            mShareDesc = shareDesc;
            mShareIconUrl = shareIconUrl;
            mWeiBoShareDesc = weiBoShareDesc;
        }
    }
}
