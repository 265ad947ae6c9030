/*
 * A warning panel for downloading over mobile data that shows the current mobile-data download
 * limit and passes three button taps (change setting, ok, cancel) to an outside listener.
 * initFindViews inflates the layout, finds the views, fills in the limit text and wires the
 * clicks. While the view is attached to a window, a listener is registered with the
 * OfflineSettingManager singleton so that a limit change runs initValue again. It is removed on
 * detach.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pritenor.video.core.R;
import com.pritenor.video.core.manager.OfflineSettingManager;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.FormatUtils;

/**
 * Description: 流量下载时，弹出的提醒类Dialog
 */


public class UIRemindUseMobileNetForOfflineDialog extends UIBase {
    private TextView mTvCurrentLimit;
    private TextView mTvChangeSetting;
    private View mVCancel;
    private View mVOk;
    /**
     * Set from outside and may be null. Each click handler checks it first, so taps before it is
     * set do nothing.
     */
    private OnEventListener mEventListener;

    /**
     * Runs initValue on every limit change so the shown text follows the setting. It only touches
     * mTvCurrentLimit, which initView assigns.
     */
    private OfflineSettingManager.OnSettingChangeListener mSettingChangeListener = new OfflineSettingManager.OnSettingChangeListener() {
        @Override
        public void onSettingLimitChange() {
            initValue();
        }
    };

    public UIRemindUseMobileNetForOfflineDialog(Context context) {
        super(context);
    }

    public UIRemindUseMobileNetForOfflineDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIRemindUseMobileNetForOfflineDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEventListener(OnEventListener listener) {
        mEventListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow so the manager drops this view once it
        // leaves the window.
        OfflineSettingManager.getInstance().addOnSettingChangeListener(mSettingChangeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        OfflineSettingManager.getInstance().removeOnSettingChangeListener(mSettingChangeListener);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_reming_use_mobile_net_for_offline_dialog);
        // initView must run before initValue and initEvent because both use the views it finds.
        initView();
        initValue();
        initEvent();
    }

    private void initView() {
        mTvCurrentLimit = (TextView) findViewById(R.id.tv_current_limit);
        mTvChangeSetting = (TextView) findViewById(R.id.tv_change_setting);
        mVCancel = findViewById(R.id.v_cancel);
        mVOk = findViewById(R.id.v_ok);
    }

    private void initValue() {
        long currentSettingLimit = OfflineSettingManager.getInstance().getCurrentSettingLimit();

        CharSequence currentTxt;

        // Only a positive limit is formatted into the limit string. Zero or a negative value falls
        // through to the unlimited text.
        if (currentSettingLimit > 0) {
            String formatSize = FormatUtils.formatSize(currentSettingLimit, FormatUtils.NUMERIAL_0);
            currentTxt = String.format(getResources().getString(R.string.v_mobile_net_limit_text), formatSize);
        } else {
            // The unlimited string is parsed as HTML, so markup inside the resource is shown as
            // styled text, not as raw tags.
            currentTxt = Html.fromHtml(getResources().getString(R.string.v_mobile_net_unlimited_text));
        }

        mTvCurrentLimit.setText(currentTxt);
    }

    private void initEvent() {
        mTvChangeSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEventListener != null) {
                    mEventListener.onChangeSetting();
                }
            }
        });
        mVOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEventListener != null) {
                    mEventListener.onOk();
                }
            }
        });
        mVCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEventListener != null) {
                    mEventListener.onCancel();
                }
            }
        });
    }

    public interface OnEventListener {
        void onChangeSetting();

        void onOk();

        void onCancel();
    }


}
