/*
 * Shows a floating debug panel as a system overlay window when the fixed key is entered, and
 * removes it when any other key is given. init must run first, because it stores the context, gets
 * the WindowManager from the application context and builds the layout params that applyDebugMode
 * uses to add the view. The panel shows version info and lets the user cycle a UI type number,
 * which getUIType reads back. It also toggles full framework logging, and its close button calls
 * applyDebugMode again with a null key. All state lives in one lazily created shared instance.
 */
package com.pritenor.video.core.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pritenor.video.core.R;
import com.pritenor.video.framework.FrameworkConfig;
import com.pritenor.video.framework.utils.AppUtils;
import com.pritenor.video.framework.utils.TxtUtils;

public class DebugUtils {

    /**
     * Only an exact match of this key turns debug mode on; any other key, including null, turns it
     * off.
     */
    private static final String HIDE_KEY = "*#20161024#*";

    private boolean isDebug;
    private WindowManager.LayoutParams mParams;
    private View mView;
    private WindowManager mWindowManager;
    private Context mContext;
    /**
     * UI type number shown in the panel; it cycles from 1 to 54 and is reset to 1 each time the
     * panel is built.
     */
    private int mUIType = 1;

    private TextView vVersionName;
    private TextView vVersionCode;
    private TextView vUITypeTitle;
    private TextView vUITypeNext;
    private TextView vClose;
    private TextView vLog;

    private static DebugUtils mInstance;

    public static DebugUtils getInstance() {
        if(mInstance == null) {
            mInstance = new DebugUtils();
        }
        return mInstance;
    }

    /**
     * Must be called before applyDebugMode, which needs the WindowManager and params set here. The
     * params place a non-focusable, translucent, wrap-content overlay in the top-right corner, so
     * touches outside it still reach the app beneath.
     */
    public void init(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams();
        mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.gravity = Gravity.RIGHT | Gravity.TOP;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }


    /**
     * Returns whether debug mode is on after the call. The isDebug check stops a second matching
     * key from adding a second overlay, and a non-matching key removes the overlay only if one is
     * showing. The context argument is not read; the context stored by init is used.
     */
    public boolean applyDebugMode(Context context, String key) {
        if(TxtUtils.equals(HIDE_KEY, key)) {
            if(!isDebug) {
                mView = createDebugView();
                mWindowManager.addView(mView, mParams);
            }
            isDebug = true;
            return true;
        } else {

            if(isDebug) {
                if(mView != null) {
                    mWindowManager.removeView(mView);
                    mView = null;
                }
            }
            isDebug = false;
            return false;
        }
    }

    private View createDebugView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.ui_layer_debug, null);
        vVersionName = (TextView) mView.findViewById(R.id.v_version_name);
        vVersionCode = (TextView) mView.findViewById(R.id.v_version_code);
        vUITypeTitle = (TextView) mView.findViewById(R.id.v_uitype_title);
        vUITypeNext = (TextView) mView.findViewById(R.id.v_uitype_next);
        vClose = (TextView) mView.findViewById(R.id.v_debug_close);
        vLog = (TextView) mView.findViewById(R.id.v_debug_log);

        vVersionName.setText(AppUtils.getAppVersionName(mContext));
        vVersionCode.setText(AppUtils.getAppVersionCode(mContext) + "");

        vUITypeTitle.setText(mContext.getResources().getString(R.string.v_uitype_title, mUIType));
        vUITypeNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUIType ++ ;
                // Wraps after 54: from 54 the next tap gives 55, which resets to 1.
                if(mUIType > 54) {
                    mUIType = 1;
                }
                vUITypeTitle.setText(mContext.getResources().getString(R.string.v_uitype_title, mUIType));
            }
        });
        // Resets the counter so each new panel starts at type 1, even if an earlier panel advanced
        // it.
        mUIType = 1;

        vClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null key never matches, so this removes the overlay and clears isDebug.
                applyDebugMode(mContext, null);
            }
        });

        vLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the current full-logging flag, then sets the label to the action the next
                // tap would perform.
                boolean open = !FrameworkConfig.getInstance().isLogAll();
                FrameworkConfig.getInstance().setLog(open);
                vLog.setText(open ? R.string.v_debug_close_log : R.string.v_debug_open_log);
            }
        });
        return mView;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public int getUIType() {
        return mUIType;
    }
}
