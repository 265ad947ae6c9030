/*
 * Builds and caches one tinted, clipped battery bar per kind, and sets its fill on each request.
 * Each public getter maps to one kind, which is both the cache key and the index into COLORS.
 */
package com.pritenor.videoplayer.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.Gravity;

import com.pritenor.video.videoplayer.R;

/**
 * Battery icons of the player's top bar: a bar filled to the battery level (0..100), white or,
 * in dark mode, black, green or dark green while charging. Icons are kept until clear().
 */
public class BatteryIcon {
    private static final int KIND_NORMAL = 0;
    private static final int KIND_CHARGE = 1;
    private static final int KIND_DARK = 2;
    private static final int KIND_CHARGE_DARK = 3;
    /**
     * Indexed by the KIND_ constants, so the order must match them.
     */
    private static final int[] COLORS = {Color.WHITE, Color.GREEN, Color.BLACK, 0xFF006400};
    private static BatteryIcon sInstance;

    private final Context mContext;
    private final SparseArray<Drawable> mIcons = new SparseArray<>();

    private BatteryIcon(Context context) {
        // The application context keeps the process-wide instance from holding an activity.
        mContext = context.getApplicationContext();
    }

    /**
     * The first caller's context is kept; contexts passed by later callers are ignored.
     */
    public static synchronized BatteryIcon getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BatteryIcon(context);
        }
        return sInstance;
    }

    private Drawable getIcon(int kind, int level) {
        Drawable icon = mIcons.get(kind);
        if (icon == null) {
            // mutate gives this bar its own state, so the color filter does not tint other users
            // of the same resource.
            Drawable bar = mContext.getResources().getDrawable(R.drawable.vp_battery_level).mutate();
            bar.setColorFilter(COLORS[kind], PorterDuff.Mode.SRC_IN);
            icon = new ClipDrawable(bar, Gravity.START, ClipDrawable.HORIZONTAL);
            mIcons.put(kind, icon);
        }
        // The level is clamped to 0..100 and scaled to the ClipDrawable range 0..10000. For
        // example, 37 becomes 3700, which shows 37% of the bar from the start edge. Each request
        // for a kind returns the same object, so a new level shows everywhere that icon is drawn.
        icon.setLevel(Math.max(0, Math.min(level, 100)) * 100);
        return icon;
    }

    public Drawable getGraphicIcon(int level) {
        return getIcon(KIND_NORMAL, level);
    }

    public Drawable getGraphicChargeIcon(int level) {
        return getIcon(KIND_CHARGE, level);
    }

    public Drawable getGraphicIconDarkMode(int level) {
        return getIcon(KIND_DARK, level);
    }

    public Drawable getGraphicChargeIconDarkMode(int level) {
        return getIcon(KIND_CHARGE_DARK, level);
    }

    public void clear() {
        mIcons.clear();
    }
}
