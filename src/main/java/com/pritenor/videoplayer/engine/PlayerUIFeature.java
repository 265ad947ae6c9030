/*
 * Holds player UI options as string keys in a map. A flag is on when its key is present, and a key
 * may also carry a string value such as a loading poster.
 */
package com.pritenor.videoplayer.engine;

import java.util.HashMap;

public class PlayerUIFeature {
    /**
     * 横竖屏切换按钮
     */
    public static final String FLAG_FULL_SCREEN_ICON = "full_screen_icon";
    /**
     * 自动旋转
     */
    public static final String FLAG_AUTO_ROTATION = "auto_rotation";

    public static final String FLAG_LOADING_POSTER = "loading_poster";
    public static final String FLAG_LOADING_TEXT = "loading_text";
    public static final String VAL_LOADING_POSTER = "loading_poster";

    private HashMap<String, String> mData = new HashMap<String, String>();

    /**
     * Turning a flag on stores "1". Turning it off removes the key, so have and valueOf then find
     * nothing.
     */
    public void enable(String item, boolean onOff) {
         if(onOff) {
             mData.put(item, "1");
         } else {
             mData.remove(item);
         }
    }

    public void set(String item, String val) {
        mData.put(item, val);
    }

    public boolean have(String item) {
        return mData.containsKey(item);
    }


    public String valueOf(String item) {
        if (have(item)) {
           return mData.get(item) ;
        }
        return null;
    }
}
