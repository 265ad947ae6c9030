/*
 * Defines the app's analytics events for search, download popups, tab switching, list refresh,
 * negative feedback, upgrades, subscriptions, premium purchases and detail pages. Each event is a
 * BaseStatistics subclass whose getEntity override builds a StatisticsEntity from an event key
 * plus string parameters. Each static report method creates one fresh event object from its
 * arguments and calls reportEvent on it straight away, so callers never hold or reuse event
 * objects. Numeric arguments are turned into decimal text before they are appended. A few events
 * read the current main tab and channel from PageInfoUtils inside getEntity instead of taking them
 * as arguments. SubscribeO2OStatistics is the exception: it rewrites a JSON payload embedded in a
 * target URL and can yield a null entity.
 */
package com.pritenor.video.core;

import android.text.TextUtils;

import com.pritenor.video.common.utils.PageInfoUtils;
import com.pritenor.video.framework.statistics.BaseStatistics;
import com.pritenor.video.framework.statistics.FReport;
import com.pritenor.video.framework.statistics.StatisticsEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member declared here is static: nested event classes, one static field and static report
 * methods. The class adds no instance state to FReport.
 */
public class CReport extends FReport {
    public static int TYPE_COMMENT_BUTTON_SHORT_DETAIL = 3;

    /**
     * Search-entry event. It records how the search page was opened, as one of the FROM_
     * constants, together with the main tab and channel that PageInfoUtils reports when getEntity
     * runs.
     */
    public static class SSearchStart extends BaseStatistics {
        private static final String FROM = "from";
        private static final String MAIN_TAB = "main_tab";
        private static final String CHANNEL_TAB = "channel_tab";
        /**
         * The IStatistics annotation on the event-key constant names the parameter keys of this
         * event. Keep it in step with the append calls in getEntity when a parameter is added or
         * renamed.
         */
        @IStatistics(key = {FROM, MAIN_TAB, CHANNEL_TAB})
        private static final String SEARCH_START = "search_start";

        public static final int FROM_1 = 1; // 侧滑菜单进入
        public static final int FROM_2 = 2; // 展示页
        public static final int FROM_3 = 3; // 工具条进入
        private final int mFrom;

        /**
         * The constructor is protected, so code outside this package and outside subclasses raises
         * the event through reportSearchStart.
         */
        protected SSearchStart(int from) {
            mFrom = from;
        }

        @Override
        protected StatisticsEntity getEntity() {
            // Tab and channel are read here, not captured in the constructor, so they reflect page
            // state at the moment getEntity is called. The from value is sent as text; for
            // example, FROM_3 becomes "3".
            return new StatisticsEntity().setEventKey(SEARCH_START).append(FROM, mFrom + "")
                    .append(MAIN_TAB, PageInfoUtils.getTab()).append(CHANNEL_TAB, PageInfoUtils.getChannel());
        }
    }

    /**
     * Search-submit event. It carries how the query was triggered (TYPE1 to TYPE9), which search
     * UI version produced it, the query text and a position.
     */
    public static class SSearch extends BaseStatistics {
        private static final String TYPE = "type";

        public static final int TYPE1 = 1; // 点击热词
        public static final int TYPE2 = 2; // 热词下拉框选中
        public static final int TYPE3 = 3; // 热词点击下拉归纳框
        public static final int TYPE4 = 4; // 历史记录下拉框选中
        public static final int TYPE5 = 5; // 历史记录点击
        public static final int TYPE6 = 6; // btn search
        public static final int TYPE7 = 7; // keyboard search
        public static final int TYPE8 = 8; // voice search
        public static final int TYPE9 = 9; // 网络搜索
        private final int mType;

        /**
         * Argument order is type, version, content, position. function_version is meant to be
         * FUNCTION_VERSION_OLD or FUNCTION_VERSION_NEW, but any string is stored and sent
         * unchanged.
         */
        protected SSearch(int type, String function_version, String content, int position) {
            mType = type;
            mFunctionVersion = function_version;
            mContent = content;
            mPos = position;
        }

        @Override
        protected StatisticsEntity getEntity() {
            // Appends four parameters in a fixed order. type and position become strings by
            // concatenation, so type TYPE7 with position 0 is sent as "7" and "0".
            return new StatisticsEntity().setEventKey(SEARCH).append(TYPE, mType + "")
                    .append(FUNCTION_VERSION, mFunctionVersion).append(CONTENT, mContent)
                    .append(POSITION, mPos + "");
        }

        /**
         * These fields are declared below getEntity but are final and assigned once in the
         * constructor. Their place in the source has no effect on the entity.
         */
        private final String mFunctionVersion;
        private static final String FUNCTION_VERSION = "function_version";

        public static final String FUNCTION_VERSION_OLD = "v1";
        public static final String FUNCTION_VERSION_NEW = "v2";

        private final String mContent;
        private static final String CONTENT = "content";

        private final int mPos;
        private static final String POSITION = "position";
        @IStatistics(key = {TYPE, CONTENT, POSITION})
        private static final String SEARCH = "search";
    }

    /**
     * 历史记录清除事件上报
     */
    public static class SClearSearchHistory extends BaseStatistics {
        private static final String NUMBER = "number";
        @IStatistics(key = {NUMBER})
        private static final String CLEAN_SEARCH_HISTORY = "clean_search_history";
        /**
         * Count as given by the caller. It is not checked, so zero or a negative number is sent as
         * its decimal text.
         */
        private final int count;

        protected SClearSearchHistory(int count) {
            this.count = count;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(CLEAN_SEARCH_HISTORY).append(NUMBER, count + "");
        }
    }

    /**
     * All static reporters in this class follow one pattern: construct a new event object from the
     * arguments and call reportEvent on it at once. Nothing is cached between calls.
     */
    public static void reportSearchStart(int from) {
        new SSearchStart(from).reportEvent();
    }

    public static void reportSearch(int type, String function_version, String content, int position) {
        new SSearch(type, function_version, content, position).reportEvent();
    }

    public static void reportClearSearchHistory(int count) {
        new SClearSearchHistory(count).reportEvent();
    }

