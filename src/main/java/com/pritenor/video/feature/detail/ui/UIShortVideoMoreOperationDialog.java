/*
 * Builds a bottom sheet of share, download and feedback actions for a short video on top of
 * UIBase's inflate, find and bind steps. A caller fills it through showMoreOperationDialog, which
 * stores the listener, the share payload and two enable flags. Disabled actions are only dimmed,
 * so the share and download click handlers re-check isShareable or canDownload and show a toast
 * instead of acting. Share clicks check that the target package is installed, pass the stored
 * payload to WxUtils or QQUtils where one is called, then report a ShareType to the EventListener
 * and ask it to hide the dialog. animationShow and animationHide slide mLayoutBottomContent in and
 * out.
 */
package com.pritenor.video.feature.detail.ui;

import android.animation.Animator;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.pritenor.video.R;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.AnimUtils;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.ToastUtils;
import com.pritenor.video.shareutils.qq.QQUtils;
import com.pritenor.video.shareutils.wxapi.WxUtils;
import com.tencent.tauth.IUiListener;

public class UIShortVideoMoreOperationDialog extends UIBase implements View.OnClickListener {
    private static final String TAG = UIShortVideoMoreOperationDialog.class.getName();

    /**
     * Shared by animationShow and animationHide so both slides last the same time.
     */
    protected static final int DURATION_DIALOG_SHOW_ANIMATION = 200; //dialog 显示的时间

    /**
     * Callbacks the host supplies through showMoreOperationDialog; the dialog never hides itself,
     * so every dismissing click goes through hideDialog.
     */
    public interface EventListener {
        void hideDialog();

        void statisticsClickEvent(ShareType shareType);

        void downloadEvent();

        void feedBackEvent();
    }

    /**
     * Each constant pairs a display label with a platform key; onClick passes the matching
     * constant to statisticsClickEvent after a share or copy.
     */
    public enum ShareType {
        QQ_ZONE("QQ空间", "qzone"),
        QQ("QQ好友", "qq"),
        WX_M("微信朋友圈", "weixin_moments"),
        WX("微信好友", "weixin"),
        WB("新浪微博", "weibo"),
        CP("复制链接", "");
        public String tName;
        public String xiguaPlatform;

        ShareType(String tName, String xiguaPlatform) {
            this.tName = tName;
            this.xiguaPlatform = xiguaPlatform;
        }
    }

    /**
     * Checked through AppUtils.isPackageInstalled before a share is attempted, so a missing app
     * yields a toast instead of a share call.
     */
    private final String PACKAGE_NAME_WEIXIN = "com.tencent.mm";
    private final String PACKAGE_NAME_WEIBO = "com.sina.weibo";
    private final String PACKAGE_NAME_QQ = "com.tencent.mobileqq";

    private View mLayoutContent;
    private View mViewBg;
    private View mLayoutBottomContent;
    private View mLayoutWxSession;
    private ImageView mIvWxSession;
    private View mLayoutWxTimeLine;
    private ImageView mIvWxTimeLine;
    private View mLayoutQQ;
    private ImageView mIvQQ;
    private View mLayoutQZone;
    private ImageView mIvQZone;
    private View mLayoutWb;
    private ImageView mIvWb;
    private View mLayoutCopyUrl;
    private ImageView mIvCopyUrl;
    private View mLayoutDownload;
    private ImageView mIvDownload;
    private Button mTvCancel;
    private View mLayoutFeedback;
    private ImageView mIvFeedback;

    /**
     * Null until showMoreOperationDialog runs; every handler null-checks it, so clicks before then
     * only show toasts or do nothing.
     */
    private EventListener mEventListener;

    /**
     * Defaults to false, so share clicks before the first show toast video_unshareable.
     */
    private boolean isShareable;

    /**
     * Written only when the dialog is shown as shareable; an unshareable show keeps the previous
     * payload, and the isShareable guard in onClick keeps it from being used.
     */
    private IUiListener mQQUiListener;
    private String mWebPageUrl;
    private String mShareTitle;
    private String mShareDesc;
    private String mShareIconUrl;
    private String mWeiBoShareDesc;
    private boolean canDownload = false;

