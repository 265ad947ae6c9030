/*
 * A popup guiding the user to the follow channel, built from the inflated
 * layout_popup_follow_guide view. The static factories inflate it, show it below an anchor or at a
 * location over a root view, and record in FrameworkPreference that the guide was shown, which
 * hasShown reads back. The follow button dismisses the popup, sets the static
 * isLocatedFollowChannel flag, opens the channel link, notifies the listener and reports the
 * click. setActionListener supplies the Context passed to openLink; before it is called mContext
 * is null.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.pritenor.video.core.CReport;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.FrameworkPreference;

/**
 *  关注新的频道(开始|初始)弹窗的实现
 */
public class SubscribeGuideWindow extends PopupWindow implements 
        View.OnClickListener {
    /**
     * "关注"频道id
     */
    public static final String CHANNEL_ID_FOLLOW = "follow.choice.r";
    /**
     * The link's id query is the same string as CHANNEL_ID_FOLLOW.
     */
    private static final String LINK_URL = "fv://Main?id=follow.choice.r";
    
    private ImageView mIvClose;
    private SubscribeUITextImageView mIvLink;
    private ImageView mIvGuide;
    private View mLayoutRoot;
    private Context mContext;

    /**
     * Shared by all instances and held only in memory, unlike the shown flag kept in
     * FrameworkPreference.
     */
    private static boolean isLocatedFollowChannel;

    public interface ISubscribeGuideClickListener {
        void onClickButton();
    }
    
    private ISubscribeGuideClickListener mActionListener;
    
    /**
     * The view passed as anchor is PopupWindow's content view, and initView finds its children in
     * it.
     */
    public SubscribeGuideWindow(View anchor, int width, int height) {
        super(anchor, width, height);
        initView(anchor);
    }

    private void initView(View anchor) {
        mIvClose = anchor.findViewById(R.id.iv_close);
        mIvLink = anchor.findViewById(R.id.btn_follow_guide);
        mIvGuide = anchor.findViewById(R.id.iv_guide);
        mLayoutRoot = anchor.findViewById(R.id.layout_root);
        
        mIvClose.setOnClickListener(this);
        mIvLink.setOnClickListener(this);
        mIvGuide.setOnClickListener(this);
        mLayoutRoot.setOnClickListener(this);

        setOutsideTouchable(true);
        // Not focusable, so focus stays with the window underneath.
        setFocusable(false);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // iv_guide has its own listener, so a tap on it is consumed and does nothing, while taps
        // elsewhere on the root dismiss.
        if (viewId == mIvClose.getId() || viewId == mLayoutRoot.getId()) {
            dismiss();
        } else if (viewId == mIvLink.getId()) {
            // The popup is dismissed before the link opens and the listener runs.
            dismiss();
            setLocatedFollowChannel(true);
            CUtils.getInstance().openLink(mContext, LINK_URL, null, null, null, 0);
            if (mActionListener != null) {
                mActionListener.onClickButton();
            }
            CReport.reportSubscribeGuideButtonClick();
        } else if (viewId == mIvGuide.getId()) {
            // empty
        }
    }

    /**
     * 在anchor下方显示弹窗
     * @param context 上下文
     * @param anchor 锚点view
     * @param lp 弹窗的宽高
     * @return 返回新显示的popupwindow实例
     */
    public static SubscribeGuideWindow showAsDropDown(Context context, View anchor,
                                                      ViewGroup.LayoutParams lp) {
        View anchorView = LayoutInflater.from(context).inflate(R.layout.layout_popup_follow_guide, null);
        SubscribeGuideWindow popupWindow = new SubscribeGuideWindow(
                anchorView, lp.width, lp.height);
        // Shown directly below the anchor with no offset, sized by lp, which must not be null.
        popupWindow.showAsDropDown(anchor, 0,0);
        // The shown flag is set as soon as the popup appears, whatever the user does next.
        setFollowGuideShown(true);
        return popupWindow;
    }

    public static SubscribeGuideWindow showFullScreen(
            Context context, View rootView, Point offset) {
        View anchorView = LayoutInflater.from(context).inflate(R.layout.layout_popup_follow_guide, null);
        SubscribeGuideWindow popupWindow = new SubscribeGuideWindow(
                anchorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int x = 0;
        int y = 0;
        // A null offset keeps the popup exactly centered.
        if (offset != null) {
            x = offset.x;
            y = offset.y;
        }
        popupWindow.showAtLocation(rootView, Gravity.CENTER, x, y);
        setFollowGuideShown(true);
        return popupWindow;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
    
    public static boolean hasShown() {
        return FrameworkPreference.getInstance().getFollowGuideShown();
    }
    
    /**
     * Private, so only the two factories set it.
     */
    private static void setFollowGuideShown(boolean followGuideShown) {
        FrameworkPreference.getInstance().setFollowGuideShown(followGuideShown);
    }

    public void setActionListener(Context context, ISubscribeGuideClickListener listener) {
        this.mContext = context;
        this.mActionListener = listener;
    }
    
    public static boolean isLocatedFollowChannel() {
        return isLocatedFollowChannel;
    }

    public static void setLocatedFollowChannel(boolean isLocatedFollowChannel) {
        SubscribeGuideWindow.isLocatedFollowChannel = isLocatedFollowChannel;
    }
}
