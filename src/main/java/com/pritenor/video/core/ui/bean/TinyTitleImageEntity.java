/*
 * Maps a card's JSON, through Gson field names, to title and subtitle sizes, a bottom hint text
 * and two style maps for that hint, "hint_bottom_cfg_1" and "hint_bottom_cfg". Each pair of
 * getters reads the same keys ("text_color", "text_size", "text_style") from one of the two maps.
 * Every getter first checks that its map is non-null and non-empty, and catches any parse failure.
 * On failure it returns a fallback: null for color, -1 for size and for font. A parsed style code
 * goes through realGetFont, which maps codes 1 to 10 to FontUtils constants and any other number
 * to MIPRO_REGULAR.
 */
package com.pritenor.video.core.ui.bean;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.utils.FontUtils;

import java.util.Map;

public class TinyTitleImageEntity extends TinyCardEntity {
    @SerializedName("title_size")
    private int titleSize;
    @SerializedName("sub_title_size")
    private int subTitleSize;
    @SerializedName("hint_bottom_1")
    private String hintBottom1;
    @SerializedName("hint_bottom_cfg_1")
    private Map<String, String> hintBottom1Config;
    @SerializedName("hint_bottom_cfg")
    private Map<String, String> hintBottomConfig;

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getSubTitleSize() {
        return subTitleSize;
    }

    public void setSubTitleSize(int subTitleSize) {
        this.subTitleSize = subTitleSize;
    }

    public String getHintBottom1() {
        return hintBottom1;
    }

    public void setHintBottom1(String hintBottom1) {
        this.hintBottom1 = hintBottom1;
    }

    public Map<String, String> getHintBottom1Config() {
        return hintBottom1Config;
    }

    public void setHintBottom1Config(Map<String, String> hintBottom1Config) {
        this.hintBottom1Config = hintBottom1Config;
    }

    /**
     * An empty map counts as absent, so every hintBottom1 style getter then returns its fallback
     * without reading a key.
     */
    public boolean hintBottom1ConfigIsValid() {
        return hintBottom1Config != null && hintBottom1Config.size() > 0;
    }

    public Map<String, String> getHintBottomConfig() {
        return hintBottomConfig;
    }

    public void setHintBottomConfig(Map<String, String> hintBottomConfig) {
        this.hintBottomConfig = hintBottomConfig;
    }

    public boolean hintBottomConfigIsValid() {
        return hintBottomConfig != null && hintBottomConfig.size() > 0;
    }

    /**
     * Returns null when the map is absent or "text_color" is missing or unparseable. Every int is
     * a real color (0 is transparent, Integer.MIN_VALUE half-transparent black), so none marks it.
     */
    public Integer getHintBottom1ConfigColor() {
        Integer result = null;
        if (hintBottom1ConfigIsValid()) {
            try {
                result = Color.parseColor(hintBottom1Config.get("text_color"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Same rules as getHintBottom1ConfigColor, but reads "text_color" from the "hint_bottom_cfg"
     * map.
     */
    public Integer getHintBottomConfigColor() {
        Integer result = null;
        if (hintBottomConfigIsValid()) {
            try {
                result = Color.parseColor(hintBottomConfig.get("text_color"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public Float getHintBottom1ConfigTvSize() {
        // -1 means "no size" for a missing map, missing key or unparseable text; for example
        // "14.5" gives 14.5f, while "abc" makes Float.valueOf throw NumberFormatException and the
        // result stays -1.
        Float result = -1.0F;
        if (hintBottom1ConfigIsValid()) {
            try {
                result = Float.valueOf(hintBottom1Config.get("text_size"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public Float getHintBottomConfigTvSize() {
        // Same -1 fallback as getHintBottom1ConfigTvSize, applied to the "hint_bottom_cfg" map.
        Float result = -1.0F;
        if (hintBottomConfigIsValid()) {
            try {
                result = Float.valueOf(hintBottomConfig.get("text_size"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public int getHintBottom1ConfigTvFont() {
        int result = -1;
        if (hintBottom1ConfigIsValid()) {
            try {
                // A non-numeric style leaves -1 rather than the regular font, because only a
                // parsed code reaches realGetFont; for example "9" gives MIPRO_BOLD and "12" gives
                // MIPRO_REGULAR.
                int font = Integer.valueOf(hintBottom1Config.get("text_style"));

                result = realGetFont(font);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public int getHintBottomConfigTvFont() {
        int result = -1;
        if (hintBottomConfigIsValid()) {
            try {
                // Same parse-then-map path as getHintBottom1ConfigTvFont, for the
                // "hint_bottom_cfg" map.
                int font = Integer.valueOf(hintBottomConfig.get("text_style"));

                result = realGetFont(font);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private int realGetFont(int font) {
        // The default covers codes outside 1 to 10, so 0, 11 and 5 all give MIPRO_REGULAR.
        int result = FontUtils.MIPRO_REGULAR;

        switch (font) {
            case 1:
                result = FontUtils.MIPRO_THIN;
                break;
            case 2:
                result = FontUtils.MIPRO_EXTRALIGHT;
                break;
            case 3:
                result = FontUtils.MIPRO_LIGHT;
                break;
            case 4:
                result = FontUtils.MIPRO_NORMAL;
                break;
            case 5:
                result = FontUtils.MIPRO_REGULAR;
                break;
            case 6:
                result = FontUtils.MIPRO_MEDIUM;
                break;
            case 7:
                result = FontUtils.MIPRO_DEMIBOLD;
                break;
            case 8:
                result = FontUtils.MIPRO_SEMIBOLD;
                break;
            case 9:
                result = FontUtils.MIPRO_BOLD;
                break;
            case 10:
                result = FontUtils.MIPRO_HEAVY;
                break;
        }

        return result;
    }
}