    public UIShortVideoMoreOperationDialog(Context context) {
        super(context);
    }

    public UIShortVideoMoreOperationDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIShortVideoMoreOperationDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Exposes the feedback row view; clicks on it are still routed to onClick here.
     */
    public View getLayoutFeedback() {
        return mLayoutFeedback;
    }

    @Override
    public void initFindViews() {
        // Must come first, since every findViewById below looks inside the inflated layout.
        inflateView(R.layout.ui_short_video_more_operation_dialog);
        mLayoutContent = findViewById(R.id.layout_content);
        mViewBg = findViewById(R.id.view_bg);
        mLayoutBottomContent = findViewById(R.id.layout_bottom_content);
        mLayoutWxSession = findViewById(R.id.layout_wx_session);
        mIvWxSession = findViewById(R.id.iv_wx_session);
        mLayoutWxTimeLine = findViewById(R.id.layout_wx_time_line);
        mIvWxTimeLine = findViewById(R.id.iv_wx_time_line);
        mLayoutQQ = findViewById(R.id.layout_qq);
        mIvQQ = findViewById(R.id.iv_qq);
        mLayoutQZone = findViewById(R.id.layout_qzone);
        mIvQZone = findViewById(R.id.iv_qzone);
        mLayoutWb = findViewById(R.id.layout_wb);
        mIvWb = findViewById(R.id.iv_wb);
        mLayoutCopyUrl = findViewById(R.id.layout_copy_url);
        mIvCopyUrl = findViewById(R.id.iv_copy_url);
        mLayoutDownload = findViewById(R.id.layout_download);
        mIvDownload = findViewById(R.id.iv_download);
        mTvCancel = findViewById(R.id.tv_cancel);
        mLayoutFeedback = findViewById(R.id.layout_negative_feedback);

        // The row in mLayoutWb starts hidden; its listener is still attached in initViewsEvent and
        // its icon still dimmed in refreshShareView.
        mLayoutWb.setVisibility(GONE);
    }

    @Override
    public void initViewsEvent() {
        // Routes the backdrop, every action row and the cancel button through this class's
        // onClick, which dispatches on view id.
        mLayoutContent.setOnClickListener(this);

        mLayoutWxSession.setOnClickListener(this);
        mLayoutWxTimeLine.setOnClickListener(this);
        mLayoutQQ.setOnClickListener(this);
        mLayoutQZone.setOnClickListener(this);
        mLayoutWb.setOnClickListener(this);
        mLayoutCopyUrl.setOnClickListener(this);
        mLayoutDownload.setOnClickListener(this);
        mLayoutFeedback.setOnClickListener(this);

        mTvCancel.setOnClickListener(this);
    }

    /**
     * Sets VISIBLE first so the sheet can be seen while AnimUtils slides mLayoutBottomContent in.
     */
    public Animator animationShow() {
        setVisibility(VISIBLE);
        return AnimUtils.animatorBottomIn(mLayoutBottomContent, 0, DURATION_DIALOG_SHOW_ANIMATION, null, null);
    }

    /**
     * Only the bottom content is animated and this view's visibility is not changed here; the
     * caller's listener is handed to the animator so it can react to its events.
     */
    public Animator animationHide(Animator.AnimatorListener listener) {
        return AnimUtils.animatorBottomOut(mLayoutBottomContent, 0, DURATION_DIALOG_SHOW_ANIMATION, null, listener);

    }

