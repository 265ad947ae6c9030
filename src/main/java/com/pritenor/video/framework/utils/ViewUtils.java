package com.pritenor.video.framework.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritenor.video.framework.log.LogUtils;

/**
 * Static helpers for view backgrounds, state-dependent colors and images, app bar state, and
 * measuring views. Every state helper treats a color of 0 or a null drawable as "no entry for this
 * state".
 */
public class ViewUtils {
    public static final int APPBAR_STATE_COLLAPSED = 0;
    public static final int APPBAR_STATE_EXPANDED = 1;
    public static final int APPBAR_STATE_INTERNEDIATE = 2;
    private static final String TAG = "ViewUtils";
    /**
     * A negative attribute id matches when that state is absent, so this entry applies to views
     * that are not enabled.
     */
    private static final int[] stateDisabled = new int[]{-android.R.attr.state_enabled};
    private static final int[] stateSelected = new int[]{android.R.attr.state_selected};
    private static final int[] stateChecked = new int[]{android.R.attr.state_checked};
    private static final int[] statePressed = new int[]{android.R.attr.state_pressed};
    /**
     * An empty state set matches every view, so it must be added last or it will hide all the
     * other entries.
     */
    private static final int[] stateDefault = new int[]{};

    /**
     * 复位背景，而且保持原始padding
     *
     * @param view              View
     * @param drawableRes       背景图片资源
     * @param backgroundColorId 背景颜色，设置任意一个为背景颜色
     */
    public static View setBackgroundResetPadding(Context context, View view, int drawableRes, int backgroundColorId) {
        // Null input returns the view unchanged and does not touch its background.
        if (context == null || view == null) {
            return view;
        }
        // Setting a background can replace the view's padding with the drawable's own padding, so
        // the current padding is saved and then restored afterwards.
        int paddingLeft = view.getPaddingLeft();
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int paddingBottom = view.getPaddingBottom();
        // Resource ids are positive, so 0 or a negative value means "not given". The drawable wins
        // when both are given, and neither clears the background.
        if (drawableRes > 0) {
            view.setBackgroundResource(drawableRes);
        } else if (backgroundColorId > 0) {
            view.setBackgroundColor(context.getResources().getColor(backgroundColorId));
        } else {
            view.setBackground(null);
        }
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        return view;
    }

    /**
     * 根据屏幕宽度动态计算 LayoutParams 适用于 wrap_content
     *
     * @param width       原始图片宽
     * @param referWidth  参考宽(与 height 对应)
     * @param referHeight 参考高(与 width 对应)
     * @return LayoutParams
     */
    public static LinearLayout.LayoutParams getLinearLayoutParams(Context context, int width, float referWidth, float referHeight,
                                                                  int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Invalid sizes fall back to WRAP_CONTENT, and the margins are not applied either.
        if (width <= 0 || referWidth <= 0 || referHeight <= 0) {
            return layoutParams;
        }

        // 宽度不超过屏幕宽度
        DeviceUtils instance = DeviceUtils.getInstance();
        int screenWidthPixels = instance.getScreenWidthPixels();
        if (width > screenWidthPixels) {
            width = screenWidthPixels;
        }
        // Height keeps the referHeight:referWidth ratio. For example, width 1440 on a 1080 px
        // screen with refer 16 by 9 gives width 1080 and height 607 (1080 / 16 * 9 = 607.5,
        // truncated).
        int height = (int) ((width / referWidth) * referHeight);
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;
        layoutParams.rightMargin = rightMargin;
        layoutParams.bottomMargin = bottomMargin;
        return layoutParams;
    }

