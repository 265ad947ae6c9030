/*
 * Reports live-TV statistics events: each static report method builds a private BaseStatistics
 * subclass holding the event's values and calls reportEvent on it. Each subclass's getEntity
 * override assembles a StatisticsEntity from an event key plus named attributes, reusing the
 * attribute-name constants declared at the top. The tab and button events choose their event key
 * from the category or button string, and fall back to an empty key for unknown values.
 */
package com.pritenor.videoplayer.common;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.framework.statistics.BaseStatistics;
import com.pritenor.video.framework.statistics.StatisticsEntity;
import com.pritenor.video.framework.utils.FormatUtils;
import com.pritenor.video.framework.utils.TxtUtils;

public class LiveTvPlayStatistics {

    public static final String REFER = "refer";
    public static final String MEDIA_ID = "media_id";
    public static final String TYPE = "type";
    private static final String TV_SHORTCUT_CLICK = "TVshortcut_click";
    private static final String TV_SHORTCUT_SHOW = "TVshortcut_show";
    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String ISFAVOR = "isfavor";
    public static final String CATEGORY = "category";
    public static final String BUTTON = "button";
    public static final String STATUS = "status";
    public static final String BUTTON_TV_AREA = "live_tv_area";
    public static final String BUTTON_TV_DATE = "live_tv_date";
    public static final String BUTTON_TV_FAVOR = "live_tv_favor";
    public static final String BUTTON_TV_CHOICE_CHANNEL = "live_tv_choice_channel";
    public static final String BUTTON_RESOLUTION = "live_player_resolution";
    public static final String BUTTON_SETTING = "live_player_setting";

    /**
     * Type codes for shortcut events; the two groups reuse the same values "1" and "2", so a
     * reported type string alone does not show which constant was passed.
     */
    public static final String TV_SHORTCUT_TYPE_ADD_BTN_FULLSCREEN = "1";
    public static final String TV_SHORTCUT_TYPE_CLOSE_BTN = "2";
    public static final String TV_SHORTCUT_TYPE_ADD_BTN = "3";
    public static final String TV_SHORTCUT_TYPE_CRAN_MOITI = "2";
    public static final String TV_SHORTCUT_TYPE_FULLSCREEN = "1";


    public static void reportButtonClick(String button) {
        new SLiveTvButtonClick(button).reportEvent();
    }

    public static void reportTvNoSignal() {
        new SLiveTvNoSignal().reportEvent();
    }

    /**
     * Null rows are dropped without reporting; otherwise the row's id and base label become the
     * event's id and title, and favor is passed as null.
     */
    public static void reportClick(String category, FeedRowEntity row) {
        if (row == null) {
            return;
        }
        reportClick(category, row.getId(), row.getBaseLabel(), null);
    }
    public static void reportClick(String category, String id, String title, String favor) {
        new SLiveTvTabClick(id, title, favor, category).reportEvent();
    }

    /**
     * Click and show reports share one event class and differ only in the event key; refer is
     * always sent as "TVshortcut".
     */
    public static void reportTVShortClick(String mediaID, String type) {
        new SLiveTVShortcutStat(TV_SHORTCUT_CLICK, mediaID, type).reportEvent();
    }

    public static void reportTVShortShow(String mediaID, String type) {
        new SLiveTVShortcutStat(TV_SHORTCUT_SHOW, mediaID, type).reportEvent();
    }

    private static class SLiveTVShortcutStat extends BaseStatistics {

        protected SLiveTVShortcutStat(String event, String mediaId, String type) {
            mId = mediaId;
            mType = type;
            mEvent = event;
        }

        private final String mId;
        private final String mType;

        private final String mEvent;

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity()
                    .setEventKey(mEvent)
                    .append(REFER, "TVshortcut")
                    .append(MEDIA_ID, mId)
                    .append(TYPE, mType);
        }
    }

    private static class SLiveTvTabClick extends BaseStatistics {

        protected SLiveTvTabClick(String id, String title, String favor, String category) {
            // Id and title go through TxtUtils.isEmpty with an empty-string fallback, while
            // category below is stored and sent unchanged.
            this.id = TxtUtils.isEmpty(id,"");
            this.title = TxtUtils.isEmpty(title,"");
            // Concatenating with "" turns the parsed boolean into the text "true" or "false",
            // using false as the default argument for parsing.
            this.favor = ""+FormatUtils.parseBoolean(favor,false);
            this.category = category;
            this.type = CLICK;
            // Maps the category to an event key, e.g. "live_tv_date" gives "key_livetv_date"; any
            // other category yields an empty key. The category must not be null, because a switch
            // on a null String throws NullPointerException.
            switch (category) {
                case BUTTON_TV_AREA:
                    keyType = "key_livetv_area";
                    break;
                case BUTTON_TV_DATE:
                    keyType = "key_livetv_date";
                    break;
                case BUTTON_TV_FAVOR:
                    keyType = "key_livetv_favor";
                    break;
                case BUTTON_TV_CHOICE_CHANNEL:
                    keyType = "key_livetv_choice_channel";
                    break;
                default:
                    keyType = "";
            }
        }

        private final String id;
        private final String title;
        private final String favor;
        private final String category;
        private final String type;

        private final String keyType;
        private static final String CLICK = "click";

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity()
                    .setEventKey(keyType)
                    .append(ID, id)
                    .append(TITLE, title)
                    .append(ISFAVOR, favor)
                    .append(CATEGORY, category)
                    .append(TYPE, type);
        }
    }

    /**
     * Takes no input, so every report sends the same key "tv_no_signal" with a fixed status and
     * type.
     */
    private static class SLiveTvNoSignal extends BaseStatistics {

        public static final String NO_SIGNAL = "no_signal";
        public static final String TYPE_NO_SIGNAL = "play.start_fail";

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity()
                    .setEventKey("tv_no_signal")
                    .append(STATUS, NO_SIGNAL)
                    .append(TYPE, TYPE_NO_SIGNAL);
        }
    }

    private static class SLiveTvButtonClick extends BaseStatistics {

        protected SLiveTvButtonClick(String button) {
            this.button = button;
            // Only the resolution and setting buttons get an event key ("tv_resolution" or
            // "tv_setting"); other values report an empty key but still carry the raw button name.
            // A null button throws NullPointerException in this switch.
            switch (button) {
                case BUTTON_RESOLUTION:
                    keyType = "tv_resolution";
                    break;
                case BUTTON_SETTING:
                    keyType = "tv_setting";
                    break;
                default:
                    keyType = "";
            }
        }

        private final String button;
        private final String keyType;
        /**
         * Separate from the private CLICK in SLiveTvTabClick; both hold "click", sent as the type
         * of every button event.
         */
        public static final String CLICK = "click";

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity()
                    .setEventKey(keyType)
                    .append(BUTTON, button)
                    .append(TYPE, CLICK);
        }
    }
}