    /**
     * Stores the listener first, then applies share state and download state independently; with
     * shareable false the share arguments are ignored. Example: shareable false and download true
     * leave every share icon at alpha 0.2 and the download icon at 1.0.
     */
    public void showMoreOperationDialog(boolean shareable, boolean download, EventListener listener, IUiListener qqUiListener,
                                        String webPageUrl, String shareTitle, String shareDesc, String shareIconUrl, String weiBoShareDesc) {
        LogUtils.i(TAG, "showMoreOperationDialog() called with: isShareable = [" + shareable + "], canDownload = [" + download + "], eventListener = [" + listener + "], qqUiListener = [" + qqUiListener + "], webPageUrl = [" + webPageUrl + "], shareTitle = [" + shareTitle + "], shareDesc = [" + shareDesc + "], shareIconUrl = [" + shareIconUrl + "], weiBoShareDesc = [" + weiBoShareDesc + "]");
        mEventListener = listener;
        if (shareable) {
            showShareableView(qqUiListener, webPageUrl, shareTitle, shareDesc, shareIconUrl, weiBoShareDesc);
        } else {
            showUnShareableView();
        }

        canDownload = download;
        // Dimming is visual only; the layout_download click re-checks canDownload and toasts when
        // it is false.
        float alpha = download ? 1.0f : 0.2f;
        mIvDownload.setAlpha(alpha);
    }


    /**
     * 展示不可分享效果
     */
    private void showUnShareableView() {
        // refreshShareView reads this flag, so it must be set before that call.
        isShareable = false;
        refreshShareView();
    }

    /**
     * 展示可分享视图并保存分享数据
     */
    private void showShareableView(IUiListener qqUiListener, String webPageUrl, String shareTitle, String shareDesc, String shareIconUrl, String weiBoShareDesc) {
        // Set before refreshShareView, which reads it to pick the icon alpha.
        isShareable = true;
        refreshShareView();
        mQQUiListener = qqUiListener;
        mWebPageUrl = webPageUrl;
        mShareTitle = shareTitle;
        mShareDesc = shareDesc;
        mShareIconUrl = shareIconUrl;
        mWeiBoShareDesc = weiBoShareDesc;
    }

    /**
     * Applies one alpha to all six share icons, 1.0 when shareable and 0.2 otherwise; the rows
     * stay clickable, so onClick enforces the rule.
     */
    private void refreshShareView() {
        float alpha = isShareable ? 1.0f : 0.2f;
        mIvWxSession.setAlpha(alpha);
        mIvWxTimeLine.setAlpha(alpha);
        mIvQQ.setAlpha(alpha);
        mIvQZone.setAlpha(alpha);
        mIvWb.setAlpha(alpha);
        mIvCopyUrl.setAlpha(alpha);
    }