    /**
     * set view state color background color
     *
     * @param view             view
     * @param colorDefault     normal color
     * @param colorSelected    selected color
     * @param colorChecked     checked color
     * @param colorPressed     pressed color
     * @param colorUnselectable disabled color
     */
    public static void setStateBackgroundColor(View view, String colorDefault, String colorSelected,
                                               String colorChecked, String colorPressed, String colorUnselectable) {
        // Empty or unparseable strings become 0, so those states are left out.
        setStateBackgroundColor(view, parseColor(colorDefault), parseColor(colorSelected), parseColor(colorChecked),
                parseColor(colorPressed), parseColor(colorUnselectable));
    }

    /**
     * set view state color background color
     *
     * @param view             view
     * @param colorDefault     normal color
     * @param colorState       selected, checked and pressed color
     */
    public static void setStateBackgroundColor(View view, String colorDefault, String colorState) {
        // Passing 0 for the disabled color means no disabled entry is added.
        setStateBackgroundColor(view, parseColor(colorDefault), parseColor(colorState), parseColor(colorState),
                parseColor(colorState), 0);
    }

    /**
     * set view state color background color
     *
     * @param view             view
     * @param colorDefault     normal color
     * @param colorSelected    selected color
     * @param colorChecked     checked color
     * @param colorPressed     pressed color
     * @param colorUnselectable disabled color
     */
    public static void setStateBackgroundColor(View view, int colorDefault, int colorSelected,
                                               int colorChecked, int colorPressed, int colorUnselectable) {
        StateListDrawable stateListDrawable = getStateListColor(colorDefault, colorSelected, colorChecked,
                colorPressed, colorUnselectable);
        // setBackground only exists on newer API levels; otherwise the older setBackgroundDrawable
        // is used.
        if (SDKUtils.equalAPI_16_JELLY_BEAN()) {
            view.setBackground(stateListDrawable);
        } else {
            view.setBackgroundDrawable(stateListDrawable);
        }
    }

    /**
     * get state color drawable with color value
     *
     * @param colorDefault     normal color
     * @param colorSelected    selected color
     * @param colorChecked     checked color
     * @param colorPressed     pressed color
     * @param colorUnselectable disabled color
     * @return StateListDrawable
     */
    public static StateListDrawable getStateListColor(int colorDefault, int colorSelected,
                                                      int colorChecked, int colorPressed, int colorUnselectable) {
        // The first matching entry wins, so the order is disabled, selected, checked, pressed,
        // then default. A view that is both selected and pressed shows the selected color. A color
        // value of 0 (fully transparent black) cannot be set, because 0 means "skip".
        StateListDrawable stateListDrawable = new StateListDrawable();
        if (colorUnselectable != 0) {
            stateListDrawable.addState(stateDisabled, new ColorDrawable(colorUnselectable));
        }
        if (colorSelected != 0) {
            stateListDrawable.addState(stateSelected, new ColorDrawable(colorSelected));
        }
        if (colorChecked != 0) {
            stateListDrawable.addState(stateChecked, new ColorDrawable(colorChecked));
        }
        if (colorPressed != 0) {
            stateListDrawable.addState(statePressed, new ColorDrawable(colorPressed));
        }
        if (colorDefault != 0) {
            stateListDrawable.addState(stateDefault, new ColorDrawable(colorDefault));
        }
        return stateListDrawable;
    }

    /**
     * set view state text color
     *
     * @param textView         view
     * @param colorDefault     normal color
     * @param colorSelected    selected color
     * @param colorChecked     checked color
     * @param colorPressed     pressed color
     * @param colorUnselectable disabled color
     */
    public static void setStateTextColor(TextView textView, String colorDefault, String colorSelected,
                                         String colorChecked, String colorPressed, String colorUnselectable) {
        setStateTextColor(textView, parseColor(colorDefault), parseColor(colorSelected), parseColor(colorChecked),
                parseColor(colorPressed), parseColor(colorUnselectable));
    }

    /**
     * set view state text color
     *
     * @param textView         view
     * @param colorDefault     normal color
     * @param colorState       selected, checked and pressed color
     */
    public static void setStateTextColor(TextView textView, String colorDefault, String colorState) {
        setStateTextColor(textView, parseColor(colorDefault), parseColor(colorState), parseColor(colorState),
                parseColor(colorState), 0);
    }

