/*
 * Shows the long-press seek overlay: a forward or back icon above a "position / total" time label.
 * create attaches a full-size instance to the parent. adjustSeekStart refreshes the icon and text
 * and shows the overlay on each call, and adjustSeekEnd hides it. parseShortTime turns
 * milliseconds into the mm:ss or hh:mm:ss text used in the label.
 */
package com.pritenor.video.common.play.widget.gesture;

import android.content.Context;
import android.widget.FrameLayout;

import com.pritenor.video.common.R;

public class GestureSeek extends GestureView {

    private static final String TAG = "GestureSeek";

    public GestureSeek(Context context) {
        super(context);
    }

    public static GestureSeek create(FrameLayout parent) {
        GestureSeek GestureSeek = new GestureSeek(parent.getContext());
        // -1 is MATCH_PARENT, so the overlay fills the parent in both directions.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        GestureSeek.setLayoutParams(params);
        parent.addView(GestureSeek);
        return GestureSeek;
    }


    @Override
    protected int getIcon() {
        return R.drawable.vp_fas_forward_icon_big;
    }

    @Override
    protected int getIconMarginTop() {
        return getResources().getDimensionPixelSize(R.dimen.comm_vp_volumn_icon_margin_top);
    }

    @Override
    protected int getTextMarginTop() {
        return getResources().getDimensionPixelSize(R.dimen.comm_vp_volumn_percent_margin_top);
    }

    /**
     * The icon is set on every call, so a change of direction during one gesture shows at once.
     * Both times go through parseShortTime and are therefore in milliseconds.
     */
    public void adjustSeekStart(int progressOffset, boolean isForwardDirection, int total) {
        //  长按手势 快进快退 操作
        mIcon.setImageResource(isForwardDirection ? R.drawable.vp_fas_forward_icon_big :
            R.drawable.vp_fas_back_icon_big);

        String text = parseShortTime(progressOffset) + " / " + parseShortTime
            (total);
        mText.setText(text);

        show();
    }

    public void adjustSeekEnd() {
        //  长按手势 快进快退 操作 结束
        gone();
    }

    /**
     * 简短格式化时间
     *
     * @param ms 毫秒
     */
    public static String parseShortTime(int ms) {
        // Any value under 1000 also yields "00:00" by integer division; this branch only returns
        // it early.
        if (ms == 0) {
            return "00:00";
        }
        StringBuilder formatBuilder = new StringBuilder();
        // Works on whole seconds. For example, 3,725,000 gives 3725 s, so hour 1 writes "01:", 125
        // s remain giving "02:", and 5 s gives "05", for "01:02:05". Under an hour, the hour part
        // is left out, so 65,000 gives "01:05".
        int total = ms / 1000;
        int hour = total / 3600;
        if (hour > 0) {
            if (hour < 10) {
                formatBuilder.append("0");
            }
            formatBuilder.append(hour);
            formatBuilder.append(":");
        }

        total = total % 3600;
        int minute = total / 60;
        if (minute < 10) {
            formatBuilder.append("0");
        }
        formatBuilder.append(minute);

        formatBuilder.append(":");

        total = total % 60;
        int second = total;
        if (second < 10) {
            formatBuilder.append("0");
        }
        formatBuilder.append(second);

        return formatBuilder.toString();
    }
}
