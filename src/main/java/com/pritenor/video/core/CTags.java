/*
 * Collects the string keys used to read fields from server data for channels, blocks, cards, rows,
 * cells and feedback, plus a few fixed values such as a charset name, a file suffix and a MIME
 * type. Several constants share one string. For example, ID and BLOCK_ID are both "id", and TITLE,
 * META_TITLE and TINY_TITLE are all "title", so each of these is the same key under a different
 * name.
 */
package com.pritenor.video.core;

public interface CTags {
    String STATUS = "status";
    String MSG = "msg";
    String RESULT = "result";
    String EID = "eid";

    String KEY_CHANNEL_PARAM = "chan_params";

    String ENDFLAG = "endflag";

    String BLOCK_ID = "id";
    String BLOCK_STYLE = "block_style";

    String MAP_LIST = "map_list";
    String EXIT_LIST = "exit_list";
    String TAB_FILTER = "tab_filter";
    String DATA = "data";
    String ID = "id";
    String TITLE = "title";
    String TITLE_COLOR = "title_color";
    String TITLE_COLOR_P = "title_color_p";
    String META = "meta";
    String META_STYLE = "style";
    String META_TARGET = "target";
    String META_DESC = "desc";

    String META_IMAGE_URL = "image_url";
    String META_IMAGE_LIST = "image_list";
    String META_TITLE = "title";
    String META_BG_COLOR = "bg_color";
    String META_HEADER_LIST = "header_list";
    String BASE_STYLE = "base_style";
    String HIDE_NEST_IMG = "hide_nest_img";
    String FULL_PLAY = "full_play";
    String ROTATION_TIME = "rotation_time";
    /**
     * 小视频引流标志
     */
    String SMALL_VIDEO_REF_HOME = "small_video_ref_home";

    String SMALL_VIDEO_REF_AUTHOR = "small_video_ref_author";
    /**
     * 卡片
     */
    String CARD_ROW_BG = "row_bg";
    String CARD_LIST = "card_list";
    String DETAIL_TOP_CARD_LIST = "top_card_list";
    String CARD_INDEX = "index";
    String CARD_NEXT = "next";
    String CARD_QUERY_FORMAT = "query_format";
    /**
     * CARD_IS_CHECKED ("ischecked") and TINY_CHECKED ("checked") are distinct keys and are not
     * interchangeable.
     */
    String CARD_IS_CHECKED = "ischecked";
    String CARD_KEY = "key";
    String CARD_DATA = "data";
    String CARD_HIGH_LIGHT_WORDS = "high_light_words";
    String CARD_SHOW_COUNT = "show_count";

    String CARD_ROW_TYPE = "row_type";
    String CARD_ROW_LIST = "row_list";

    String CARD_CELL_TYPE = "cell_type";

    String CARD_IMAGE_LIST = "image_list";
    String CARD_COLOR_ITEM = "color_item";
    String COLOR_CONFIG = "config";
    String CARD_ITEM_LIST = "item_list";

    /**
     * Keys for the start and end colors of a gradient, stored under short names.
     */
    String GRADUAL_COLOR_START = "col_st";
    String GRADUAL_COLOR_END = "col_en";

    String ROW_STYLE = "row_style";

    String TINY_NAME = "name";
    String TINY_TITLE = "title";
    String TINY_TYPE = "type";
    String TINY_CHECKED = "checked";
    String TINY_EXTRA_DATA = "unit_ext_data";
    String TINY_FEEDBACK = "feedback";
    String TINY_IMAGE_URL = "image_url";
    String TINY_TARGET = "target";
    String TINY_BG_URL = "bg_url";
    String TINY_BG_COLOR = "bg_color";
    /**
     * 反馈
     */
    String FEEDBACK_TAG = "tag";
    String FEEDBACK_CATEGORY = "category";

    /**
     * A charset name rather than a field key.
     */
    String UTF_8 = "UTF-8";
    /**
     * A file suffix rather than a field key.
     */
    String TINY_GIF = ".gif";

    String ICON_URL = "icon_url";
    String ICON_URL_P = "icon_url_p";
    String COM_XIAOMI_MARKET = "com.xiaomi.market";
    /**
     * Standard MIME type of Android package (APK) files.
     */
    String MIMETYPE_APK = "application/vnd.android.package-archive";
    String PAGE = "page";
}