    @Override
    public void onClick(View v) {
        // Each share case returns early when the dialog is unshareable or the target package is
        // missing, skipping statistics and hideDialog, so the dialog stays open behind a toast.
        switch (v.getId()) {
            case R.id.tv_cancel:
                if (null != mEventListener) {
                    mEventListener.hideDialog();
                }
                break;
            case R.id.layout_content://点击外部区域关闭弹窗
                if (null != mEventListener) {
                    mEventListener.hideDialog();
                }
                break;
            case R.id.layout_wx_session:
                if (!isShareable) {
                    ToastUtils.getInstance().showToast(R.string.video_unshareable);
                    return;
                }
                if (!AppUtils.isPackageInstalled(getContext(), PACKAGE_NAME_WEIXIN)) {
                    ToastUtils.getInstance().showToast(R.string.t_wx_uninstalled);
                    return;
                }
                // Only reached when shareable, so the fields hold the payload from the most recent
                // shareable show.
                WxUtils.getInstance().shareWebPageToWXSceneSession(getContext(), mWebPageUrl, mShareTitle, mShareDesc, mShareIconUrl);
                if (null != mEventListener) {
                    mEventListener.statisticsClickEvent(ShareType.WX);
                    mEventListener.hideDialog();
                }
                break;
            case R.id.layout_wx_time_line:
                if (!isShareable) {
                    ToastUtils.getInstance().showToast(R.string.video_unshareable);
                    return;
                }
                if (!AppUtils.isPackageInstalled(getContext(), PACKAGE_NAME_WEIXIN)) {
                    ToastUtils.getInstance().showToast(R.string.t_wx_uninstalled);
                    return;
                }
                WxUtils.getInstance().shareWebPageToWXSceneTimeline(getContext(), mWebPageUrl, mShareTitle, mShareDesc, mShareIconUrl);
                if (null != mEventListener) {
                    mEventListener.statisticsClickEvent(ShareType.WX_M);
                    mEventListener.hideDialog();
                }
                break;
            case R.id.layout_qq:
                if (!isShareable) {
                    ToastUtils.getInstance().showToast(R.string.video_unshareable);
                    return;
                }
                if (!AppUtils.isPackageInstalled(getContext(), PACKAGE_NAME_QQ)) {
                    ToastUtils.getInstance().showToast(R.string.t_qq_uninstalled);
                    return;
                }
                // The context is cast to Activity, so this view must be hosted in an Activity;
                // mQQUiListener from the caller is handed to the share call along with the Tencent
                // instance.
                QQUtils.getInstance().shareToQQ(QQUtils.getInstance().getTencent(getContext()), (Activity) getContext(), mQQUiListener, mWebPageUrl, mShareTitle, mShareDesc, mShareIconUrl);
                if (null != mEventListener) {
                    mEventListener.statisticsClickEvent(ShareType.QQ);
                    mEventListener.hideDialog();
                }

                break;
            case R.id.layout_qzone:
                if (!isShareable) {
                    ToastUtils.getInstance().showToast(R.string.video_unshareable);
                    return;
                }
                if (!AppUtils.isPackageInstalled(getContext(), PACKAGE_NAME_QQ)) {
                    ToastUtils.getInstance().showToast(R.string.t_qq_uninstalled);
                    return;
                }
                // Same flow as layout_qq but through shareToQZone, reporting QQ_ZONE.
                QQUtils.getInstance().shareToQZone(QQUtils.getInstance().getTencent(getContext()), (Activity) getContext(), mQQUiListener, mWebPageUrl, mShareTitle, mShareDesc, mShareIconUrl);
                if (null != mEventListener) {
                    mEventListener.statisticsClickEvent(ShareType.QQ_ZONE);
                    mEventListener.hideDialog();
                }

                break;
            case R.id.layout_wb:
                if (!isShareable) {
                    ToastUtils.getInstance().showToast(R.string.video_unshareable);
                    return;
                }
                if (!AppUtils.isPackageInstalled(getContext(), PACKAGE_NAME_WEIBO)) {
                    ToastUtils.getInstance().showToast(R.string.t_wb_uninstalled);
                    return;
                }
                if (null != mEventListener) {
                    mEventListener.statisticsClickEvent(ShareType.WB);
                    mEventListener.hideDialog();
                }
                break;
            case R.id.layout_copy_url:
                if (!isShareable) {
                    ToastUtils.getInstance().showToast(R.string.video_unshareable);
                    return;
                }
                // An empty or null URL skips the clipboard write and the success toast, but the
                // copy is still reported and the dialog still hides.
                if (!TextUtils.isEmpty(mWebPageUrl)) {
                    ((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setText(mWebPageUrl);
                    ToastUtils.getInstance().showToast(R.string.short_video_copy_url_success);
                }
                if (null != mEventListener) {
                    mEventListener.statisticsClickEvent(ShareType.CP);
                    mEventListener.hideDialog();
                }
                break;
            case R.id.layout_download:
                // Holds the value from the last showMoreOperationDialog call and defaults to
                // false.
                if (!canDownload) {
                    ToastUtils.getInstance().showToast(R.string.v_cache_download_null);
                    return;
                }
                if (null != mEventListener) {
                    mEventListener.downloadEvent();
                    mEventListener.hideDialog();
                }
                break;
            // Needs neither shareable nor download state; it acts only when a listener is set.
            case R.id.layout_negative_feedback:
                if (null != mEventListener) {
                    mEventListener.feedBackEvent();
                    mEventListener.hideDialog();
                }
                break;
        }
    }
}
