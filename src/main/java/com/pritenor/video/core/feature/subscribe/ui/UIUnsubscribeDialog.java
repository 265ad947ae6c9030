/*
 * A view that serves as the content of an unsubscribe dialog. Tapping the content area only
 * dismisses the dialog through CoreDialogUtils. Tapping the unsubscribe area dismisses it and then
 * calls the OnEventListener, if one is set. When the isDark preference is "1", the view switches
 * to the night background, title colour and a small left icon.
 */
package com.pritenor.video.core.feature.subscribe.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.core.R;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;

import org.apache.commons.lang.StringUtils;

public class UIUnsubscribeDialog extends UIBase {
    private View mViewContent;
    private View mViewUnsubscribe;
    private TextView tv_title;
    private ImageView iv_bg;

    public void setEventListener(OnEventListener mEventListener) {
        this.mEventListener = mEventListener;
    }

    /**
     * May stay null; the unsubscribe tap then only closes the dialog.
     */
    private OnEventListener mEventListener;


    public UIUnsubscribeDialog(Context context) {
        super(context);
    }

    public UIUnsubscribeDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIUnsubscribeDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * mViewUnsubscribe is assigned in initFindViews, so this must be called after that method has
     * run.
     */
    public void setViewUnsubscribeMarginTop(int top) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewUnsubscribe.getLayoutParams();
        layoutParams.topMargin = top;
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_unscribe_dialog);
        mViewContent = findViewById(R.id.layout_content);
        mViewUnsubscribe = findViewById(R.id.layout_unsubscribe);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        // The preference defaults to "0", so the light style is used unless "1" is stored.
        String isDarkMode = VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark", "0");
        if (StringUtils.equals(isDarkMode, "1")) {
            iv_bg.setImageDrawable(getResources().getDrawable(R.drawable.bg_unsubscribe_text_night));
            tv_title.setTextColor(getResources().getColor(R.color.c_23));

            Drawable drawable = getResources().getDrawable(R.drawable.combined_shape);
            // The cast needs combined_shape to be a bitmap-backed drawable; another drawable type
            // would throw ClassCastException.
            Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
            // The icon is scaled with filtering to exactly 10×10 pixels, not density-independent
            // units.
            Drawable resultdrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bm, 10, 10, true));
            // Puts the scaled icon at the start (left) of the title, with no icon on the other
            // sides.
            tv_title.setCompoundDrawablesWithIntrinsicBounds(resultdrawable,null,null,null);

        }
    }


    @Override
    public void initViewsEvent() {
        // Tapping anywhere on the content area closes the dialog without notifying the listener.
        mViewContent.setOnClickListener(view -> {
            // 先关闭dialog
            CoreDialogUtils.dismiss(getContext());
        });
        mViewUnsubscribe.setOnClickListener(view -> {
            // 先关闭dialog
            CoreDialogUtils.dismiss(getContext());
            // The dialog has already been asked to close, so the listener runs after the dismissal
            // is requested.
            if (mEventListener == null) {
                return;
            }
            mEventListener.onUnsubscribeClicked();
        });
    }

    /**
     * 点击事件监听
     */
    public interface OnEventListener {
        /**
         * 取消关注点击
         */
        void onUnsubscribeClicked();
    }
}