    /**
     * set view state text color
     *
     * @param textView         view
     * @param colorDefault     normal color
     * @param colorSelected    selected color
     * @param colorChecked     checked color
     * @param colorPressed     pressed color
     * @param colorUnselectable disabled color
     */
    public static void setStateTextColor(TextView textView, int colorDefault, int colorSelected,
                                         int colorChecked, int colorPressed, int colorUnselectable) {
        // The first pass counts the non-zero colors so the arrays are exactly sized. The second
        // pass must test the same conditions in the same order, or pos runs past the end or rows
        // are left null.
        int length = 0;
        if (colorUnselectable != 0) {
            length++;
        }
        if (colorSelected != 0) {
            length++;
        }
        if (colorChecked != 0) {
            length++;
        }
        if (colorPressed != 0) {
            length++;
        }
        if (colorDefault != 0) {
            length++;
        }
        try {
            int[][] states = new int[length][];
            int[] colors = new int[length];
            int pos = 0;
            if (colorUnselectable != 0) {
                states[pos] = stateDisabled;
                colors[pos] = colorUnselectable;
                pos++;
            }
            if (colorSelected != 0) {
                states[pos] = stateSelected;
                colors[pos] = colorSelected;
                pos++;
            }
            if (colorChecked != 0) {
                states[pos] = stateChecked;
                colors[pos] = colorChecked;
                pos++;
            }
            if (colorPressed != 0) {
                states[pos] = statePressed;
                colors[pos] = colorPressed;
                pos++;
            }
            // This is the last slot, so pos is not advanced.
            if (colorDefault != 0) {
                states[pos] = stateDefault;
                colors[pos] = colorDefault;
            }
            ColorStateList stateList = new ColorStateList(states, colors);
            textView.setTextColor(stateList);
        } catch (Exception e) {
            // Any failure, such as a null textView, is logged and the text color is left as it
            // was.
            LogUtils.catchException(TAG, e);
        }
    }

    /**
     * get state text color
     *
     * @param colorDefault     normal color
     * @param colorPressed     pressed color
     * @param colorChecked     checked color
     * @param colorSelected    selected color
     * @param colorUnselectable disabled color
     * @return ColorStateList
     */
    public static ColorStateList getStateColorWithRes(int colorDefault, int colorPressed, int colorChecked,
                                                      int colorSelected, int colorUnselectable) {
        int length = 0;
        if (colorUnselectable != 0) {
            length++;
        }
        if (colorSelected != 0) {
            length++;
        }
        if (colorChecked != 0) {
            length++;
        }
        if (colorPressed != 0) {
            length++;
        }
        if (colorDefault != 0) {
            length++;
        }
        // The same count-then-fill rule applies as in setStateTextColor. If every color is 0, an
        // empty list is built. There is no try block here, so exceptions reach the caller.
        int[][] states = new int[length][];
        int[] colors = new int[length];
        int pos = 0;
        if (colorUnselectable != 0) {
            states[pos] = stateDisabled;
            colors[pos] = colorUnselectable;
            pos++;
        }
        if (colorSelected != 0) {
            states[pos] = stateSelected;
            colors[pos] = colorSelected;
            pos++;
        }
        if (colorChecked != 0) {
            states[pos] = stateChecked;
            colors[pos] = colorChecked;
            pos++;
        }
        if (colorPressed != 0) {
            states[pos] = statePressed;
            colors[pos] = colorPressed;
            pos++;
        }
        if (colorDefault != 0) {
            states[pos] = stateDefault;
            colors[pos] = colorDefault;
        }
        return new ColorStateList(states, colors);
    }

