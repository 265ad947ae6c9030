/*
 * Builds Android state selectors, both StateListDrawable and ColorStateList, from resource ids,
 * color ints, color strings or drawables, where 0 or null marks a state as absent. Resource and
 * string inputs are first resolved through getColor, parseColor or getColorDrawable, and then
 * passed to getStateDrawableWithDrawable or getStateColorWithColor. Those two methods add states
 * in a fixed order: disabled, selected, checked, pressed, then default. The class also holds a
 * lazily created shared registry of ColorEntity objects keyed by colorKey.
 */
package com.pritenor.video.core.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.pritenor.video.framework.utils.TxtUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 颜色选择器工具类, 单例
 */
public class ColorUtils {

    /**
     * A negative attribute id means the state must be absent, so disabledState matches views that
     * are not enabled; emptyState matches any state set and so serves as the fallback.
     */
    private static final int[] disabledState = {-android.R.attr.state_enabled};
    private static final int[] selectedState = {android.R.attr.state_selected};
    private static final int[] checkedState = {android.R.attr.state_checked};
    private static final int[] pressedState = {android.R.attr.state_pressed};
    private static final int[] emptyState = {};
    /**
     * Registry of ColorEntity objects keyed by colorKey; it is created in the constructor, and
     * only the instance methods touch it.
     */
    private Map<String, ColorEntity> mMap;
    private static ColorUtils mInstance;

