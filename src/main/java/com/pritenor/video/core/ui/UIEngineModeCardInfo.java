/*
 * Shows a small card with a video id and an engine description. refreshInfo writes both lines and
 * stores the id, which the long-click handler copies to the clipboard before showing a toast.
 */
package com.pritenor.video.core.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pritenor.video.core.R;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.ToastUtils;

public class UIEngineModeCardInfo extends UIBase {

    public static class Info {
        public String vid;
        public String engineStr;
    }

    private TextView mTvTitle1;
    private TextView mTvTitle2;
    private String mStrVid;

    public UIEngineModeCardInfo(Context context) {
        super(context);
    }

    public UIEngineModeCardInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIEngineModeCardInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_engine_mode_card_info);
        mTvTitle1 = findViewById(R.id.tv_title1);
        mTvTitle2 = findViewById(R.id.tv_title2);
    }

    @Override
    public void initViewsEvent() {
        // Returns false, so the long click is not consumed. Nothing is copied until refreshInfo
        // has stored a non-empty id.
        setOnLongClickListener((view) -> {
            if (!TextUtils.isEmpty(mStrVid)) {
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(mStrVid);
                ToastUtils.getInstance().showToast(R.string.toast_vid_copied);
            }
            return false;
        });
    }

    /**
     * A null info hides the card. A non-null info updates the text without changing visibility,
     * and the extra newline adds a blank line under the engine text.
     */
    public void refreshInfo(Info info) {
        if (info == null) {
            setVisibility(GONE);
            return;
        }
        mTvTitle1.setText("Vid:" + info.vid);
        mTvTitle2.setText(info.engineStr + "\n");
        mStrVid = info.vid;
    }
}