    /**
     * set image view different image
     *
     * @param imageView            imageView
     * @param drawableDefault      normal drawable
     * @param drawableSelected     selected drawable
     * @param drawableChecked      checked drawable
     * @param drawablePressed      pressed drawable
     * @param drawableUnselectable disabled drawable
     */
    public static void setStateImageDrawable(ImageView imageView, Drawable drawableDefault,
                                             Drawable drawableSelected, Drawable drawableChecked,
                                             Drawable drawablePressed, Drawable drawableUnselectable) {
        // Null drawables are skipped. The order rule is the same as in getStateListColor: first
        // match wins, and the default is added last.
        StateListDrawable stateListDrawable = new StateListDrawable();
        if (drawableUnselectable != null) {
            stateListDrawable.addState(stateDisabled, drawableUnselectable);
        }
        if (drawableSelected != null) {
            stateListDrawable.addState(stateSelected, drawableSelected);
        }
        if (drawableChecked != null) {
            stateListDrawable.addState(stateChecked, drawableChecked);
        }
        if (drawablePressed != null) {
            stateListDrawable.addState(statePressed, drawablePressed);
        }
        if (drawableDefault != null) {
            stateListDrawable.addState(stateDefault, drawableDefault);
        }
        imageView.setImageDrawable(stateListDrawable);
    }

    /**
     * set image view color state image
     *
     * @param imageView imageView
     * @param drawableDefault normal drawable
     * @param drawableState selected, checked and pressed drawable
     */
    public static void setStateImageDrawable(ImageView imageView, Drawable drawableDefault, Drawable drawableState) {
        // Null for the disabled drawable means no disabled entry is added.
        setStateImageDrawable(imageView, drawableDefault, drawableState, drawableState, drawableState, null);
    }

    /**
     * parse color, if error return zero
     *
     * @param color_string example #000000 #FF0000
     */
    public static int parseColor(String color_string) {
        // Returns 0 for empty input and for strings Color.parseColor rejects, so callers cannot
        // tell a parse failure from a parsed "#00000000". For example, "#FF0000" gives 0xFFFF0000.
        if (TxtUtils.isEmpty(color_string)) {
            return 0;
        }
        try {
            return Color.parseColor(color_string);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * get app bar layout collapsed status
     *
     * @param appBarLayout     AppBarLayout
     * @param verticalOffset   vertical offset of the layout
     */
    public static int getAppBarLayoutState(AppBarLayout appBarLayout, int verticalOffset) {
        // Zero offset is checked first, so the result is "expanded" even when the scroll range is
        // 0.
        if (verticalOffset == 0) {
            return APPBAR_STATE_EXPANDED;
        } else if (appBarLayout != null && Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            return APPBAR_STATE_COLLAPSED;
        } else {
            return APPBAR_STATE_INTERNEDIATE;
        }
    }

    /**
     * get view width
     *
     * @param view view
     */
    public static int getViewWidth(View view) {
        if (view == null) {
            return 0;
        }
        // getWidth is 0 before the first layout pass. The fallback measures with no constraints,
        // which can differ from the laid-out size and overwrites the view's measured dimensions.
        int width = view.getWidth();
        if (width > 0) {
            return width;
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    /**
     * get view height
     *
     * @param view view
     */
    public static int getViewHeight(View view) {
        if (view == null) {
            return 0;
        }
        // The same fallback as getViewWidth applies: 0 before layout triggers an unconstrained
        // measure.
        int height = view.getHeight();
        if (height > 0) {
            return height;
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        return view.getMeasuredHeight();
    }

    /**
     * measure the view without constraints and return its measured height
     *
     * @param view view
     */
    public static int getMeasureHeight(View view) {
        if (view == null) {
            return 0;
        }
        // Always re-measures, even after layout, so the result ignores any parent limits.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /**
     * get measure height with exactly width
     *
     * @param view  view
     * @param width width
     */
    public static int getMeasureHeightWithExactlyWidth(View view, int width) {
        if (view == null) {
            return 0;
        }
        // Fixing the width in pixels lets wrapping content such as multi-line text report the
        // height it needs at that width.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }
}
