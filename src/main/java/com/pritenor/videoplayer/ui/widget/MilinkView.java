/*
 * A layout that shows a casting hint naming the device currently playing. After inflation it fills
 * the text with an empty device name. setPlayingDevice formats R.string.airkan_playing with the
 * given name into the milink_sign TextView.
 */
package com.pritenor.videoplayer.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritenor.video.videoplayer.R;

/**
 * 米联投屏提示view
 */
public class MilinkView extends RelativeLayout {
    public MilinkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MilinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MilinkView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only from this point, so the initial text is set here rather than in a
        // constructor.
        setPlayingDevice("");
    }

    /**
     * 显示当前正在投屏的设备名称
     *
     * @param deviceName 设备名称
     */
    public void setPlayingDevice(String deviceName) {
        // Null becomes an empty string, so the formatted text never contains the literal word
        // null.
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = "";
        }
        String playingText = getContext().getString(R.string.airkan_playing, deviceName);
        // Looked up on every call; the layout must contain milink_sign, or setText throws on a
        // null view.
        TextView milinkSign = (TextView) findViewById(R.id.milink_sign);
        milinkSign.setText(playingText);
    }
}