    ColorUtils() {
        if (mMap == null) {
            mMap = new HashMap<String, ColorEntity>();
        }
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static ColorUtils getInstance() {
        if (mInstance == null) {
            synchronized (ColorUtils.class) {
                if (mInstance == null) {
                    mInstance = new ColorUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * 通过资源数组生成颜色选择器.资源Id设为0,表示该状态资源为空
     *
     * @param context         上下文
     * @param normal          默认状态资源
     * @param pressed         点击状态资源
     * @param checked         勾选状态资源
     * @param selected        选择状态资源
     * @param disableResource 不可点击状态资源
     * @return
     */
    public static StateListDrawable getStateDrawableWithRes(Context context, int normal, int pressed, int checked, int selected, int disableResource) {
        // Each id goes through getColorDrawable, so an id of 0 or an id that cannot be resolved
        // becomes null, and that state is left out.
        Drawable nomalD = getColorDrawable(context, normal);
        Drawable pressedD = getColorDrawable(context, pressed);
        Drawable checkedD = getColorDrawable(context, checked);
        Drawable selectedD = getColorDrawable(context, selected);
        Drawable disableD = getColorDrawable(context, disableResource);

        return getStateDrawableWithDrawable(nomalD, pressedD, checkedD, selectedD, disableD);
    }

    /**
     * 通过颜色数组生成颜色选择器
     *
     * @param normal          默认状态颜色
     * @param pressed         点击状态颜色
     * @param checked         勾选状态颜色
     * @param selected        选择状态颜色
     * @param disableResource 不可点击状态颜色
     * @return
     */
    public static StateListDrawable getStateDrawableWithColor(int normal, int pressed, int checked, int selected, int disableResource) {
        // Unlike the resource version, a color of 0 is not dropped here; it becomes a transparent
        // ColorDrawable that still gets its own state entry.
        Drawable nomalD = new ColorDrawable(normal);
        Drawable pressedD = new ColorDrawable(pressed);
        Drawable checkedD = new ColorDrawable(checked);
        Drawable selectedD = new ColorDrawable(selected);
        Drawable disableD = new ColorDrawable(disableResource);

        return getStateDrawableWithDrawable(nomalD, pressedD, checkedD, selectedD, disableD);
    }

    /**
     * 通过Drawable对象生成颜色选择器.资源对象设为null,表示该状态资源为空
     *
     * @param normal
     * @param pressed
     * @param checked
     * @param selected
     * @param disableResource
     * @return
     */
    public static StateListDrawable getStateDrawableWithDrawable(Drawable normal, Drawable pressed, Drawable checked, Drawable selected, Drawable disableResource) {
        // StateListDrawable uses the first entry whose state set matches, so this order sets
        // precedence, and the empty-state default must come last or it would shadow every other
        // entry. For example, a view that is both selected and pressed shows the selected
        // drawable.
        StateListDrawable drawable = new StateListDrawable();
        if (disableResource != null)
            drawable.addState(disabledState, disableResource);
        if (selected != null)
            drawable.addState(selectedState, selected);
        if (checked != null)
            drawable.addState(checkedState, checked);
        if (pressed != null)
            drawable.addState(pressedState, pressed);
        if (normal != null)
            drawable.addState(emptyState, normal);

        return drawable;
    }

    /**
     * 通过资源文件生成颜色选择器.资源Id为0,表示该状态资源为空
     *
     * @param context         上下文
     * @param normal          默认状态资源
     * @param pressed         点击状态资源
     * @param checked         勾选状态资源
     * @param selected        选择状态资源
     * @param disableResource 不可点击状态资源
     * @return
     */
    public static ColorStateList getStateColorWithRes(Context context, int normal, int pressed, int checked, int selected, int disableResource) {
        // getColor turns 0 or a failed lookup into 0, which getStateColorWithColor then treats as
        // an absent state.
        int nomalC = getColor(context, normal);
        int pressedC = getColor(context, pressed);
        int checkedC = getColor(context, checked);
        int selectedC = getColor(context, selected);
        int disableC = getColor(context, disableResource);

        return getStateColorWithColor(nomalC, pressedC, checkedC, selectedC, disableC);
    }

    /**
     * 通过字符串颜色生成颜色选择器.颜色字符串为null,表示该状态资源为空
     *
     * @param normal
     * @param pressed
     * @param checked
     * @param selected
     * @param disableResource
     * @return
     */
    public static ColorStateList getStateColorWithString(String normal, String pressed, String checked, String selected, String disableResource) {
        // Null, empty or unparsable strings become 0 and are dropped as absent states.
        int nomalC = parseColor(normal);
        int pressedC = parseColor(pressed);
        int checkedC = parseColor(checked);
        int selectedC = parseColor(selected);
        int disableC = parseColor(disableResource);

        return getStateColorWithColor(nomalC, pressedC, checkedC, selectedC, disableC);
    }

    /**
     * 通过颜色生成颜色选择器.颜色为0,表示该状态资源为空
     *
     * @param normal
     * @param pressed
     * @param checked
     * @param selected
     * @param disableResource
     * @return
     */
    public static ColorStateList getStateColorWithColor(int normal, int pressed, int checked, int selected, int disableResource) {
        // Because 0 is the absent marker, a fully transparent color whose int value is 0 cannot be
        // given for any state.
        int[][] states;
        int[] colors;
        int index = 0;

        // The first pass counts the present states so the arrays are sized exactly, and the second
        // pass fills them in the same precedence order as the drawable version. For example,
        // pressed=0xFFFF0000 and normal=0xFF000000 with the rest 0 gives count 2, with states
        // {pressed} and {} and colors red and black.
        int count = 0;
        if (disableResource != 0)
            count++;
        if (selected != 0)
            count++;
        if (checked != 0)
            count++;
        if (pressed != 0)
            count++;
        if (normal != 0)
            count++;

        states = new int[count][];
        colors = new int[count];

        if (disableResource != 0) {
            states[index] = disabledState;
            colors[index] = disableResource;
            index++;
        }
        if (selected != 0) {
            states[index] = selectedState;
            colors[index] = selected;
            index++;
        }
        if (checked != 0) {
            states[index] = checkedState;
            colors[index] = checked;
            index++;
        }
        if (pressed != 0) {
            states[index] = pressedState;
            colors[index] = pressed;
            index++;
        }
        // This is always the last slot, so index is not advanced.
        if (normal != 0) {
            states[index] = emptyState;
            colors[index] = normal;
        }

        return new ColorStateList(states, colors);
    }

    /**
     * 解析颜色,错误得话会解析为无色
     *
     * @param color
     * @return
     */
    public static int parseColor(String color) {

        // Input that TxtUtils judges empty returns 0 before any parsing is tried.
        if (TxtUtils.isEmpty(color))
            return 0;

        try {
            // Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB and a set of color names;
            // for anything else it throws, and the exception is turned into 0.
            return Color.parseColor(color);
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * 获取颜色,不合法为0
     *
     * @param context
     * @param resource
     * @return
     */
    public static int getColor(Context context, int resource) {
        // A null context or an id of 0 returns 0 without a lookup.
        if (context == null || resource == 0)
            return 0;
        try {
            // A missing id makes Resources throw, and that is turned into 0.
            return context.getResources().getColor(resource);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 获取ColorDrawable,优先获取颜色对象,不合法依次尝试获取Drawable对象
     *
     * @param context
     * @param resource
     * @return
     */
    public static Drawable getColorDrawable(Context context, int resource) {
        if (context == null || resource == 0)
            return null;

        // 尝试获取颜色
        try {
            // The id is tried as a color first; if that lookup throws, for instance because the id
            // names an image, it is loaded as a Drawable, and null is returned only if both
            // lookups fail.
            return new ColorDrawable(context.getResources().getColor(resource));
        } catch (Exception e) {
            // 尝试获取图片
            try {
                return context.getResources().getDrawable(resource);
            } catch (Exception e1) {
                return null;
            }
        }
    }

    /**
     * 添加色块信息
     *
     * @param entity
     */
    public void addColorEntity(ColorEntity entity) {
        // Null entities are ignored, and an entity whose colorKey is already present replaces the
        // earlier one.
        if (entity != null)
            mMap.put(entity.colorKey, entity);
    }

    /**
     * 获取色块信息
     *
     * @param key
     * @return
     */
    public ColorEntity getColorEntity(String key) {
        // Returns null when nothing is stored under key.
        return mMap.get(key);
    }

    /**
     * 移除色块信息
     *
     * @param key
     */
    public void removeColorEntity(String key) {
        mMap.remove(key);
    }

    /**
     * 清空色块信息
     */
    public void clearColorEntity() {
        mMap.clear();
    }

    /**
     * 颜色实体类
     */
    public static class ColorEntity {
        /**
         * colorKey is fixed at construction and is the registry key; the other fields are public
         * and mutable, and callers fill them in.
         */
        public final String colorKey;

        public int bgRes;//背景资源

        public StateListDrawable btnBgColor;//按钮背景
        public ColorStateList btnColor;//按钮文字
        public StateListDrawable bgColor;//背景颜色
        public int lineColor;//分割线颜色

        public ColorStateList titleColor;//标题
        public ColorStateList subTitleColor;//副标题

        public ColorStateList descColor;//文本信息

        public ColorEntity(String colorKey) {
            this.colorKey = colorKey;
        }
    }

}