    /**
     * Parameterless event. The entity holds only the event key, so every call produces the same
     * payload.
     */
    public static class SSearchFeedback extends BaseStatistics {
        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(EVENT_KEY_SEARCH_FEEDBACK);
        }

        private static final String EVENT_KEY_SEARCH_FEEDBACK = "feedback_click";
    }

    public static void reportSearchFeedback() {
        new SSearchFeedback().reportEvent();
    }

    /**
     * Key-only event like SSearchFeedback, with its own event key and no parameters.
     */
    public static class SSearchAllNet extends BaseStatistics {
        private static final String EVENT_KEY_ALL_NET_SEARCH = "all_net_search_click";

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(EVENT_KEY_ALL_NET_SEARCH);
        }
    }

    public static void reportSearchAllNet() {
        new SSearchAllNet().reportEvent();
    }

    /**
     * Suggestion-exposure event. content and sugContent are appended as given; position is
     * appended as decimal text.
     */
    public static class SSearchSugShow extends BaseStatistics {
        private static final String EVENT_KEY_SUG_SHOW = "search_sug_show";
        private static final String PARAMS_KEY_CONTENT = "content";
        private static final String PARAMS_KEY_SUG_CONTENT = "sug_content";
        private static final String PARAMS_KEY_POSTION = "position";
        private String mContent;
        private String mSugContent;
        private int mPosition;

        public SSearchSugShow(String content, String sugContent, int position) {
            mContent = content;
            mSugContent = sugContent;
            mPosition = position;
        }

        @Override
        protected StatisticsEntity getEntity() {
            // Parameter keys are "content", "sug_content" and "position", in that order.
            return new StatisticsEntity().setEventKey(EVENT_KEY_SUG_SHOW).append(PARAMS_KEY_CONTENT, mContent)
                    .append(PARAMS_KEY_SUG_CONTENT, mSugContent).append(PARAMS_KEY_POSTION, mPosition + "");
        }
    }

    public static void reportSearchSugShow(String content, String sugContent, int position) {
        new SSearchSugShow(content, sugContent, position).reportEvent();
    }

    /**
     * Carries the same three parameters as SSearchSugShow plus a click type under "type", with a
     * different event key. The two classes share no code, so a change to a shared key has to be
     * made in both.
     */
    public static class SSearchSugFill extends BaseStatistics {
        private static final String EVENT_KEY_SUG_FILL = "search_sug_click";
        private static final String PARAMS_KEY_CONTENT = "content";
        private static final String PARAMS_KEY_SUG_CONTENT = "sug_content";
        private static final String PARAMS_KEY_POSTION = "position";
        private static final String PARAMS_KEY_CLICK_TYPE = "type";
        private String mContent;
        private String mSugContent;
        private int mPosition;
        private int mType;

        public SSearchSugFill(String content, String sugContent, int position, int type) {
            mContent = content;
            mSugContent = sugContent;
            mPosition = position;
            mType = type;
        }

        @Override
        protected StatisticsEntity getEntity() {
            // mType is appended last as text; for example, a type of 2 is sent as "2".
            return new StatisticsEntity().setEventKey(EVENT_KEY_SUG_FILL).append(PARAMS_KEY_CONTENT, mContent)
                    .append(PARAMS_KEY_SUG_CONTENT, mSugContent).append(PARAMS_KEY_POSTION, mPosition + "")
                    .append(PARAMS_KEY_CLICK_TYPE, mType + "");
        }
    }

    public static void reportSearchSugFill(String content, String sugContent, int position, int type) {
        new SSearchSugFill(content, sugContent, position, type).reportEvent();
    }

    /**
     * Download-button event for a search result. It sends the media id and the search content
     * exactly as passed, with no conversion.
     */
    public static class SSearchItemDownload extends BaseStatistics {
        private static final String DOWNLOAD_CLICK = "download_click";
        private static final String PARAMS_KEY_MEDIA_ID = "media_id";
        private static final String PARAMS_KEY_CONTENT = "content";
        private String mMediaId;
        private String mContent;

        public SSearchItemDownload(String mediaId, String content) {
            mMediaId = mediaId;
            mContent = content;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(DOWNLOAD_CLICK).append(PARAMS_KEY_MEDIA_ID, mMediaId)
                    .append(PARAMS_KEY_CONTENT, mContent);
        }
    }

    public static void reportSearchItemDownload(String mediaId, String content) {
        new SSearchItemDownload(mediaId, content).reportEvent();
    }

    /**
     * The download-popup reporters appear before their event classes. Java resolves nested classes
     * regardless of declaration order, so moving them is harmless.
     */
    public static void reportDownloadPopupStart(String pickNumber, String resolution) {
        new SDownloadPopupStart(pickNumber, resolution).reportEvent();
    }

    public static void reportDownloadPopupCheck() {
        new SDownloadPopupCheck().reportEvent();
    }

    public static void reportDownloadPopupCleanSpace() {
        new SDownloadPopupCleanSpace().reportEvent();
    }

    /**
     * pickNumber and resolution arrive already as strings and are appended without conversion or
     * checks.
     */
    public static class SDownloadPopupStart extends BaseStatistics {
        private static final String EVENT_KEY_DOWNLOAD_START = "download_start";
        private static final String PARAMS_KEY_PICK_NUMBER = "pick_number";
        private static final String PARAMS_KEY_RESOLUTION = "resolution";
        private String mPickNumber;
        private String mResolution;

        public SDownloadPopupStart(String pickNumber, String resolution) {
            mPickNumber = pickNumber;
            mResolution = resolution;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(EVENT_KEY_DOWNLOAD_START)
                    .append(PARAMS_KEY_PICK_NUMBER, mPickNumber).append(PARAMS_KEY_RESOLUTION, mResolution);
        }
    }


    /**
     * Key-only event for the check action in the download popup.
     */
    public static class SDownloadPopupCheck extends BaseStatistics {
        private static final String EVENT_KEY_DOWNLOAD_CHECK = "download_check_click";

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(EVENT_KEY_DOWNLOAD_CHECK);
        }
    }


    /**
     * Key-only event for the clean-space action in the download popup.
     */
    public static class SDownloadPopupCleanSpace extends BaseStatistics {
        private static final String EVENT_KEY_DOWNLOAD_CLEAN_SPACE = "clean_space_click";

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(EVENT_KEY_DOWNLOAD_CLEAN_SPACE);
        }
    }

    /**
     * Records the main tab switched to and the tab left. Both come from the caller rather than
     * from PageInfoUtils, so the caller decides which tab counts as current.
     */
    public static class SMainTabClick extends BaseStatistics {
        private static final String PARAMS_KEY_MAIN_TAB = "main_tab";
        private static final String PARAMS_KEY_FROM_MAIN_TAB = "from_main_tab";
        @IStatistics(key = {PARAMS_KEY_MAIN_TAB, PARAMS_KEY_FROM_MAIN_TAB})
        private static final String EVENT_KEY_NAME = "main_tab_click";
        private String mMainTab;
        private String mFromMainTab;

        public SMainTabClick(String mainTab, String fromMainTab) {
            mMainTab = mainTab;
            mFromMainTab = fromMainTab;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(EVENT_KEY_NAME).append(PARAMS_KEY_MAIN_TAB, mMainTab)
                    .append(PARAMS_KEY_FROM_MAIN_TAB, mFromMainTab);
        }
    }

    /**
     * 频道切换导致页面切换
     *
     * @param mainTab
     * @param fromMainTab
     */
    public static void reportMainTabClick(String mainTab, String fromMainTab) {
        new SMainTabClick(mainTab, fromMainTab).reportEvent();
    }

    /**
     * type is a String and is expected to be TYPE_CLICK or TYPE_SCROLL. Because it is already
     * text, getEntity appends it unchanged.
     */
    public static class SChannelTabClick extends BaseStatistics {
        private static final String PARAMS_KEY_MAIN_TAB = "main_tab";
        private static final String PARAMS_KEY_CHANNEL_TAB = "channel_tab";
        private static final String PARAMS_KEY_FROM_CHANNEL_TAB = "from_channel_tab";
        private static final String PARAMS_KEY_TYPE = "type";
        @IStatistics(key = {PARAMS_KEY_MAIN_TAB, PARAMS_KEY_CHANNEL_TAB, PARAMS_KEY_FROM_CHANNEL_TAB, PARAMS_KEY_TYPE})
        private static final String EVENT_KEY_NAME = "channel_tab_click";

        public static final String TYPE_CLICK = "1"; // 用户点击
        public static final String TYPE_SCROLL = "2"; // 左右滑动

        private String mMainTab;
        private String mChannelTab;
        private String mFromChannelTab;
        private String mType;

        public SChannelTabClick(String mainTab, String channelTab, String fromChannelTab, String type) {
            mMainTab = mainTab;
            mChannelTab = channelTab;
            mFromChannelTab = fromChannelTab;
            mType = type;
        }

        @Override
        protected StatisticsEntity getEntity() {
            // Four parameters, all caller-supplied strings, appended in the order main tab,
            // channel tab, previous channel tab, type.
            return new StatisticsEntity().setEventKey(EVENT_KEY_NAME).append(PARAMS_KEY_MAIN_TAB, mMainTab)
                    .append(PARAMS_KEY_CHANNEL_TAB, mChannelTab)
                    .append(PARAMS_KEY_FROM_CHANNEL_TAB, mFromChannelTab)
                    .append(PARAMS_KEY_TYPE, mType);
        }
    }

    /**
     * 频道切换导致页面切换
     *
     * @param mainTab
     * @param channelTab
     * @param fromChannelTab
     * @param type
     */
    public static void reportChannelTabClick(String mainTab, String channelTab, String fromChannelTab, String type) {
        new SChannelTabClick(mainTab, channelTab, fromChannelTab, type).reportEvent();
    }

    /**
     * Pull-down refresh event. type is one of TYPE1 to TYPE4. The channel comes from the caller,
     * while the main tab is read from PageInfoUtils when getEntity runs.
     */
    public static class SPullDownRefresh extends BaseStatistics {
        public static final int TYPE1 = 1; // channel_tab闪烁
        public static final int TYPE2 = 2; // 新增一条卡
        public static final int TYPE3 = 3; // 已滑到底部
        public static final int TYPE4 = 4; // 网络错误

        private static final String PARAMS_KEY_TYPE = "type";
        @IStatistics(key = {PARAMS_KEY_TYPE})
        private static final String EVENT_KEY_DOWN = "refresh_by_pull_down";
        private final int type;
        private String channelId;

        protected SPullDownRefresh(int type, String channelTab) {
            this.type = type;
            channelId = channelTab;
        }

        @Override
        protected StatisticsEntity getEntity() {
            // The literal keys "main_tab" and "channel_tab" are the same strings SSearchStart
            // sends through its constants, so the same names appear across events.
            return new StatisticsEntity().setEventKey(EVENT_KEY_DOWN).append(PARAMS_KEY_TYPE, type + "")
                    .append("main_tab", PageInfoUtils.getTab())
                    .append("channel_tab", channelId);
        }
    }

    /**
     * Pull-up refresh event. Unlike the pull-down event, both main tab and channel are read from
     * PageInfoUtils at getEntity time. The page count is sent under the key "page".
     */
    public static class SPullUpRefresh extends BaseStatistics {
        public static final int TYPE1 = 1; // 网络原因不可用
        public static final int TYPE2 = 2; // 请求列表失败
        public static final int TYPE3 = 3; // you are on top
        public static final int TYPE4 = 4; // 请求列表成功
        private static final String PARAMS_KEY_PAGE_NUM = "page";
        private static final String PARAMS_KEY_TYPE = "type";
        @IStatistics(key = {PARAMS_KEY_TYPE, PARAMS_KEY_PAGE_NUM})
        private static final String EVENT_KEY_UP = "refresh_by_pull_up";
        private final int type;
        private final int pageCount;

        protected SPullUpRefresh(int type, int pageCount) {
            this.type = type;
            this.pageCount = pageCount;
        }

        @Override
        protected StatisticsEntity getEntity() {
            // For example, type TYPE4 with pageCount 3 sends type "3"? No: it sends type "4" and
            // page "3", followed by the current tab and channel.
            return new StatisticsEntity().setEventKey(EVENT_KEY_UP).append(PARAMS_KEY_TYPE, type + "")
                    .append(PARAMS_KEY_PAGE_NUM, pageCount + "")
                    .append("main_tab", PageInfoUtils.getTab())
                    .append("channel_tab", PageInfoUtils.getChannel());
        }
    }

    /**
     * The channel is passed explicitly here, unlike reportPullUpRefresh, which takes only type and
     * page count.
     */
    public static void reportPullDownRefresh(int type, String channelTab) {
        new SPullDownRefresh(type, channelTab).reportEvent();
    }

    public static void reportPullUpRefresh(int type, int pageCount) {
        new SPullUpRefresh(type, pageCount).reportEvent();
    }

    /**
     * Shared base for the two negative-feedback events. It holds the from_card value and the key
     * constants that both subclasses use. Its own getEntity returns null; each subclass assigns
     * from_card in its constructor and overrides getEntity with its own event key.
     */
    public static class NegativeFeedbackBaseStatistics extends BaseStatistics {
        /**
         * Holder for the from_card values, kept as plain int constants.
         */
        public static class FROM_PAGE {
            public static final int PAGE_CARD_NEW = 1; // 卡片／详情
            public static final int PAGE_CARD_OLD = 2; // 卡片／详情
            public static final int PAGE_DETAIL_CARD_SMALL = 3; // 小视频 ／ 卡片／详情
        }

        protected static final String EVENT_KEY_FEEDBACK_DIALOG_SHOW = "svideo_feedback_dialog_show";
        protected static final String PARAMS_FROM_CARD = "from_card";
        /**
         * Protected and non-final so the subclass constructors can assign it directly.
         */
        protected int from_card;

        protected static final String EVENT_KEY_FEEDBACK_SUBMIT = "feedback_submit";
        protected static final String PARAMS_QUANTITY = "quantity";

        @Override
        protected StatisticsEntity getEntity() {
            return null;
        }
    }

    /**
     * Dialog-exposure event. Its only parameter is from_card, as decimal text.
     */
    public static class NegativeFeedbackDialogExposure extends NegativeFeedbackBaseStatistics {
        public NegativeFeedbackDialogExposure(int fromCard) {
            from_card = fromCard;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(EVENT_KEY_FEEDBACK_DIALOG_SHOW)
                    .append(PARAMS_FROM_CARD, from_card + "");
        }
    }

    /**
     * Submit event. It adds the selected item count under "quantity" to the from_card parameter.
     */
    public static class NegativeFeedbackButtonClick extends NegativeFeedbackBaseStatistics {
        private int quantity;

        public NegativeFeedbackButtonClick(int fromCard, int itemQuantity) {
            from_card = fromCard;
            quantity = itemQuantity;
        }

        @Override
        protected StatisticsEntity getEntity() {
            // For example, fromCard 1 with 3 items sends from_card "1" and quantity "3".
            return new StatisticsEntity().setEventKey(EVENT_KEY_FEEDBACK_SUBMIT)
                    .append(PARAMS_FROM_CARD, from_card + "").append(PARAMS_QUANTITY, quantity + "");
        }
    }


    public static void reportNegativeFeedbackExposure(int fromCard) {
        new NegativeFeedbackDialogExposure(fromCard).reportEvent();
    }

    public static void reportNegativeFeedbackButtonClick(int fromCard, int quantity) {
        new NegativeFeedbackButtonClick(fromCard, quantity).reportEvent();
    }

    /**
     * One class serves two events. The event key is a constructor argument, so reportAppUpdateShow
     * and reportAppUpdateClick each choose it.
     */
    public static class SAppUpdate extends BaseStatistics {

        protected SAppUpdate(String type, String nowVersion, String targetVersion, int updateType) {
            mEventType = type;
            mVersionNow = nowVersion;
            mVersionTarget = targetVersion;
            mType = updateType;
        }

        @Override
        protected StatisticsEntity getEntity() {
            // The type parameter is appended in every case. A show event, built with updateType 0,
            // therefore still sends type "0".
            return new StatisticsEntity().setEventKey(mEventType).append(VERSION_NOW, mVersionNow)
                    .append(VERSION_TARGET, mVersionTarget).append(TYPE, mType + "");
        }

        private final String mEventType;
        private final String mVersionNow;
        private static final String VERSION_NOW = "version_now";

        private final String mVersionTarget;
        private static final String VERSION_TARGET = "version_target";
        private final int mType;
        private static final String TYPE = "type";

        /**
         * getEntity uses mEventType, so the key actually sent is the literal passed by each
         * reporter below. These constants must stay equal to those literals for the annotated key
         * lists to describe the real events.
         */
        @IStatistics(key = {VERSION_NOW, VERSION_TARGET})
        private static final String UPGRADE_SHOW = "upgrade_show";

        @IStatistics(key = {VERSION_NOW, VERSION_TARGET, TYPE})
        private static final String UPGRADE_CLICK = "upgrade_click";
    }


    /**
     * Passes 0 as the update type because the show event takes none.
     */
    public static void reportAppUpdateShow(String nowVersion, String targetVersion) {
        new SAppUpdate("upgrade_show", nowVersion, targetVersion, 0).reportEvent();
    }

    /**
     * The caller's type is sent as decimal text under "type", next to both versions.
     */
    public static void reportAppUpdateClick(String nowVersion, String targetVersion, int type) {
        new SAppUpdate("upgrade_click", nowVersion, targetVersion, type).reportEvent();
    }


    /**
     * app 推荐用户刷新点击
     */
    public static class RecommendAuthorListChange extends BaseStatistics {
        /**
         * This is an instance field, not a static one; the key sent is the same either way.
         */
        private final String EVENT_NAME = "author_refresh";

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(EVENT_NAME);
        }
    }

    public static void reportRecommendAuthorListChange() {
        new RecommendAuthorListChange().reportEvent();
    }

    /**
     * Subscribe-click event. fromPosition is one of the FROM_POSITION_ constants. type and
     * videoType are sent as decimal text under "type" and "video_type", and userId is sent as
     * given.
     */
    public static class SubscribeButtonClick extends BaseStatistics {
        private final String EVENT_NAME = "subscribe_click";

        public final static int FROM_POSITION_SHOET_VIDEO_DETAIL = 1;
        public final static int FROM_POSITION_SHOET_VIDEO_FEED = 2;
        public final static int FROM_POSITION_SHOET_VIDEO_AUTHOR_DETAIL_NORMAL = 3;
        public final static int FROM_POSITION_SHOET_VIDEO_AUTHOR_DETAIL_TOP = 4;
        public final static int FROM_POSITION_SUBSCRIBE_AUTHORLIST_RECOMMEND_TAB_HOT = 5;
        public final static int FROM_POSITION_SUBSCRIBE_AUTHORLIST_RECOMMEND_Mine = 6;
        public final static int FROM_POSITION_SUBSCRIBE_AUTHORLIST_MY_SUBSCRIBED = 7;
        public final static int FROM_POSITION_MY_SUBSCRIBED_ALL = 8;
        public final static int FROM_POSITION_MY_SUBSCRIBED_SHOER_VIDEO = 9;
        public final static int FROM_POSITION_SUBSCRIBE_AUTHORLIST_UNSUBSCRIBE = 10;
        /**
         * Its value, 17, breaks the 1 to 10 sequence. This constant exists only on this class, not
         * on SubscribeButtonExposure.
         */
        public static final int FROM_POSITION_MY_SUBSCRIBED_SMALL_VIDEO = 17; //我的订阅,小视频

        private int type;
        private int videoType;
        private int fromPosition;
        private String pgcChannelTab;
        private String channelTab;
        private String userId;

        /**
         * Argument order is type, fromposition, pgcChannelTab, channelTab, videoType, userId.
         * SubscribeButtonExposure orders its parameters differently, so check the positions when
         * copying calls between the two.
         */
        public SubscribeButtonClick(int type, int fromposition, String pgcChannelTab, String channelTab, int videoType, String userId) {
            this.type = type;
            this.fromPosition = fromposition;
            this.pgcChannelTab = pgcChannelTab;
            this.channelTab = channelTab;
            this.videoType = videoType;
            this.userId = userId;
        }

        @Override
        protected StatisticsEntity getEntity() {
            // Six parameters, with ints converted by concatenation. For example, fromPosition 2,
            // videoType 1 and type 0 send "2", "1" and "0".
            return new StatisticsEntity().setEventKey(EVENT_NAME).append("from_position", fromPosition + "")
                    .append("pgc_channel_tab", pgcChannelTab).append("channel_tab", channelTab)
                    .append("video_type", videoType + "").append("type", type + "")
                    .append("user_id", userId);
        }
    }


    public static void reportSubscribeButtonClick(int type, int fromposition, String pgcChannelTab, String channelTab, int videoType, String userId) {
        new SubscribeButtonClick(type, fromposition, pgcChannelTab, channelTab, videoType, userId).reportEvent();
    }

    /**
     * Subscribe-button exposure event. It has the same wire keys as SubscribeButtonClick but a
     * different event key and constructor order.
     */
    public static class SubscribeButtonExposure extends BaseStatistics {
        private final String EVENT_NAME = "subscribe_show";

        public final static int FROM_POSITION_SHOET_VIDEO_DETAIL = 1;
        public final static int FROM_POSITION_SHOET_VIDEO_FEED = 2;
        public final static int FROM_POSITION_SHOET_VIDEO_AUTHOR_DETAIL_NORMAL = 3;
        public final static int FROM_POSITION_SHOET_VIDEO_AUTHOR_DETAIL_TOP = 4;
        public final static int FROM_POSITION_SUBSCRIBE_AUTHORLIST_RECOMMEND_TAB_HOT = 5;
        public final static int FROM_POSITION_SUBSCRIBE_AUTHORLIST_RECOMMEND_Mine = 6;
        public final static int FROM_POSITION_SUBSCRIBE_AUTHORLIST_MY_SUBSCRIBED = 7;
        public final static int FROM_POSITION_MY_SUBSCRIBED_ALL = 8;
        public final static int FROM_POSITION_MY_SUBSCRIBED_SHOER_VIDEO = 9;
        public final static int FROM_POSITION_SUBSCRIBE_AUTHORLIST_UNSUBSCRIBE = 10;

        private int buttonType;
        private int videoType;
        private int fromPosition;
        private String pgcChannelTab;
        private String channelTab;
        private String userId;

        /**
         * The fourth argument, named type, is stored in videoType and sent as "video_type". The
         * fifth, buttonType, is sent as "type".
         */
        public SubscribeButtonExposure(int fromposition, String pgcChannelTab, String channelTab, int type, int buttonType, String userId) {
            this.fromPosition = fromposition;
            this.pgcChannelTab = pgcChannelTab;
            this.channelTab = channelTab;
            this.videoType = type;
            this.buttonType = buttonType;
            this.userId = userId;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(EVENT_NAME).append("from_position", fromPosition + "")
                    .append("pgc_channel_tab", pgcChannelTab).append("channel_tab", channelTab)
                    .append("video_type", videoType + "").append("type", buttonType + "")
                    .append("user_id", userId);
        }
    }

    /**
     * Passes videoType into the constructor parameter named type. As a result, the wire keys match
     * those of SubscribeButtonClick even though the argument positions differ.
     */
    public static void reportSubscribeButtonExposure(int fromposition, String pgcChannelTab, String channelTab, int videoType, int buttonType, String userId) {
        new SubscribeButtonExposure(fromposition, pgcChannelTab, channelTab, videoType, buttonType, userId).reportEvent();
    }


    /**
     * Exposure event for the subscribe guide. It carries only the source position as text.
     */
    public static class SubscribeGuideExposure extends BaseStatistics {
        private final String EVENT_KEY = "pgc_guide_show";
        private static final String KEY_FROM_POSITION = "from_position";

        private int fromPosition;

        public SubscribeGuideExposure(int fromPosition) {
            this.fromPosition = fromPosition;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(EVENT_KEY).append(KEY_FROM_POSITION, fromPosition + "");
        }
    }

    public static void reportSubscribeGuideExposure(int fromPosition) {
        new SubscribeGuideExposure(fromPosition).reportEvent();
    }


    /**
     * Key-only click event for the subscribe guide button.
     */
    public static class SubscribeGuideButtonClick extends BaseStatistics {
        private static final String EVENT_KEY = "pgc_guide_button_click";

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(EVENT_KEY);
        }
    }

    public static void reportSubscribeGuideButtonClick() {
        new SubscribeGuideButtonClick().reportEvent();
    }


    /**
     * Author-page exposure. The author id goes out under the key "user_id", the same key the
     * subscribe events use for their user id.
     */
    public static class AuthorPageShow extends BaseStatistics {
        private static final String EVENT_KEY = "authorpage_show";
        private static final String KEY_FROM_POSITION = "from_position";
        private static final String KEY_AUTHOR_ID = "user_id";

        private int fromPosition;
        private String authorId;

        public AuthorPageShow(int fromPosition, String authorId) {
            this.fromPosition = fromPosition;
            this.authorId = authorId;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(EVENT_KEY).append(KEY_FROM_POSITION, fromPosition + "")
                    .append(KEY_AUTHOR_ID, authorId);
        }
    }

    public static void reportAuthorPageShow(int fromPosition, String authorId) {
        new AuthorPageShow(fromPosition, authorId).reportEvent();
    }

    /**
     * Exposure of the author recommendation page, keyed by source position only.
     */
    public static class PgcAuthorRecommendPageShow extends BaseStatistics {
        private static final String EVENT_KEY = "pgc_author_recpage_show";
        private static final String KEY_FROM_POSITION = "from_position";

        private int fromPosition;

        public PgcAuthorRecommendPageShow(int fromPosition) {
            this.fromPosition = fromPosition;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(EVENT_KEY).append(KEY_FROM_POSITION, fromPosition + "");
        }
    }

    public static void reportRecommendPageShow(int fromPosition) {
        new PgcAuthorRecommendPageShow(fromPosition).reportEvent();
    }

    /**
     * Key-only click event for the subscriptions entrance.
     */
    public static class PgcMySubscriptionClick extends BaseStatistics {
        private static final String EVENT_KEY = "my_subscriptions_click";

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(EVENT_KEY);
        }
    }

    public static void reportSubscriptionEntranceClick() {
        new PgcMySubscriptionClick().reportEvent();
    }

    /**
     * The caller's fromPage is sent under the key "page".
     */
    public static class PgcMySubscriptionPageShow extends BaseStatistics {
        private static final String EVENT_KEY = "my_subscriptions_page_show";
        private static final String KEY_PAGE = "page";

        private int fromPage;

        public PgcMySubscriptionPageShow(int fromPage) {
            this.fromPage = fromPage;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(EVENT_KEY).append(KEY_PAGE, fromPage + "");
        }
    }

    public static void reportSubscriptionPageExposure(int fromPage) {
        new PgcMySubscriptionPageShow(fromPage).reportEvent();
    }

    /**
     * Page-view event. pageName is sent under the key "content".
     */
    public static class MCCExposeRepoter extends BaseStatistics {
        private static final String EVENT_KEY = "page_view";
        private static final String PAGE_NAME = "content";
        private String pageName;
        public MCCExposeRepoter(String name) {
            pageName = name;
        }

        @Override
        protected StatisticsEntity getEntity() {
            // String.valueOf turns a null name into the text "null" instead of passing null on to
            // append.
            return new StatisticsEntity().setEventKey(EVENT_KEY).append(PAGE_NAME, String.valueOf(pageName));
        }
    }

    public static void reportMCCExpose(String name) {
        new MCCExposeRepoter(name).reportEvent();
    }


    /**
     * Usage-time event. The long duration is sent as decimal text; its unit is whatever the caller
     * measured.
     */
    public static class MCCDurationRepoter extends BaseStatistics {
        private static final String EVENT_KEY = "mcc_usetime";
        private static final String PAGE_DURATION = "duration";
        private long duration;
        public MCCDurationRepoter(long duration) {
            this.duration = duration;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(EVENT_KEY).append(PAGE_DURATION, String.valueOf(duration));
        }
    }

    public static void reportMCCDuration(long duration) {
        new MCCDurationRepoter(duration).reportEvent();
    }

    /**
     * The caller chooses the event key. The three reporters below use this class for show, click
     * and disappear, each with the same intro_id and type parameters.
     */
    public static class GuideIntroStatistics extends BaseStatistics {

        public GuideIntroStatistics(String key, String id, int type) {
            this.id = id;
            this.type = type;
            this.eventKey = key;
        }

        private static final String PARAM_ID = "intro_id";
        private static final String PARAM_TYPE = "type";
        private String id;
        private int type;

        private String eventKey;

        @Override
        protected StatisticsEntity getEntity() {
            // A null id is passed to append as it is; only type is converted, through
            // String.valueOf.
            return new StatisticsEntity().setEventKey(eventKey)
                    .append(PARAM_ID, id).append(PARAM_TYPE, String.valueOf(type));
        }
    }

    public static void reportGuideIntroShow(String id, int type) {
        new GuideIntroStatistics("intro_show", id, type).reportEvent();
    }

    public static void reportGuideIntroClick(String id, int type) {
        new GuideIntroStatistics("intro_click", id, type).reportEvent();
    }

    public static void reportGuideIntroDisappear(String id, int type) {
        new GuideIntroStatistics("intro_disappear", id, type).reportEvent();
    }

    /**
     * Load result for a detail page. type is TYPE_LONG_VIDEO or TYPE_SHORT_VIDEO. totalTime is an
     * int, and isSuccess and isFirst are ints that are sent as given rather than as booleans.
     */
    public static class DetailLoadDurationRepoter extends BaseStatistics {
        private static final String EVENT_KEY = "entity_api_info";
        private static final String TYPE = "type";
        private static final String DETAIL_ID = "detail_id";
        private static final String IS_FIRST = "is_first";
        private static final String TOTLE_TIME = "total_time";
        private static final String IS_SUCCESS = "is_success";
        public static final int TYPE_LONG_VIDEO = 0;
        public static final int TYPE_SHORT_VIDEO = 3;
        private int mType;
        private String mDetailId;
        private int mTotalTime;
        private int mIsSuccess;
        private int mIsFirst;

        public DetailLoadDurationRepoter(int type, String detailId, int totalTime, int isSuccess, int isFirst) {
            mType = type;
            mDetailId = detailId;
            mTotalTime = totalTime;
            mIsSuccess = isSuccess;
            mIsFirst = isFirst;
        }

        @Override
        protected StatisticsEntity getEntity() {
            // Parameters go out in the order type, detail_id, is_first, total_time, is_success,
            // which is not the constructor order. For example, (3, "m1", 420, 1, 0) sends type
            // "3", detail_id "m1", is_first "0", total_time "420", is_success "1". A null detailId
            // becomes "null".
            return new StatisticsEntity().setEventKey(EVENT_KEY)
                    .append(TYPE, String.valueOf(mType)).append(DETAIL_ID, String.valueOf(mDetailId))
                    .append(IS_FIRST, String.valueOf(mIsFirst)).append(TOTLE_TIME, String.valueOf(mTotalTime))
                    .append(IS_SUCCESS, String.valueOf(mIsSuccess));
        }
    }

    /**
     * The last three arguments are all ints in the order totalTime, isSuccess, isFirst. Swapping
     * any of them still compiles.
     */
    public static void reportDetailLoadDuration(int type, String detailId,
                                                int totalTime, int isSuccess, int isFirst) {
        new DetailLoadDurationRepoter(type, detailId, totalTime, isSuccess, isFirst).reportEvent();
    }

    /**
     * Private, so only reportSubscribeO2O raises it. Instead of key-value parameters, it rewrites
     * the JSON that follows "url=" in the target and attaches the rebuilt URL to the entity as its
     * target.
     */
    private static class SubscribeO2OStatistics extends BaseStatistics {

        private static final String SPLIT_TEXT = "url=";
        private static final String KEY_NAME = "e_n";
        private static final String KEY_EXT = "e_x";
        private static final String KEY_CATEGORY = "e_c";
        private static final String KEY_ACTION = "e_a";
        private static final String KEY_VALUE = "e_v";
        private static final String EVENT_KEY = "subscribe_o2o";

        private String action;
        private String authorId;
        private String authorName;
        private String target;

        public SubscribeO2OStatistics(String action, String authorId, String authorName, String target) {
            this.action = action;
            this.authorId = authorId;
            this.authorName = authorName;
            this.target = target;
        }

        @Override
        protected StatisticsEntity getEntity() {
            // A null or empty target produces no entity; TextUtils.isEmpty covers both cases.
            if (TextUtils.isEmpty(this.target)) return null;
            String[] split = this.target.split(SPLIT_TEXT);
            // A target without "url=" has length 1, and so does one that ends right after it,
            // because split drops trailing empty strings. Both reach the final return null.
            if (split.length > 1) {
                try {
                    // Throws JSONException when the text after "url=" is not a JSON object. The
                    // catch below turns that into a null entity.
                    JSONObject jsonObject = new JSONObject(split[1]);
                    // The author id and name are nested as one object under e_x.
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("authorId", this.authorId);
                    jsonObject1.put("authorName", this.authorName);
                    jsonObject.put(KEY_EXT, jsonObject1);
                    // put replaces any e_x, e_c, e_a or e_n already in the target's JSON, so those
                    // four keys carry the values set here. Other keys, such as e_v, are kept.
                    jsonObject.put(KEY_CATEGORY, "follow");
                    jsonObject.put(KEY_ACTION, this.action);
                    jsonObject.put(KEY_NAME, "source");
                    String url = split[0].concat(SPLIT_TEXT).concat(jsonObject.toString());
                    // The entity gets type 4 and the rebuilt URL as its target instead of appended
                    // parameters.
                    return new StatisticsEntity().setEventKey(EVENT_KEY).setType(4).setTarget(url);
                } catch (JSONException e) {
                    return null;
                }
            }
            return null;
        }
    }

    public static void reportSubscribeO2O(String authorId, String authorName, String target, boolean isSubscribed) {
        // isSubscribed true maps to the action "follow" and false to "cancel_follow". The action
        // ends up under e_a in the rewritten JSON.
        String action = isSubscribed ? "follow" : "cancel_follow";
        new SubscribeO2OStatistics(action, authorId, authorName, target).reportEvent();
    }


    /**
     * Generic key-only event. The caller supplies the whole event key, so reportPremiumClickEvent
     * sends whatever string it is given.
     */
    public static class NewVipCenterStatistics extends BaseStatistics {
        private String mEventKey;

        public NewVipCenterStatistics(String key) {
            mEventKey = key;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(mEventKey);
        }
    }

    public static void reportPremiumClickEvent(String key) {
        new CReport.NewVipCenterStatistics(key).reportEvent();
    }

    /**
     * Premium entry event. position goes out under the key "premium_from", not "position".
     */
    public static class NewVipCenterStartStatistics extends BaseStatistics {
        private int position;
        private String title;
        private String category;
        private String mediaId;

        public NewVipCenterStartStatistics(int positin, String title, String category, String mediaId) {
            this.position = positin;
            this.title = title;
            this.category = category;
            this.mediaId = mediaId;
        }

        @Override
        protected StatisticsEntity getEntity() {
            // Title, category and media id are appended as given; only position is converted to
            // text.
            return new StatisticsEntity().setEventKey("premium_start").append("premium_from", String.valueOf(position))
                    .append("title", title).append("category", category).append("media_id", mediaId);
        }
    }

    public static void reportPremiumStartEvent(int postion, String title, String category, String mediaId) {
        new CReport.NewVipCenterStartStatistics(postion, title, category, mediaId).reportEvent();
    }


    /**
     * Payment event. Five int codes are sent as decimal text, plus title, category and mediaId as
     * given.
     */
    public static class NewVipPremiumStatistics extends BaseStatistics {
        private int videoType;
        private int loginType;
        private int premiumType;
        private int payType;
        private int payStatus;
        private String title;
        private String category;
        private String mediaId;

        public NewVipPremiumStatistics(int videoType, int loginType, int premiumType,
                                       int payType, int payStatus, String title,
                                       String category, String mediaId) {
            this.videoType = videoType;
            this.loginType = loginType;
            this.premiumType = premiumType;
            this.payType = payType;
            this.payStatus = payStatus;
            this.title = title;
            this.category = category;
            this.mediaId = mediaId;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey("premium").append("video_type", String.valueOf(videoType))
                    .append("login_type", String.valueOf(loginType))
                    .append("premium_type", String.valueOf(premiumType))
                    .append("pay_type", String.valueOf(payType))
                    .append("pay_status", String.valueOf(payStatus))
                    .append("title", title).append("category", category).append("media_id", mediaId);
        }
    }

    /**
     * Eight positional arguments, five of them consecutive ints. A swap among videoType,
     * loginType, premiumType, payType and payStatus is not caught by the compiler.
     */
    public static void reportPremiumPayEvent(int videoType, int loginType, int premiumType,
                                             int payType, int payStatus, String title,
                                             String category, String mediaId) {
        new CReport.NewVipPremiumStatistics(videoType, loginType, premiumType, payType, payStatus,
                title, category, mediaId).reportEvent();
    }

    /**
     * Shortcut-click event on a detail page. The episode id is sent under the key "target_id2".
     */
    public static class DetailShortcutClickRepoter extends BaseStatistics {
        private static final String EVENT_KEY = "shortcuts_click";
        private static final String MEDIA_ID = "media_id";
        private static final String EPISODE_ID = "target_id2";
        private String mMeidaId;
        private String mEpisodeId;

        public DetailShortcutClickRepoter(String meidaId, String episodeId) {
            mMeidaId = meidaId;
            mEpisodeId = episodeId;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(EVENT_KEY)
                    .append(MEDIA_ID, mMeidaId).append(EPISODE_ID, mEpisodeId);
        }
    }

    /**
     * Same payload shape as DetailShortcutClickRepoter (media_id and target_id2) under a different
     * event key. The two classes share no code.
     */
    public static class DetailRankEntranceReporter extends BaseStatistics {
        private static final String EVENT_KEY = "tag_videolist";
        private static final String MEDIA_ID = "media_id";
        private static final String EPISODE_ID = "target_id2";
        private String mMeidaId;
        private String mEpisodeId;

        public DetailRankEntranceReporter(String meidaId, String episodeId) {
            mMeidaId = meidaId;
            mEpisodeId = episodeId;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(EVENT_KEY)
                    .append(MEDIA_ID, mMeidaId).append(EPISODE_ID, mEpisodeId);
        }
    }

    public static void reportShortcutClickEvent(String meidaId, String episodeId) {
        new DetailShortcutClickRepoter(meidaId, episodeId).reportEvent();
    }

    public static void reportRankEntranceClickEvent(String meidaId, String episodeId) {
        new DetailRankEntranceReporter(meidaId, episodeId).reportEvent();
    }

    /**
     * Comment-button click. The int type is sent under the key "video_type".
     */
    public static class DetailCommentButtonClickRepoter extends BaseStatistics {
        private static final String EVENT_KEY = "comments_click";
        private static final String MEDIA_ID = "media_id";
        private static final String TYPE = "video_type";
        private String mMeidaId;
        private int mType;

        public DetailCommentButtonClickRepoter(String mediaId, int type) {
            mMeidaId = mediaId;
            mType = type;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(EVENT_KEY)
                    .append(MEDIA_ID, mMeidaId).append(TYPE, mType + "");
        }
    }


    public static void reportCommentButtonClickEvent(String mediaId, int type) {
        new DetailCommentButtonClickRepoter(mediaId, type).reportEvent();
    }

    /**
     * from_card takes the FROM_CARD_ values. It uses the same key name as the negative-feedback
     * events but is a separate class with its own event key.
     */
    public static class ShortVideoFeedbackClick extends BaseStatistics {
        private static final String PARAMS_KEY_FROM_CARD = "from_card";
        @IStatistics(key = PARAMS_KEY_FROM_CARD)
        private static final String EVENT_KEY_CLICK = "svideo_feedback_click";
        public static final int FROM_CARD_NEW = 1; //新卡
        public static final int FROM_CARD_OLD = 2; //旧卡
        public static final int FROM_CARD_SHORT_VIDEO_DETAIL = 3; // 小视频详情页

        private int fromCard;

        public ShortVideoFeedbackClick(int mFrom) {
            fromCard = mFrom;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(EVENT_KEY_CLICK).append(PARAMS_KEY_FROM_CARD, "" + fromCard);
        }
    }

    public static void reportShortVideoFeedbackClick(int fromCard) {
        new ShortVideoFeedbackClick(fromCard).reportEvent();
    }

    /**
     * Keyword-click event. The clicked text is sent unchanged under the key "content".
     */
    public static class ShortVideoCharacterClick extends BaseStatistics {
        private static final String PARAMS_KEY_WORD = "content";
        @IStatistics(key = PARAMS_KEY_WORD)
        private static final String EVENT_KEY_CLICK = "svideo_character_click";

        private String wordText;

        public ShortVideoCharacterClick(String text) {
            wordText = text;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(EVENT_KEY_CLICK).append(PARAMS_KEY_WORD, wordText);
        }
    }

    public static void reportShortVideoCharacterClick(String text) {
        new ShortVideoCharacterClick(text).reportEvent();
    }

    /**
     * Caller-chosen key. The two reporters below use it for the back-entry show and click events,
     * neither of which has parameters.
     */
    public static class ChannelPageBackStatistics extends BaseStatistics {
        private String eventKey;

        public ChannelPageBackStatistics(String key) {
            this.eventKey = key;
        }

        @Override
        protected StatisticsEntity getEntity() {
            return new StatisticsEntity().setEventKey(eventKey);
        }
    }

    public static void reportChannelPageBackShow() {
        new ChannelPageBackStatistics("channelpage_backshow").reportEvent();
    }

    public static void reportChannelPageChannelPageClick() {
        new ChannelPageBackStatistics("channelpage_backclick").reportEvent();
    }
}
