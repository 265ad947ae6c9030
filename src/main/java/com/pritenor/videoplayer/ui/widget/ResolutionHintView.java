/*
 * A message strip with a close button. Every constructor inflates layout_resolution_hint into it,
 * so the child views exist right after construction. setText replaces the message. Tapping close
 * only notifies the OnCloseViewListener; hiding or removing the view is left to that listener.
 */
package com.pritenor.videoplayer.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenor.video.videoplayer.R;

/**
 * 清晰度提示
 */

public class ResolutionHintView extends FrameLayout implements View.OnClickListener{
    private TextView mMessage;
    private ImageView mClose;
    private View mLayoutView;
    private OnCloseViewListener mCloseListener;

    public ResolutionHintView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ResolutionHintView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ResolutionHintView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the layout as a child, and inflate then returns this
        // view itself, so the lookups search the inflated children.
        mLayoutView = LayoutInflater.from(getContext()).inflate(R.layout.layout_resolution_hint, this);
        mMessage = (TextView) mLayoutView.findViewById(R.id.vp_bottom_popup_message);
        mClose = (ImageView) mLayoutView.findViewById(R.id.vp_bottom_popup_cancel);
        mClose.setOnClickListener(this);
    }

    public void setText(CharSequence message){
        mMessage.setText(message);
    }

    /**
     * With no listener set, tapping close does nothing.
     */
    @Override
    public void onClick(View view) {
        if (mCloseListener != null) {
            mCloseListener.onClose();
        }
    }

    public void setCloseListener(OnCloseViewListener closeListener) {
        this.mCloseListener = closeListener;
    }

    /**
     * Called once for each tap on the close button.
     */
    public interface OnCloseViewListener {
        void onClose();
    }
}
