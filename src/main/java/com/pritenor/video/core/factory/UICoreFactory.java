/*
 * Turns a card-type key string into an integer view type, and that view type into a card view for
 * a list. getUILayoutType checks the key against the TYPE_ keys one by one with String.equals and
 * returns the matching LAYOUT_ id, or LAYOUT_UPDATEBAR when nothing matches. In debug mode it
 * ignores the key. getUIRecyclerView then builds the card for an id by asking the optional
 * IUIRecyclerCreateListener first, then getNewCard, then getOldCard, and finally falls back to
 * UICardUpdateBar, so it never returns null. Every built card receives the value of getStyle()
 * from UIStyle, read when the card is created. getUIView and getViewTypeCount serve a separate
 * three-entry numbering held in UI_VIEW_TYPE.
 */
package com.pritenor.video.core.factory;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.pritenor.video.core.R;
import com.pritenor.video.core.feature.detail.ui.UIEpisodeGridItem;
import com.pritenor.video.core.feature.rank.UIRankSlideListRow;
import com.pritenor.video.core.ui.UIActorHeadView;
import com.pritenor.video.core.ui.UICategoryItem;
import com.pritenor.video.core.ui.UICoreRecyclerBase;
import com.pritenor.video.core.ui.UIGridListItem;
import com.pritenor.video.core.ui.card.UIAutoScrollBanner;
import com.pritenor.video.core.ui.card.UIAutoScrollBannerV2;
import com.pritenor.video.core.ui.card.UIAutoScrollBannerV3;
import com.pritenor.video.core.ui.card.UIAutoScrollFullBanner;
import com.pritenor.video.core.ui.card.UIBanner;
import com.pritenor.video.core.ui.card.UIBannerAuto;
import com.pritenor.video.core.ui.card.UIBannerButton;
import com.pritenor.video.core.ui.card.UIBannerButtonDynamic;
import com.pritenor.video.core.ui.card.UIBannerButtonSingle;
import com.pritenor.video.core.ui.card.UIBannerDownStates;
import com.pritenor.video.core.ui.card.UIBannerDownStates2;
import com.pritenor.video.core.ui.card.UIBannerNative;
import com.pritenor.video.core.ui.card.UIBannerNative2;
import com.pritenor.video.core.ui.card.UIBannerParallel;
import com.pritenor.video.core.ui.card.UIBannerVideo;
import com.pritenor.video.core.ui.card.UICardAccountBar;
import com.pritenor.video.core.ui.card.UICardAdBar;
import com.pritenor.video.core.ui.card.UICardAdBar1;
import com.pritenor.video.core.ui.card.UICardBannerClose;
import com.pritenor.video.core.ui.card.UICardClipBar;
import com.pritenor.video.core.ui.card.UICardClipItem;
import com.pritenor.video.core.ui.card.UICardEmcVideo;
import com.pritenor.video.core.ui.card.UICardEmptyBar;
import com.pritenor.video.core.ui.card.UICardGalleryTitleItem;
import com.pritenor.video.core.ui.card.UICardGroupTitle;
import com.pritenor.video.core.ui.card.UICardHistoryTitleItem;
import com.pritenor.video.core.ui.card.UICardHorizontalScrollIcon;
import com.pritenor.video.core.ui.card.UICardIconRefreshBar;
import com.pritenor.video.core.ui.card.UICardIconTitleArrowBar;
import com.pritenor.video.core.ui.card.UICardIconTitleArrowGalleryBar;
import com.pritenor.video.core.ui.card.UICardIconTitleArrowHistoryBar;
import com.pritenor.video.core.ui.card.UICardIconTitleDesc;
import com.pritenor.video.core.ui.card.UICardIconTitleDescV2;
import com.pritenor.video.core.ui.card.UICardLoadingBar;
import com.pritenor.video.core.ui.card.UICardLogoSwitch;
import com.pritenor.video.core.ui.card.UICardMoreBar;
import com.pritenor.video.core.ui.card.UICardMoreBarV2;
import com.pritenor.video.core.ui.card.UICardPanleSquareTwo;
import com.pritenor.video.core.ui.card.UICardParallelBar;
import com.pritenor.video.core.ui.card.UICardRanking;
import com.pritenor.video.core.ui.card.UICardRowList;
import com.pritenor.video.core.ui.card.UICardSearchKey;
import com.pritenor.video.core.ui.card.UICardSearchStaffInfo;
import com.pritenor.video.core.ui.card.UICardSearchStaffLongVideo;
import com.pritenor.video.core.ui.card.UICardSearchStaffShortVideo;
import com.pritenor.video.core.ui.card.UICardSearchVideoCollection;
import com.pritenor.video.core.ui.card.UICardSlideWordListTab;
import com.pritenor.video.core.ui.card.UICardSpace;
import com.pritenor.video.core.ui.card.UICardSpaceWithHeight;
import com.pritenor.video.core.ui.card.UICardSpeVideo;
import com.pritenor.video.core.ui.card.UICardStringListTarget;
import com.pritenor.video.core.ui.card.UICardTagList;
import com.pritenor.video.core.ui.card.UICardTextBigImage;
import com.pritenor.video.core.ui.card.UICardTextRightImage;
import com.pritenor.video.core.ui.card.UICardTextSingleMulti;
import com.pritenor.video.core.ui.card.UICardTextThreeImage;
import com.pritenor.video.core.ui.card.UICardTitleBar;
import com.pritenor.video.core.ui.card.UICardTitleBarV2;
import com.pritenor.video.core.ui.card.UICardTitleBarV3;
import com.pritenor.video.core.ui.card.UICardTitleLine;
import com.pritenor.video.core.ui.card.UICardTitleTimeButton;
import com.pritenor.video.core.ui.card.UICardTopicImage;
import com.pritenor.video.core.ui.card.UICardTopicTag;
import com.pritenor.video.core.ui.card.UICardTopicTitle;
import com.pritenor.video.core.ui.card.UICardUpdateBar;
import com.pritenor.video.core.ui.card.UICardVideoSourceTitle;
import com.pritenor.video.core.ui.card.UICompleteVideo;
import com.pritenor.video.core.ui.card.UICpArea;
import com.pritenor.video.core.ui.card.UIEvenCircle;
import com.pritenor.video.core.ui.card.UIEvenCircleSlider;
import com.pritenor.video.core.ui.card.UIEvenLong;
import com.pritenor.video.core.ui.card.UIEvenLongBig;
import com.pritenor.video.core.ui.card.UIEvenSquare;
import com.pritenor.video.core.ui.card.UIEvenWide;
import com.pritenor.video.core.ui.card.UIEvenWideBanner;
import com.pritenor.video.core.ui.card.UIEvenWideNest;
import com.pritenor.video.core.ui.card.UIEvenWideV2;
import com.pritenor.video.core.ui.card.UIMidaViaBanner;
import com.pritenor.video.core.ui.card.UIMidaViaV2;
import com.pritenor.video.core.ui.card.UIMidaViaV3;
import com.pritenor.video.core.ui.card.UIFastWaterMelon;
import com.pritenor.video.core.ui.card.UIGrid;
import com.pritenor.video.core.ui.card.UIGridLinker;
import com.pritenor.video.core.ui.card.UIListLong;
import com.pritenor.video.core.ui.card.UIListSquare;
import com.pritenor.video.core.ui.card.UIListWide;
import com.pritenor.video.core.ui.card.UIListWideV2;
import com.pritenor.video.core.ui.card.UIListWideV3;
import com.pritenor.video.core.ui.card.UILongFeedCard;
import com.pritenor.video.core.ui.card.UIMultiLongLeft;
import com.pritenor.video.core.ui.card.UIMultiLongRight;
import com.pritenor.video.core.ui.card.UIMultiWideLeft;
import com.pritenor.video.core.ui.card.UIMultiWideRight;
import com.pritenor.video.core.ui.card.UIRecommendFeedList;
import com.pritenor.video.core.ui.card.UIShortNestLong;
import com.pritenor.video.core.ui.card.UISideSlipFeed;
import com.pritenor.video.core.ui.card.UISingleButton;
import com.pritenor.video.core.ui.card.UISingleImage;
import com.pritenor.video.core.ui.card.UISingleImageBig;
import com.pritenor.video.core.ui.card.UISingleImageOverlap;
import com.pritenor.video.core.ui.card.UISlideFeedList;
import com.pritenor.video.core.ui.card.UISlideLongText;
import com.pritenor.video.core.ui.card.UISmallVideoRow;
import com.pritenor.video.core.ui.card.UISmallVideoRow2;
import com.pritenor.video.core.ui.card.UISwitcherBar;
import com.pritenor.video.core.ui.card.UITVLive;
import com.pritenor.video.core.ui.card.UITVLiveSlider;
import com.pritenor.video.core.ui.card.UITag;
import com.pritenor.video.core.ui.card.UITinyImage;
import com.pritenor.video.core.ui.card.UITopicCarouselBanner;
import com.pritenor.video.core.ui.card.UIUnevenLongLeft;
import com.pritenor.video.core.ui.card.UIUnevenLongRight;
import com.pritenor.video.core.ui.card.UIUpdateBar;
import com.pritenor.video.core.utils.DebugUtils;
import com.pritenor.video.framework.impl.IUIFactory;
import com.pritenor.video.framework.impl.IUIRecyclerCreateListener;
import com.pritenor.video.framework.impl.IUIType;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.ui.UIStyle;

/**
 * The LAYOUT_ constants are listed alphabetically, not by value, and their values leave gaps: 42
 * and 74 to 77 are not taken. A new id must differ from every existing one. Within one switch a
 * repeated case label will not compile. If the repeat spans the two switches, the getNewCard case
 * wins because getNewCard is tried first.
 */
public class UICoreFactory extends UIStyle implements IUIFactory, IUIType {
    /**
     * No key in getUILayoutType maps to 64, so outside debug mode that method never produces this
     * id. The UICardAccountBar that getOldCard builds for it is reached only with an id obtained
     * some other way.
     */
    public static final int LAYOUT_ACCOUNT_BAR                  = 64;
    /**
     * UIBanner is built for six ids with identical constructor arguments. Id 5 is built in
     * getNewCard; ids 6, 52, 53, 103 and 177 are built in getOldCard. The ids differ only as view
     * types, not in the card they create.
     */
    public static final int LAYOUT_BANNER                       = 6;
    public static final int LAYOUT_BANNER_AUTO                  = 29;
    public static final int LAYOUT_BANNER_BIG                   = 5;
    public static final int LAYOUT_BANNER_BIG_FULL              = 52;
    public static final int LAYOUT_BANNER_BUTTON                = 47;
    public static final int LAYOUT_BANNER_BUTTON_DYNAMIC        = 91;
    public static final int LAYOUT_BANNER_BUTTON_SINGLE         = 85;
    /**
     * Ids 80 and 81 share one case in getOldCard and both become UIBannerDownStates. The keys
     * "ui_banner_down" and "ui_banner_down_big" keep them apart as view types only.
     */
    public static final int LAYOUT_BANNER_DOWN                  = 80;
    public static final int LAYOUT_BANNER_DOWN_BIG              = 81;
    public static final int LAYOUT_BANNER_FULL                  = 53;
    public static final int LAYOUT_BANNER_MULTI_PIC             = 177;
    public static final int LAYOUT_BANNER_PARALLEL              = 24;
    public static final int LAYOUT_BANNER_RIGHT                 = 103;
    /**
     * Ids 89 and 90 share one case in getOldCard and both become UIBannerDownStates2, so the big
     * and regular keys produce different view types but the same card class.
     */
    public static final int LAYOUT_BANNER_SNACKBAR              = 89;
    public static final int LAYOUT_BANNER_SNACKBAR_BIG          = 90;
    public static final int LAYOUT_BANNER_VIDEO                 = 30;
    /**
     * In getUIRecyclerView, value 1 means the carousel, built as UIAutoScrollBanner. getUIView
     * reads the same number through UI_VIEW_TYPE[1] as UITinyImage. The two methods use separate
     * id spaces, so read an id against the method it is passed to.
     */
    public static final int LAYOUT_CAROUSEL                     = 1;
    public static final int LAYOUT_CAROUSEL_FULL                = 104;
    public static final int LAYOUT_CAROUSEL_V2                  = 128;
    public static final int LAYOUT_CAROUSEL_V3                  = 147;
    public static final int LAYOUT_CATEGORY_ITEM                = 36;
    /**
     * Ids 78 and 79 fall into one case in getOldCard and both build UICardSpeVideo. They are
     * unrelated to LAYOUT_UI_UI_CINEMA_CAROUSEL_BOTTOM (146), which builds UITopicCarouselBanner.
     */
    public static final int LAYOUT_CINEMA_BOTTOM                = 79;
    public static final int LAYOUT_CINEMA_TOP                   = 78;
    /**
     * No key maps to 32. The UIActorHeadView that getOldCard builds for it is reached only through
     * debug mode or an id supplied to getUIRecyclerView by other means.
     */
    public static final int LAYOUT_CIRCLE_ITEM                  = 32;
    public static final int LAYOUT_CLICK_SHOW_ALL               = 87;
    public static final int LAYOUT_CLICK_SHOW_ALL_WIDE          = 155;
    public static final int LAYOUT_CLIP_BAR                     = 100;
    public static final int LAYOUT_CLIP_ITEM                    = 101;
    public static final int LAYOUT_COMPLETE_VIDEO               = 154;
    public static final int LAYOUT_EMC_VIDEO                    = 55;
    public static final int LAYOUT_EMPTY                        = 37;
    public static final int LAYOUT_EMPTY_LIST_NO_DATA           = 121;
    public static final int LAYOUT_EPISODE                      = 102;
    public static final int LAYOUT_EVEN_CIRCLE                  = 2;
    public static final int LAYOUT_EVEN_CIRCLE_SLIDER           = 13;
    public static final int LAYOUT_EVEN_CIRCLE_SLIDER_V2_BANNER_LONG = 114;
    public static final int LAYOUT_EVEN_CIRCLE_SLIDER_V2_BANNER_WIDE = 115;
    public static final int LAYOUT_EVEN_CIRCLE_SLIDER_V2_CIRCLE = 113;
    public static final int LAYOUT_EVEN_IMAGE                   = 23;
    public static final int LAYOUT_EVEN_LONG                    = 19;
    public static final int LAYOUT_EVEN_LONG_BIG                = 16;
    public static final int LAYOUT_EVEN_LONG_V2                 = 116;
    public static final int LAYOUT_EVEN_SQUARE                  = 12;
    public static final int LAYOUT_EVEN_SQUARE_V2               = 148;
    public static final int LAYOUT_EVEN_WIDE                    = 8;
    public static final int LAYOUT_EVEN_WIDE_BANNER             = 11;
    public static final int LAYOUT_EVEN_WIDE_BIG                = 15;
    public static final int LAYOUT_EVEN_WIDE_NEST               = 175;
    public static final int LAYOUT_EVEN_WIDE_TOPIC              = 110;
    public static final int LAYOUT_EVEN_WIDE_V2                 = 129;
    public static final int LAYOUT_FAST_VIDEO                   = 38;
    public static final int LAYOUT_FAST_VIDEO_BANNER            = 57;
    public static final int LAYOUT_FAST_VIDEO_V2                = 138;
    public static final int LAYOUT_FAST_VIDEO_V3                = 140;
    public static final int LAYOUT_GALLERY_TITLE                = 68;
    public static final int LAYOUT_GRID                         = 35;
    public static final int LAYOUT_GRID_BAR                     = 71;
    /**
     * Key "type_layout_grid_bar_item" gives 72, which getOldCard builds as UIGridListItem. The
     * neighbouring LAYOUT_GRID_BAR (71) has a key but no case in either switch, so it depends on
     * the listener or the UICardUpdateBar fallback.
     */
    public static final int LAYOUT_GRID_BAR_ITEM                = 72;
    public static final int LAYOUT_GRID_LINKER                  = 22;
    public static final int LAYOUT_GROUP_TITLE                  = 111;
    public static final int LAYOUT_HISTORY_TITLE                = 69;
    public static final int LAYOUT_HORIZONTAL_SCROLL_ICON       = 92;
    public static final int LAYOUT_ICON_REFRESH_BAR             = 106;
    public static final int LAYOUT_ICON_TITLE_ARROW             = 67;
    /**
     * The key for this id is "even_rect_slider", not a text echoing the constant name. The id has
     * no switch case, so its card comes from the listener or the fallback.
     */
    public static final int LAYOUT_ICON_TITLE_ARROW_COIN        = 65;
    public static final int LAYOUT_ICON_TITLE_ARROW_GALLERY     = 66;
    public static final int LAYOUT_ICON_TITLE_ARROW_HISTORY     = 167;
    public static final int LAYOUT_INTERVAL_SPACE               = 27;
    public static final int LAYOUT_INTERVAL_SPACE_WITH_HEIGHT   = 83;
    public static final int LAYOUT_LIST_ITEM_LONG               = 25;
    public static final int LAYOUT_LIST_ITEM_LONG_V2            = 120;
    public static final int LAYOUT_LIST_ITEM_SQUARE             = 54;
    /**
     * Two keys, "list_item_wide" and "list_item_wide_v4", both produce 31, and getNewCard builds
     * UIListWide with its default layout. The sized ids 170 to 173 use the same class with an
     * explicit layout.
     */
    public static final int LAYOUT_LIST_ITEM_WIDE               = 31;
    public static final int LAYOUT_LIST_ITEM_WIDE_L             = 172;
    public static final int LAYOUT_LIST_ITEM_WIDE_M             = 171;
    public static final int LAYOUT_LIST_ITEM_WIDE_S             = 170;
    public static final int LAYOUT_LIST_ITEM_WIDE_V2            = 123;
    public static final int LAYOUT_LIST_ITEM_WIDE_V3            = 127;
    public static final int LAYOUT_LIST_ITEM_WIDE_XL            = 173;
    public static final int LAYOUT_LIVE_DATE                    = 49;
    /**
     * Zero also equals UI_VIEW_TYPE[0], but getUIView has no branch for 0 and returns UIUpdateBar
     * for it. That numbering is separate from this one.
     */
    public static final int LAYOUT_LOADINGBAR                   = 0;
    public static final int LAYOUT_LOGO_SWITCH                  = 46;
    public static final int LAYOUT_MI_BROWSER_RELATED           = 168;
    public static final int LAYOUT_MULTI_LONG_LEFT              = 20;
    public static final int LAYOUT_MULTI_LONG_RIGHT             = 21;
    public static final int LAYOUT_MULTI_WIDE_LEFT              = 9;
    public static final int LAYOUT_MULTI_WIDE_RIGHT             = 10;
    public static final int LAYOUT_ONLINELIVE_GAME              = 82;
    public static final int LAYOUT_PANEL_SQUARE_TWO             = 105;
    public static final int LAYOUT_PARALLEL_LINK                = 56;
    public static final int LAYOUT_RANKING                      = 39;
    public static final int LAYOUT_RANK_ITEM_HORIZONTAL         = 160;
    public static final int LAYOUT_RANK_ITEM_VERTICAL           = 161;
    public static final int LAYOUT_RECOMMEND_LIST               = 126;
    public static final int LAYOUT_ROW_LIST                     = 48;
    public static final int LAYOUT_SEARCH_ASSOCIATIVE_WORD_ITEM = 112;
    public static final int LAYOUT_SEARCH_BAR                   = 70;
    public static final int LAYOUT_SEARCH_KEY                   = 34;
    public static final int LAYOUT_SHORT_AND_LONG               = 150;
    public static final int LAYOUT_SHORT_VIDEO_SOURCE_TITLE     = 62;
    public static final int LAYOUT_SIDE_SLIP_FEED               = 139;
    public static final int LAYOUT_SINGLE_IMAGE                 = 14;
    public static final int LAYOUT_SINGLE_IMAGE_BIG             = 7;
    public static final int LAYOUT_SINGLE_IMAGE_BIG_V2          = 149;
    public static final int LAYOUT_SINGLE_IMAGE_OVERLAP         = 28;
    public static final int LAYOUT_SINGLE_TEXT                  = 26;
    public static final int LAYOUT_SINGLE_TEXT_V2               = 174;
    public static final int LAYOUT_SLIDE_LIST                   = 159;
    public static final int LAYOUT_SMALL_VIDEO_AUTHOR_PAGE_ITEM = 125;
    public static final int LAYOUT_SMALL_VIDEO_FLOW_ITEM        = 124;
    public static final int LAYOUT_SMALL_VIDEO_FLOW_ITEM_2      = 152;
    public static final int LAYOUT_STRING_LIST_TARGET           = 122;
    public static final int LAYOUT_TAG_LIST                     = 33;
    public static final int LAYOUT_TEXT_BIG_IMAGE               = 61;
    public static final int LAYOUT_TEXT_MORE_LINK               = 4;
    public static final int LAYOUT_TEXT_MORE_LINK_V2            = 118;
    public static final int LAYOUT_TEXT_RIGHT_IMAGE             = 59;
    public static final int LAYOUT_TEXT_SINGLE_MULTI            = 58;
    public static final int LAYOUT_TEXT_THREE_IMAGE             = 60;
    public static final int LAYOUT_TEXT_TITLE                   = 3;
    public static final int LAYOUT_TEXT_TITLE_V2                = 117;
    public static final int LAYOUT_TEXT_TITLE_V3                = 156;
    public static final int LAYOUT_TOPIC_IMG                    = 109;
    public static final int LAYOUT_TOPIC_TAG                    = 107;
    public static final int LAYOUT_TOPIC_TITLE                  = 108;
    public static final int LAYOUT_TV_LIVE                      = 151;
    public static final int LAYOUT_TV_LIVE_SLIDER               = 153;
    public static final int LAYOUT_UI_BANNER_CLOSE              = 73;
    public static final int LAYOUT_UI_BANNER_NATIVE             = 165;
    public static final int LAYOUT_UI_BANNER_NATIVE_V2          = 166;
    public static final int LAYOUT_UI_ICON_TITLE_DESC           = 95;
    public static final int LAYOUT_UI_ICON_TITLE_DESC_V2        = 119;
    public static final int LAYOUT_UI_ICON_TITLE_DESC_V3        = 137;
    public static final int LAYOUT_UI_LATELY                    = 96;
    public static final int LAYOUT_UI_SIGNLE_BUTTON             = 142;
    public static final int LAYOUT_UI_SLIDE_LONG_SMALL_TAB      = 158;
    public static final int LAYOUT_UI_SLIDE_LONG_TAB            = 144;
    public static final int LAYOUT_UI_SLIDE_LONG_TEXT           = 145;
    public static final int LAYOUT_UI_SLIDE_WIDE_SMALL_TAB      = 157;
    public static final int LAYOUT_UI_SLIDE_WIDE_TAB            = 143;
    public static final int LAYOUT_UI_SLIDE_WORD_LIST_TAB       = 176;
    public static final int LAYOUT_UI_SUBSCRIBE_EMPTY           = 141;
    public static final int LAYOUT_UI_TITLE_LINE                = 94;
    public static final int LAYOUT_UI_TVLIVE_FAVORITE           = 98;
    public static final int LAYOUT_UI_TVLIVE_LATELY             = 97;
    public static final int LAYOUT_UI_UI_CINEMA_CAROUSEL_BOTTOM = 146;
    public static final int LAYOUT_UNEVEN_LONG_LEFT             = 17;
    public static final int LAYOUT_UNEVEN_LONG_RIGHT            = 18;
    /**
     * getUILayoutType returns 99 for any key it does not recognise, including null. Neither switch
     * has a case for 99, so without a listener that handles it the row ends as the UICardUpdateBar
     * from getUIRecyclerView's last line.
     */
    public static final int LAYOUT_UPDATEBAR                    = 99;
    public static final int LAYOUT_VIDEO_ABOUT_LIST             = 178;
    public static final int LAYOUT_VIDEO_CATEGORY_LIST          = 93;
    public static final int LAYOUT_VIDEO_CLIP_LIST              = 51;
    public static final int LAYOUT_VIDEO_COMMENT                = 86;
    public static final int LAYOUT_VIDEO_DETAIL_HEAD            = 84;
    public static final int LAYOUT_VIDEO_EPISODE_GRID           = 43;
    /**
     * Ids 40, 41 and 63 have no key in getUILayoutType. Of them, only 40 has a case, in
     * getOldCard, which builds UIEpisodeGridItem.
     */
    public static final int LAYOUT_VIDEO_EPISODE_GRID_ITEM      = 40;
    public static final int LAYOUT_VIDEO_EPISODE_LIST           = 45;
    public static final int LAYOUT_VIDEO_EPISODE_LIST_ITEM      = 41;
    public static final int LAYOUT_VIDEO_EPISODE_LIST_OPTION    = 63;
    public static final int LAYOUT_VIDEO_FOCUS_LIST             = 88;
    public static final int LAYOUT_VIDEO_LIVE_LIST              = 50;
    public static final int LAYOUT_VIDEO_PLACEHOLDER            = 44;
    /**
     * The VIP ids take the consecutive values 130 to 136 and each has a "vip_" key. None has a
     * case in either switch, so these rows get a card only from the listener; otherwise they
     * become UICardUpdateBar.
     */
    public static final int LAYOUT_VIP_ACCOUNT                  = 130;
    public static final int LAYOUT_VIP_ACTIVATE_CODE            = 132;
    public static final int LAYOUT_VIP_COUPON                   = 134;
    public static final int LAYOUT_VIP_PAY                      = 133;
    public static final int LAYOUT_VIP_PRODUCT                  = 131;
    public static final int LAYOUT_VIP_RIGHT                    = 135;
    public static final int LAYOUT_VIP_SERVICE                  = 136;
    public static final int LAYOUT_WATERMELON_VIDEO             = 169;

    public static final String TINYCARD_EXTRA_TYPE_SHPRT_VIDEO_META = "short_video_meta";
    public static final String TINYCARD_EXTRA_TYPE_VIDEO_EMC = "video_emc";

    /**
     * Keys are compared with String.equals, so matching is exact and case-sensitive: "Banner" or
     * "banner " falls through to LAYOUT_UPDATEBAR. Constant names do not always echo their text;
     * TYPE_COMPLETE_VIDEO, for example, holds "small_with_button". When tracing a key from
     * incoming data, search by its string value.
     */
    private static final String TYPE_BANNER                     = "banner";
    private static final String TYPE_BANNER_AUTO                = "banner_auto";
    private static final String TYPE_BANNER_BIG                 = "banner_big";
    private static final String TYPE_BANNER_BIG_FULL            = "banner_big_full";
    private static final String TYPE_BANNER_BUTTON              = "banner_button";
    private static final String TYPE_BANNER_BUTTON_DYNAMIC      = "banner_button_dynamic";
    private static final String TYPE_BANNER_BUTTON_SINGLE       = "banner_button_single";
    private static final String TYPE_BANNER_FULL                = "banner_full";
    /**
     * Unlike most keys here, this one is public, so other classes can compare against the same
     * constant instead of repeating the text.
     */
    public  static final String TYPE_BANNER_MULTI_PIC           = "banner_multi_pic";
    private static final String TYPE_BANNER_PARALLEL            = "banner_parallel";
    private static final String TYPE_BANNER_RIGHT               = "banner_right";
    private static final String TYPE_BANNER_SNACKBAR            = "ui_banner_snackbar";
    private static final String TYPE_BANNER_SNACKBAR_BIG        = "ui_banner_snackbar_big";
    private static final String TYPE_BANNER_VIDEO               = "banner_video";
    private static final String TYPE_CAROUSEL                   = "carousel";
    private static final String TYPE_CAROUSEL_FULL              = "carousel_full";
    private static final String TYPE_CAROUSEL_V2                = "carousel_v2";
    private static final String TYPE_CAROUSEL_V3                = "carousel_v3";
    public  static final String TYPE_CATEGORY_ITEM              = "category_item";
    private static final String TYPE_CLICK_SHOW_ALL             = "click_show_all";
    private static final String TYPE_CLICK_SHOW_ALL_WIDE        = "click_show_all_wide";
    private static final String TYPE_CLIP_BAR                   = "clip_bar";
    private static final String TYPE_CLIP_ITEM                  = "clip_item";
    private static final String TYPE_COMPLETE_VIDEO             = "small_with_button";
    private static final String TYPE_EMC_VIDEO                  = "emc_video";
    public  static final String TYPE_EMPTY                      = "empty";
    private static final String TYPE_EMPTY_LIST_NO_DATA         = "empty_list_no_data";
    /**
     * The text "episode_recom" gives id 102, which getNewCard builds as UICardAdBar1.
     */
    private static final String TYPE_EPISODE                    = "episode_recom";
    private static final String TYPE_EVEN_CIRCLE                = "even_circle";
    private static final String TYPE_EVEN_CIRCLE_SLIDER         = "even_circle_slider";
    public  static final String TYPE_EVEN_CIRCLE_SLIDER_V2_BANNER_LONG = "even_circle_slider_v2_banner_long";
    public  static final String TYPE_EVEN_CIRCLE_SLIDER_V2_BANNER_WIDE = "even_circle_slider_v2_banner_wide";
    public  static final String TYPE_EVEN_CIRCLE_SLIDER_V2_CIRCLE = "even_circle_slider_v2_circle";
    private static final String TYPE_EVEN_IMAGE                 = "even_image";
    private static final String TYPE_EVEN_LONG                  = "even_long";
    private static final String TYPE_EVEN_LONG_BIG              = "even_long_big";
    public  static final String TYPE_EVEN_LONG_V2               = "even_long_v2";
    private static final String TYPE_EVEN_SQUARE                = "even_square";
    private static final String TYPE_EVEN_SQUARE_V2             = "even_square_v2";
    private static final String TYPE_EVEN_WIDE                  = "even_wide";
    private static final String TYPE_EVEN_WIDE_BANNER           = "even_wide_banner";
    private static final String TYPE_EVEN_WIDE_BIG              = "even_wide_big";
    private static final String TYPE_EVEN_WIDE_NEST             = "even_wide_nest";
    private static final String TYPE_EVEN_WIDE_TOPIC            = "even_wide_topic";
    private static final String TYPE_EVEN_WIDE_V2               = "even_wide_v2";
    private static final String TYPE_FAST_VIDEO                 = "fast_video";
    private static final String TYPE_FAST_VIDEO_BANNER          = "fast_video_banner";
    private static final String TYPE_FAST_VIDEO_V2              = "fast_video_v2";
    private static final String TYPE_FAST_VIDEO_V3              = "fast_video_v3";
    private static final String TYPE_GRID                       = "grid";
    private static final String TYPE_GRID_LINKER                = "grid_linker";
    private static final String TYPE_GROUP_TITLE                = "group_title";
    private static final String TYPE_HORIZONTAL_SCROLL_ICON     = "horizontal_scroll_icon";
    private static final String TYPE_ICON_REFRESH_BAR           = "icon_refresh";
    private static final String TYPE_INTERVAL_SPACE             = "interval_space";
    private static final String TYPE_INTERVAL_SPACE_WITH_HEIGHT = "interval_space_with_height";
    private static final String TYPE_LAYOUT_BANNER_DOWN         = "ui_banner_down";
    private static final String TYPE_LAYOUT_BANNER_DOWN_BIG     = "ui_banner_down_big";
    private static final String TYPE_LAYOUT_CINEMA_BOTTOM       = "ui_cinema_bottom";
    private static final String TYPE_LAYOUT_CINEMA_TOP          = "ui_cinema_top";
    private static final String TYPE_LAYOUT_GRID_BAR            = "type_layout_grid_bar";
    private static final String TYPE_LAYOUT_GRID_BAR_ITEM       = "type_layout_grid_bar_item";
    /**
     * The text "even_rect_slider" maps to LAYOUT_ICON_TITLE_ARROW_COIN (65), not to any slider id.
     */
    private static final String TYPE_LAYOUT_ICON_TITLE_ARROW_COIN = "even_rect_slider";
    private static final String TYPE_LAYOUT_ONLINELIVE_GAME     = "onlinelive_game";
    private static final String TYPE_LAYOUT_UI_BANNER_CLOSE     = "ui_banner_close";
    private static final String TYPE_LIST_ITEM_LONG             = "list_item_long";
    private static final String TYPE_LIST_ITEM_LONG_V2          = "list_item_long_v2";
    private static final String TYPE_LIST_ITEM_SQUARE           = "list_item_square";
    private static final String TYPE_LIST_ITEM_WIDE             = "list_item_wide";
    public  static final String TYPE_LIST_ITEM_WIDE_L           = "list_item_wide_l";
    public  static final String TYPE_LIST_ITEM_WIDE_M           = "list_item_wide_m";
    public  static final String TYPE_LIST_ITEM_WIDE_S           = "list_item_wide_s";
    private static final String TYPE_LIST_ITEM_WIDE_V2          = "list_item_wide_v2";
    private static final String TYPE_LIST_ITEM_WIDE_V3          = "list_item_wide_v3";
    /**
     * There is no LAYOUT_LIST_ITEM_WIDE_V4. getUILayoutType maps this key to
     * LAYOUT_LIST_ITEM_WIDE, so a row built from it cannot be told apart by view type from a plain
     * "list_item_wide" row.
     */
    private static final String TYPE_LIST_ITEM_WIDE_V4          = "list_item_wide_v4";
    public  static final String TYPE_LIST_ITEM_WIDE_XL          = "list_item_wide_xl";
    /**
     * The text "tab_item" maps to LAYOUT_LIVE_DATE (49), which has no switch case.
     */
    private static final String TYPE_LIVE_DATE                  = "tab_item";
    /**
     * This is the only key checked before all others in getUILayoutType. It yields 0 and a
     * UICardLoadingBar.
     */
    private static final String TYPE_LOAD_MORE                  = "load_more";
    private static final String TYPE_LOGO_SWITCH                = "logo_switch";
    private static final String TYPE_MI_BROWSER_RELATED         = "mi_browser_related";
    private static final String TYPE_MULTI_LONG_LEFT            = "multi_long_left";
    private static final String TYPE_MULTI_LONG_RIGHT           = "multi_long_right";
    private static final String TYPE_MULTI_WIDE_LEFT            = "multi_wide_left";
    private static final String TYPE_MULTI_WIDE_RIGHT           = "multi_wide_right";
    private static final String TYPE_PANEL_SQUARE_TWO           = "panel_square_two";
    private static final String TYPE_PARALLEL_LINK              = "text_parallel_link";
    public  static final String TYPE_RANKING                    = "ranking";
    private static final String TYPE_RANK_ITEM_HORIZONTAL       = "rank_item_horizontal";
    private static final String TYPE_RANK_ITEM_VERTICAL         = "rank_item_vertical";
    public  static final String TYPE_RECOMMEND_LIST             = "recommend_list";
    private static final String TYPE_ROW_LIST                   = "row_list";
    public  static final String TYPE_SEARCH_ASSOCIATIVE_WORD_ITEM = "group_title";
    private static final String TYPE_SEARCH_KEY                 = "search_key";
    /**
     * The text "big_nest_small" maps to LAYOUT_SHORT_AND_LONG (150), built by getNewCard as
     * UIShortNestLong.
     */
    private static final String TYPE_SHORT_AND_LONG             = "big_nest_small";
    /**
     * The text "svideo_author_grid" maps to LAYOUT_SHORT_VIDEO_SOURCE_TITLE (62), built by
     * getOldCard as UICardVideoSourceTitle.
     */
    private static final String TYPE_SHORT_VIDEO_SOURCE_TITLE   = "svideo_author_grid";
    private static final String TYPE_SIDE_SLIP_FEED             = "side_slip_feed";
    private static final String TYPE_SINGLE_IMAGE               = "single_image";
    private static final String TYPE_SINGLE_IMAGE_BIG           = "single_image_big";
    private static final String TYPE_SINGLE_IMAGE_BIG_V2        = "single_image_big_v2";
    private static final String TYPE_SINGLE_IMAGE_OVERLAP       = "single_image_overlap";
    private static final String TYPE_SINGLE_TEXT                = "single_text";
    private static final String TYPE_SINGLE_TEXT_V2             = "single_text_v2";
    private static final String TYPE_SLIDE_LIST                 = "ui_slide_list";
    private static final String TYPE_SMALL_VIDEO_AUTHOR_PAGE_ITEM = "small_video_author_page_item";
    /**
     * "huoshan_card" gives 124 and a UISmallVideoRow from getOldCard. The "_v2" key below gives
     * 152 and a UISmallVideoRow2 from getNewCard.
     */
    private static final String TYPE_SMALL_VIDEO_FLOW_ITEM      = "huoshan_card";
    private static final String TYPE_SMALL_VIDEO_FLOW_ITEM_2    = "huoshan_card_v2";
    private static final String TYPE_STRING_LIST_TARGET         = "string_list_target";
    private static final String TYPE_TAG_LIST                   = "tag_list";
    private static final String TYPE_TEXT_BIG_IMAGE             = "text_big_image";
    private static final String TYPE_TEXT_MORE_LINK             = "text_more_link";
    private static final String TYPE_TEXT_MORE_LINK_V2          = "text_more_link_v2";
    private static final String TYPE_TEXT_RIGHT_IMAGE           = "text_right_image";
    private static final String TYPE_TEXT_SINGLE_MULTI          = "text_single_multi";
    private static final String TYPE_TEXT_THREE_IMAGE           = "text_three_image";
    private static final String TYPE_TEXT_TITLE                 = "text_title";
    private static final String TYPE_TEXT_TITLE_V2              = "text_title_v2";
    private static final String TYPE_TEXT_TITLE_V3              = "text_title_v3";
    private static final String TYPE_TOPIC_IMG                  = "topic_img";
    private static final String TYPE_TOPIC_TAG                  = "topic_tag";
    private static final String TYPE_TOPIC_TITLE                = "topic_title";
    private static final String TYPE_TV_LIVE                    = "tvlive_single_image";
    private static final String TYPE_TV_LIVE_SLIDER             = "even_tvlive_slider";
    private static final String TYPE_UI_BANNER_NATIVE           = "banner_native";
    private static final String TYPE_UI_BANNER_NATIVE_V2        = "banner_native_v2";
    private static final String TYPE_UI_CINEMA_CAROUSEL_BOTTOM  = "ui_cinema_carousel_bottom";
    private static final String TYPE_UI_ICON_TITLE_DESC         = "ui_icon_title_desc";
    private static final String TYPE_UI_ICON_TITLE_DESC_V2      = "ui_icon_title_desc_v2";
    private static final String TYPE_UI_ICON_TITLE_DESC_V3      = "ui_icon_title_desc_v3";
    private static final String TYPE_UI_LATELY                  = "ui_lately";
    private static final String TYPE_UI_SIGNLE_BUTTON           = "ui_single_button";
    private static final String TYPE_UI_SLIDE_LONG_SMALL_TAB    = "ui_slide_long_s_tab";
    private static final String TYPE_UI_SLIDE_LONG_TAB          = "ui_slide_long_tab";
    private static final String TYPE_UI_SLIDE_LONG_TEXT         = "ui_slide_tab_text";
    private static final String TYPE_UI_SLIDE_WIDE_SMALL_TAB    = "ui_slide_wide_s_tab";
    private static final String TYPE_UI_SLIDE_WIDE_TAB          = "ui_slide_wide_tab";
    private static final String TYPE_UI_SLIDE_WORD_LIST_TAB     = "ui_slide_word_list_tab";
    private static final String TYPE_UI_SUBSCRIBE_EMPTY         = "ui_subscribe_empty";
    private static final String TYPE_UI_TITLE_LINE              = "ui_title_line";
    private static final String TYPE_UI_TVLIVE_FAVORITE         = "ui_tvlive_favorite";
    private static final String TYPE_UI_TVLIVE_LATELY           = "ui_tvlive_lately";
    private static final String TYPE_UNEVEN_LONG_LEFT           = "uneven_long_left";
    private static final String TYPE_UNEVEN_LONG_RIGHT          = "uneven_long_right";
    private static final String TYPE_UPDATEBAR                  = "updatebar";
    private static final String TYPE_VIDEO_ABOUT_LIST           = "video_about_list";
    private static final String TYPE_VIDEO_CATEGORY_LIST        = "video_category_list";
    public  static final String TYPE_VIDEO_CLIP_LIST            = "video_clip_episode";
    public  static final String TYPE_VIDEO_COMMENT              = "video_comment";
    private static final String TYPE_VIDEO_DETAIL_HEAD          = "video_detail_head";
    private static final String TYPE_VIDEO_EPISODE_GRID         = "video_series_grid";
    private static final String TYPE_VIDEO_EPISODE_LIST         = "video_series_list";
    private static final String TYPE_VIDEO_FOCUS_LIST           = "video_focus_episode";
    /**
     * The text "list_item_flat" maps to LAYOUT_VIDEO_LIVE_LIST (50), which getOldCard builds as
     * UICardTitleTimeButton.
     */
    private static final String TYPE_VIDEO_LIVE_LIST            = "list_item_flat";
    public  static final String TYPE_VIDEO_PLACEHOLDER          = "video_placeholder";
    private static final String TYPE_VIP_ACCOUNT                = "vip_account";
    private static final String TYPE_VIP_ACTIVATE_CODE          = "vip_activate_code";
    private static final String TYPE_VIP_COUPON                 = "vip_coupon";
    private static final String TYPE_VIP_PAY                    = "vip_pay";
    private static final String TYPE_VIP_PRODUCT                = "vip_products";
    private static final String TYPE_VIP_RIGHT                  = "vip_rights";
    private static final String TYPE_VIP_SERVICE                = "vip_service";
    public  static final String TYPE_WATERMELON_VIDEO           = "xigua_video";

    /**
     * These are the ids getUIView understands: index 1 holds the id for UITinyImage, index 2 the
     * id for UITag, and index 0 has no branch of its own. The array is public, static and not
     * final. Replacing it or changing an entry alters which ids getUIView matches and, if the
     * length changes, what getViewTypeCount reports.
     */
    public static int[] UI_VIEW_TYPE = {0, 1, 2};

    /**
     * This optional hook is consulted first for every recycler card. It is assigned only in the
     * listener constructor; with the no-argument constructor it stays null and getUIRecyclerView
     * goes straight to the built-in switches.
     */
    private IUIRecyclerCreateListener mUIRecyclerListener;
    /**
     * This constructor leaves mUIRecyclerListener null, so every card comes from getNewCard,
     * getOldCard or the UICardUpdateBar fallback.
     */
    public UICoreFactory(){
        System.currentTimeMillis();
    }

    /**
     * A null listener is accepted and behaves like the no-argument constructor, because
     * getUIRecyclerView checks for null before calling it.
     */
    public UICoreFactory(IUIRecyclerCreateListener listener) {
        mUIRecyclerListener = listener;
    }
    /**
     * Chooses the view by viewType alone; position and parent do not change the result.
     * UI_VIEW_TYPE is read at each call. With the default array, 1 gives UITinyImage, 2 gives
     * UITag, and 0, a negative number or anything above 2 gives UIUpdateBar.
     */
    @Override
    public UIBase getUIView(Context context, int viewType, int position,
            ViewGroup parent) {
        if (UI_VIEW_TYPE[1] == viewType) {
            return new UITinyImage(context);
        } else if (UI_VIEW_TYPE[2] == viewType) {
            return new UITag(context);
        }
        // Reached for index 0 and for every id not in the array, so no id is rejected. An
        // unexpected id silently becomes UIUpdateBar.
        return new UIUpdateBar(context);
    }

    /**
     * Reports the array length, 3 with the default contents, which matches the three classes
     * getUIView can return. It does not count the LAYOUT_ ids used by getUIRecyclerView, which run
     * up to 178.
     */
    @Override
    public int getViewTypeCount() {
        return UI_VIEW_TYPE.length;
    }

    /**
     * Tries four sources in order and returns the first non-null card, so an earlier source
     * overrides a later one for the same id. The listener can replace any built-in card, and a
     * getNewCard case hides a getOldCard case for the same id. For example, without a listener, id
     * 6 finds no case in getNewCard, so getOldCard builds UIBanner; id 99 finds nothing in either
     * switch and ends as UICardUpdateBar.
     */
    @Override
    public UIRecyclerBase getUIRecyclerView(Context context, int viewType, ViewGroup parent) {
        UIRecyclerBase view = null;

        // The listener receives the same style the built-in cards would get. A null answer means
        // it declines the id, and the built-in cards are tried next.
        if (null != mUIRecyclerListener) {
            view = mUIRecyclerListener.onCreateUI(context, viewType, parent, getStyle());
        }

        if(view != null){
            return view;
        }

        // An id listed in getNewCard never reaches getOldCard or the log line at its start.
        view = getNewCard(context, viewType, parent);
        if (view != null) {
            return view;
        }

        // Reached only when getNewCard has no case for the id. getOldCard logs the id on each such
        // call, including ids it then fails to match.
        view = getOldCard(context, viewType, parent);
        if (view != null) {
            return view;
        }

        // This final fallback means the method never returns null. Ids with a key but no switch
        // case, such as LAYOUT_VIP_PAY (133) or LAYOUT_VIDEO_COMMENT (86), end here unless the
        // listener builds them.
        return new UICardUpdateBar(context, parent, getStyle());
    }

    /**
     * Maps a key to a LAYOUT_ id through a straight chain of if checks; the first match wins, so
     * order matters only where two keys hold the same text. A null key fails every equals call,
     * because each call is made on a non-null constant with type as the argument, and yields
     * LAYOUT_UPDATEBAR. Any unknown or differently cased key does the same.
     */
    @Override
    public int getUILayoutType(String type) {
        // Runs for every lookup, before the debug check, so the key is passed to
        // LogUtils.trackerLog even when debug mode replaces the result.
        LogUtils.trackerLog("====", "getUILayoutType: =====" + type);
        // In debug mode every key, including "load_more" and null, gets whatever getUIType()
        // returns, which forces one layout for all rows. For example, if getUIType() returned 6,
        // every row would reach getUIRecyclerView as id 6 and, without a listener, become a
        // UIBanner.
        if (DebugUtils.getInstance().isDebug()) {
            return DebugUtils.getInstance().getUIType();
        }
        if(TYPE_LOAD_MORE.equals(type)){
            return LAYOUT_LOADINGBAR;
        }
        if (TYPE_CAROUSEL.equals(type)) {
            return LAYOUT_CAROUSEL;
        }
        if (TYPE_CAROUSEL_V2.equals(type)){
            return UICoreFactory.LAYOUT_CAROUSEL_V2;
        }
        if (TYPE_EVEN_CIRCLE.equals(type)) {
            return LAYOUT_EVEN_CIRCLE;
        }
        if (TYPE_TEXT_TITLE.equals(type)) {
            return LAYOUT_TEXT_TITLE;
        }
        if (TYPE_TEXT_TITLE_V2.equals(type)) {
            return LAYOUT_TEXT_TITLE_V2;
        }
        if (TYPE_TEXT_MORE_LINK.equals(type)) {
            return LAYOUT_TEXT_MORE_LINK;
        }
        if (TYPE_TEXT_MORE_LINK_V2.equals(type)) {
            return LAYOUT_TEXT_MORE_LINK_V2;
        }

        // "banner_big" gives 5, which getNewCard builds as UIBanner. "banner" gives 6, which
        // getOldCard builds as the same class, so the two keys reach one class through different
        // switches.
        if (TYPE_BANNER_BIG.equals(type)) {
            return LAYOUT_BANNER_BIG;
        }
        if(TYPE_BANNER.equals(type))
            return LAYOUT_BANNER;
        if(TYPE_SINGLE_IMAGE_BIG.equals(type))
            return LAYOUT_SINGLE_IMAGE_BIG;
        if(TYPE_EVEN_WIDE.equals(type))
            return LAYOUT_EVEN_WIDE;
        if(TYPE_EVEN_WIDE_V2.equals(type))
            return LAYOUT_EVEN_WIDE_V2;
        if (TYPE_MULTI_WIDE_LEFT.equals(type))
            return LAYOUT_MULTI_WIDE_LEFT;
        if (TYPE_MULTI_WIDE_RIGHT.equals(type))
            return LAYOUT_MULTI_WIDE_RIGHT;
        if(TYPE_EVEN_WIDE_BANNER.equals(type))
            return LAYOUT_EVEN_WIDE_BANNER;
        if(TYPE_EVEN_SQUARE.equals(type))
            return LAYOUT_EVEN_SQUARE;
        if(TYPE_EVEN_CIRCLE_SLIDER.equals(type))
            return LAYOUT_EVEN_CIRCLE_SLIDER;
        if(TYPE_SINGLE_IMAGE.equals(type))
            return LAYOUT_SINGLE_IMAGE;
        if(TYPE_EVEN_WIDE_BIG.equals(type))
            return LAYOUT_EVEN_WIDE_BIG;
        if(TYPE_EVEN_LONG_BIG.equals(type))
            return LAYOUT_EVEN_LONG_BIG;
        if (TYPE_UNEVEN_LONG_LEFT.equals(type))
            return LAYOUT_UNEVEN_LONG_LEFT;
        if (TYPE_UNEVEN_LONG_RIGHT.equals(type))
            return LAYOUT_UNEVEN_LONG_RIGHT;
        if (TYPE_EVEN_LONG.equals(type))
            return LAYOUT_EVEN_LONG;
        if (TYPE_MULTI_LONG_LEFT.equals(type))
            return LAYOUT_MULTI_LONG_LEFT;
        if (TYPE_MULTI_LONG_RIGHT.equals(type))
            return LAYOUT_MULTI_LONG_RIGHT;
        if (TYPE_GRID_LINKER.equals(type))
            return LAYOUT_GRID_LINKER;
        if (TYPE_EVEN_IMAGE.equals(type))
            return LAYOUT_EVEN_IMAGE;
        if (TYPE_BANNER_PARALLEL.equals(type))
            return LAYOUT_BANNER_PARALLEL;
        if (TYPE_LIST_ITEM_LONG.equals(type))
            return LAYOUT_LIST_ITEM_LONG;
        if (TYPE_LIST_ITEM_LONG_V2.equals(type)) {
            return LAYOUT_LIST_ITEM_LONG_V2;
        }
        if (TYPE_SINGLE_TEXT.equals(type))
            return LAYOUT_SINGLE_TEXT;
        if (TYPE_INTERVAL_SPACE.equals(type))
            return LAYOUT_INTERVAL_SPACE;
        if (TYPE_SINGLE_IMAGE_OVERLAP.equals(type))
            return LAYOUT_SINGLE_IMAGE_OVERLAP;
        if (TYPE_BANNER_AUTO.equals(type))
            return LAYOUT_BANNER_AUTO;
        if (TYPE_BANNER_VIDEO.equals(type))
            return LAYOUT_BANNER_VIDEO;
        if (TYPE_LIST_ITEM_WIDE.equals(type))
            return LAYOUT_LIST_ITEM_WIDE;
        // Returns the plain wide id rather than a V4 id, so this key shares id 31 and the
        // default-layout UIListWide with "list_item_wide".
        if(TYPE_LIST_ITEM_WIDE_V4.equals(type))
            return LAYOUT_LIST_ITEM_WIDE;
        if(TYPE_LIST_ITEM_WIDE_V2.equals(type))
            return LAYOUT_LIST_ITEM_WIDE_V2;
        if(TYPE_LIST_ITEM_WIDE_V3.equals(type))
            return LAYOUT_LIST_ITEM_WIDE_V3;
        if (TYPE_TAG_LIST.equals(type))
            return LAYOUT_TAG_LIST;
        if (TYPE_SEARCH_KEY.equals(type))
            return LAYOUT_SEARCH_KEY;
        if (TYPE_GRID.equals(type))
            return LAYOUT_GRID;
        if (TYPE_CATEGORY_ITEM.equals(type))
            return LAYOUT_CATEGORY_ITEM;
        // "empty" gives 37 and a UICardEmptyBar. "empty_list_no_data" (121), checked further down,
        // has no switch case and relies on the listener or the fallback.
        if (TYPE_EMPTY.equals(type))
            return LAYOUT_EMPTY;
        if (TYPE_FAST_VIDEO.equals(type))
            return LAYOUT_FAST_VIDEO;
        if (TYPE_WATERMELON_VIDEO.equals(type))
            return LAYOUT_WATERMELON_VIDEO;
        if (TYPE_RANKING.equals(type))
            return LAYOUT_RANKING;
        if (TYPE_VIDEO_EPISODE_GRID.equals(type))
            return LAYOUT_VIDEO_EPISODE_GRID;
        if (TYPE_VIDEO_PLACEHOLDER.equals(type))
            return LAYOUT_VIDEO_PLACEHOLDER;
        if(TYPE_VIDEO_EPISODE_LIST.equals(type))
            return LAYOUT_VIDEO_EPISODE_LIST;
        if(TYPE_LOGO_SWITCH.equals(type))
            return LAYOUT_LOGO_SWITCH;
        if(TYPE_BANNER_BUTTON.equals(type))
            return LAYOUT_BANNER_BUTTON;
        if(TYPE_ROW_LIST.equals(type))
            return LAYOUT_ROW_LIST;
        if(TYPE_LIVE_DATE.equals(type))
            return LAYOUT_LIVE_DATE;
        // "list_item_flat" gives 50, which becomes UICardTitleTimeButton in getOldCard.
        if(TYPE_VIDEO_LIVE_LIST.equals(type))
            return LAYOUT_VIDEO_LIVE_LIST;
        if(TYPE_VIDEO_CLIP_LIST.equals(type))
            return LAYOUT_VIDEO_CLIP_LIST;
        if(TYPE_BANNER_BIG_FULL.equals(type))
            return LAYOUT_BANNER_BIG_FULL;
        if(TYPE_BANNER_FULL.equals(type))
            return LAYOUT_BANNER_FULL;
        if(TYPE_LIST_ITEM_SQUARE.equals(type))
            return LAYOUT_LIST_ITEM_SQUARE;
        if(TYPE_EMC_VIDEO.equals(type))
            return LAYOUT_EMC_VIDEO;
        if(TYPE_PARALLEL_LINK.equals(type))
            return LAYOUT_PARALLEL_LINK;
        if (TYPE_FAST_VIDEO_BANNER.equals(type))
            return LAYOUT_FAST_VIDEO_BANNER;
        if (TYPE_SHORT_VIDEO_SOURCE_TITLE.equals(type))
            return LAYOUT_SHORT_VIDEO_SOURCE_TITLE;
        if (TYPE_TEXT_SINGLE_MULTI.equals(type))
            return LAYOUT_TEXT_SINGLE_MULTI;
        if(TYPE_TEXT_RIGHT_IMAGE.equals(type))
            return LAYOUT_TEXT_RIGHT_IMAGE;
        if(TYPE_TEXT_THREE_IMAGE.equals(type))
            return LAYOUT_TEXT_THREE_IMAGE;
        if(TYPE_TEXT_BIG_IMAGE.equals(type))
            return LAYOUT_TEXT_BIG_IMAGE;
        if(TYPE_LAYOUT_GRID_BAR.equals(type))
            return LAYOUT_GRID_BAR;
        if(TYPE_LAYOUT_GRID_BAR_ITEM.equals(type))
            return LAYOUT_GRID_BAR_ITEM;
        if(TYPE_LAYOUT_UI_BANNER_CLOSE.equals(type))
            return LAYOUT_UI_BANNER_CLOSE;

        // The cinema top and bottom keys give different ids, 78 and 79, but getOldCard builds
        // UICardSpeVideo for both.
        if(TYPE_LAYOUT_CINEMA_TOP.equals(type)){
            return LAYOUT_CINEMA_TOP;
        }

        if(TYPE_LAYOUT_CINEMA_BOTTOM.equals(type)){
            return LAYOUT_CINEMA_BOTTOM;
        }

        if (TYPE_LAYOUT_BANNER_DOWN.equals(type)) {
            return LAYOUT_BANNER_DOWN;
        }

        if (TYPE_LAYOUT_BANNER_DOWN_BIG.equals(type)) {
            return LAYOUT_BANNER_DOWN_BIG;
        }
        // "even_rect_slider" gives 65, which neither switch handles.
        if(TYPE_LAYOUT_ICON_TITLE_ARROW_COIN.equals(type))
            return LAYOUT_ICON_TITLE_ARROW_COIN;
        if(TYPE_LAYOUT_ONLINELIVE_GAME.equals(type)){
            return LAYOUT_ONLINELIVE_GAME;
        }
        if(TYPE_INTERVAL_SPACE_WITH_HEIGHT.equals(type)){
            return LAYOUT_INTERVAL_SPACE_WITH_HEIGHT;
        }
        if(TYPE_VIDEO_DETAIL_HEAD.equals(type)){
            return LAYOUT_VIDEO_DETAIL_HEAD;
        }
        if(TYPE_BANNER_BUTTON_SINGLE.equals(type)){
            return LAYOUT_BANNER_BUTTON_SINGLE;
        }
        if(TYPE_VIDEO_COMMENT.equals(type)){
            return LAYOUT_VIDEO_COMMENT;
        }
        if(TYPE_CLICK_SHOW_ALL.equals(type)){
            return LAYOUT_CLICK_SHOW_ALL;
        }
        if(TYPE_VIDEO_FOCUS_LIST.equals(type)){
            return LAYOUT_VIDEO_FOCUS_LIST;
        }
        if(TYPE_BANNER_BUTTON_DYNAMIC.equals(type)){
            return LAYOUT_BANNER_BUTTON_DYNAMIC;
        }
        if(TYPE_HORIZONTAL_SCROLL_ICON.equals(type)){
            return LAYOUT_HORIZONTAL_SCROLL_ICON;
        }
        if(TYPE_VIDEO_CATEGORY_LIST.equals(type)){
            return LAYOUT_VIDEO_CATEGORY_LIST;
        }
        if(TYPE_VIDEO_ABOUT_LIST.equals(type)){
            return LAYOUT_VIDEO_ABOUT_LIST;
        }
        if(TYPE_BANNER_SNACKBAR.equals(type)){
            return LAYOUT_BANNER_SNACKBAR;
        }
        if (TYPE_BANNER_SNACKBAR_BIG.equals(type)) {
            return LAYOUT_BANNER_SNACKBAR_BIG;
        }
        // "ui_title_line", "ui_tvlive_lately" and "ui_tvlive_favorite" give 94, 97 and 98. All
        // three fall into one getOldCard case and build UICardTitleLine.
        if (TYPE_UI_TITLE_LINE.equals(type)){
            return LAYOUT_UI_TITLE_LINE;
        }
        if (TYPE_UI_ICON_TITLE_DESC.equals(type)){
            return LAYOUT_UI_ICON_TITLE_DESC;
        }
        if (TYPE_UI_ICON_TITLE_DESC_V2.equals(type)) {
            return LAYOUT_UI_ICON_TITLE_DESC_V2;
        }
        if (TYPE_UI_ICON_TITLE_DESC_V3.equals(type)) {
            return LAYOUT_UI_ICON_TITLE_DESC_V3;
        }
        if(TYPE_UI_TVLIVE_LATELY.equals(type)){
            return LAYOUT_UI_TVLIVE_LATELY;
        }
        if(TYPE_UI_TVLIVE_FAVORITE.equals(type)){
            return LAYOUT_UI_TVLIVE_FAVORITE;
        }

        if(TYPE_CLIP_BAR.equals(type)){
            return LAYOUT_CLIP_BAR;
        }
        if(TYPE_CLIP_ITEM.equals(type)){
            return LAYOUT_CLIP_ITEM;
        }

        // "episode_recom" gives 102, built in getNewCard as UICardAdBar1.
        if(TYPE_EPISODE.equals(type)){
            return LAYOUT_EPISODE;
        }

        if(TYPE_PANEL_SQUARE_TWO.equals(type)){
            return LAYOUT_PANEL_SQUARE_TWO;
        }

        if (TYPE_BANNER_RIGHT.equals(type)) {
            return LAYOUT_BANNER_RIGHT;
        }

        if(TYPE_CAROUSEL_FULL.equals(type)){
            return LAYOUT_CAROUSEL_FULL;
        }

        if(TYPE_TOPIC_TAG.equals(type)){
            return LAYOUT_TOPIC_TAG;
        }
        if(TYPE_TOPIC_TITLE.equals(type)){
            return LAYOUT_TOPIC_TITLE;
        }
        if(TYPE_TOPIC_IMG.equals(type)){
            return LAYOUT_TOPIC_IMG;
        }
        if(TYPE_ICON_REFRESH_BAR.equals(type)){
            return LAYOUT_ICON_REFRESH_BAR;
        }
        if (TYPE_EVEN_WIDE_TOPIC.equals(type)) {
            return LAYOUT_EVEN_WIDE_TOPIC;
        }
        if (TYPE_GROUP_TITLE.equals(type)) {
            return LAYOUT_GROUP_TITLE;
        }
        // "huoshan_card" gives 124. getOldCard builds it as UISmallVideoRow, while the "_v2" key
        // checked later gives 152 and UISmallVideoRow2 from getNewCard.
        if (TYPE_SMALL_VIDEO_FLOW_ITEM.equals(type)) {
            return LAYOUT_SMALL_VIDEO_FLOW_ITEM;
        }
        // Same key as TYPE_GROUP_TITLE, which is matched first
        if(TYPE_SEARCH_ASSOCIATIVE_WORD_ITEM.equals(type)){
            return LAYOUT_SEARCH_ASSOCIATIVE_WORD_ITEM;
        }
        if(TYPE_EVEN_CIRCLE_SLIDER_V2_CIRCLE.equals(type)){
            return LAYOUT_EVEN_CIRCLE_SLIDER_V2_CIRCLE;
        }
        if(TYPE_EVEN_CIRCLE_SLIDER_V2_BANNER_LONG.equals(type)){
            return LAYOUT_EVEN_CIRCLE_SLIDER_V2_BANNER_LONG;
        }
        if(TYPE_EVEN_CIRCLE_SLIDER_V2_BANNER_WIDE.equals(type)){
            return LAYOUT_EVEN_CIRCLE_SLIDER_V2_BANNER_WIDE;
        }
        if(TYPE_EVEN_LONG_V2.equals(type)){
            return LAYOUT_EVEN_LONG_V2;
        }
        if (TYPE_EMPTY_LIST_NO_DATA.equals(type)) {
            return LAYOUT_EMPTY_LIST_NO_DATA;
        }
        if (TYPE_STRING_LIST_TARGET.equals(type)) {
            return LAYOUT_STRING_LIST_TARGET;
        }

        if (TYPE_RECOMMEND_LIST.equals(type)) {
            return LAYOUT_RECOMMEND_LIST;
        }

        if (TYPE_FAST_VIDEO_V2.equals(type)) {
            return LAYOUT_FAST_VIDEO_V2;
        }
        if (TYPE_FAST_VIDEO_V3.equals(type)) {
            return LAYOUT_FAST_VIDEO_V3;
        }
        if (TYPE_SIDE_SLIP_FEED.equals(type)) {
            return LAYOUT_SIDE_SLIP_FEED;
        }

        if (TYPE_VIP_ACCOUNT.equals(type)) {
            return LAYOUT_VIP_ACCOUNT;
        }
        if (TYPE_VIP_PRODUCT.equals(type)) {
            return LAYOUT_VIP_PRODUCT;
        }
        if (TYPE_VIP_ACTIVATE_CODE.equals(type)) {
            return LAYOUT_VIP_ACTIVATE_CODE;
        }
        if (TYPE_VIP_PAY.equals(type)) {
            return LAYOUT_VIP_PAY;
        }
        if (TYPE_VIP_COUPON.equals(type)) {
            return LAYOUT_VIP_COUPON;
        }
        if (TYPE_VIP_RIGHT.equals(type)) {
            return LAYOUT_VIP_RIGHT;
        }
        if (TYPE_VIP_SERVICE.equals(type)) {
            return LAYOUT_VIP_SERVICE;
        }

        if (TYPE_UI_SUBSCRIBE_EMPTY.equals(type)) {
            return LAYOUT_UI_SUBSCRIBE_EMPTY;
        }
        if (TYPE_UI_SIGNLE_BUTTON.equals(type)) {
            return LAYOUT_UI_SIGNLE_BUTTON;
        }
        if (TYPE_UI_CINEMA_CAROUSEL_BOTTOM.equals(type)){
            return LAYOUT_UI_UI_CINEMA_CAROUSEL_BOTTOM;
        }
        // "carousel_v3" gives 147 and a UIAutoScrollBannerV3 from getNewCard. It is the third
        // carousel id, alongside 1 and 128.
        if (TYPE_CAROUSEL_V3.equals(type)){
            return LAYOUT_CAROUSEL_V3;
        }
        if (TYPE_UI_SLIDE_WIDE_TAB.equals(type)) {
            return LAYOUT_UI_SLIDE_WIDE_TAB;
        }

        if (TYPE_UI_SLIDE_LONG_TAB.equals(type)) {
            return LAYOUT_UI_SLIDE_LONG_TAB;
        }

        if (TYPE_UI_SLIDE_LONG_TEXT.equals(type)) {
            return LAYOUT_UI_SLIDE_LONG_TEXT;
        }
        if (TYPE_EVEN_SQUARE_V2.equals(type)) {
            return LAYOUT_EVEN_SQUARE_V2;
        }
        if (TYPE_SINGLE_IMAGE_BIG_V2.equals(type)) {
            return LAYOUT_SINGLE_IMAGE_BIG_V2;
        }
        if (TYPE_CLICK_SHOW_ALL_WIDE.equals(type)) {
            return  LAYOUT_CLICK_SHOW_ALL_WIDE;
        }
        if (TYPE_UI_BANNER_NATIVE.equals(type)) {
            return LAYOUT_UI_BANNER_NATIVE;
        }
        if (TYPE_UI_BANNER_NATIVE_V2.equals(type)) {
            return LAYOUT_UI_BANNER_NATIVE_V2;
        }
        // "big_nest_small" gives 150, built in getNewCard as UIShortNestLong.
        if (TYPE_SHORT_AND_LONG.equals(type)) {
            return LAYOUT_SHORT_AND_LONG;
        }
        if (TYPE_TV_LIVE.equals(type)) {
            return LAYOUT_TV_LIVE;
        }
        if (TYPE_SMALL_VIDEO_FLOW_ITEM_2.equals(type)) {
            return LAYOUT_SMALL_VIDEO_FLOW_ITEM_2;
        }
        if (TYPE_TV_LIVE_SLIDER.equals(type)) {
            return LAYOUT_TV_LIVE_SLIDER;
        }
        // "small_with_button" gives 154, built in getOldCard as UICompleteVideo.
        if (TYPE_COMPLETE_VIDEO.equals(type)) {
            return LAYOUT_COMPLETE_VIDEO;
        }
        if(TYPE_TEXT_TITLE_V3.equals(type))
            return LAYOUT_TEXT_TITLE_V3;
        if (TYPE_UI_SLIDE_WIDE_SMALL_TAB.equals(type)) {
            return LAYOUT_UI_SLIDE_WIDE_SMALL_TAB;
        }

        if (TYPE_UI_SLIDE_LONG_SMALL_TAB.equals(type)) {
            return LAYOUT_UI_SLIDE_LONG_SMALL_TAB;
        }
        if (TYPE_MI_BROWSER_RELATED.equals(type)) {
            return LAYOUT_MI_BROWSER_RELATED;
        }

        if (TYPE_BANNER_MULTI_PIC.equals(type)) {
            return LAYOUT_BANNER_MULTI_PIC;
        }
        if (TYPE_RANK_ITEM_VERTICAL.equals(type)) {
            return LAYOUT_RANK_ITEM_VERTICAL;
        }
        if (TYPE_RANK_ITEM_HORIZONTAL.equals(type)) {
            return LAYOUT_RANK_ITEM_HORIZONTAL;
        }
        if (TYPE_SLIDE_LIST.equals(type)) {
            return LAYOUT_SLIDE_LIST;
        }

        if (TYPE_UI_SLIDE_WORD_LIST_TAB.equals(type)) {
            return LAYOUT_UI_SLIDE_WORD_LIST_TAB;
        }
        // The four size keys give 170 to 173. getNewCard builds all of them as UIListWide, each
        // with its own layout resource.
        if (TYPE_LIST_ITEM_WIDE_S.equals(type)) {
            return LAYOUT_LIST_ITEM_WIDE_S;
        }
        if (TYPE_LIST_ITEM_WIDE_M.equals(type)) {
            return LAYOUT_LIST_ITEM_WIDE_M;
        }
        if (TYPE_LIST_ITEM_WIDE_L.equals(type)) {
            return LAYOUT_LIST_ITEM_WIDE_L;
        }
        if (TYPE_LIST_ITEM_WIDE_XL.equals(type)) {
            return LAYOUT_LIST_ITEM_WIDE_XL;
        }

        if (TYPE_SINGLE_TEXT_V2.equals(type)) {
            return LAYOUT_SINGLE_TEXT_V2;
        }
        if (TYPE_EVEN_WIDE_NEST.equals(type)) {
            return LAYOUT_EVEN_WIDE_NEST;
        }

        // This fallback is reached by null, unknown, misspelled and wrongly cased keys alike. It
        // returns 99, which builds a UICardUpdateBar unless the listener claims it.
        return LAYOUT_UPDATEBAR;
    }

    // Cards for newer layouts; returns null for types handled by getOldCard
    private UIRecyclerBase getNewCard(Context context, int viewType, ViewGroup parent) {
        // card is declared as UICoreRecyclerBase, so every class built in this switch must extend
        // that type. getOldCard uses the wider UIRecyclerBase, so a card that only extends
        // UIRecyclerBase has to go there.
        UICoreRecyclerBase card;
        switch (viewType) {
            // Each case passes getStyle() as read at the moment of construction. Id 1 is the plain
            // carousel; 128 and 147 below build the V2 and V3 banners.
            case UICoreFactory.LAYOUT_CAROUSEL:
                card = new UIAutoScrollBanner(context, parent, getStyle());
                break;
            case UICoreFactory.LAYOUT_EVEN_CIRCLE:
                card = new UIEvenCircle(context, parent, getStyle());
                break;
            case UICoreFactory.LAYOUT_TEXT_TITLE:
                card = new UICardTitleBar(context, parent, getStyle());
                break;
            case UICoreFactory.LAYOUT_TEXT_MORE_LINK:
                card = new UICardMoreBar(context, parent, getStyle());
                break;
            // This is the same class that getOldCard builds for LAYOUT_BANNER and four more banner
            // ids.
            case UICoreFactory.LAYOUT_BANNER_BIG:
                card = new UIBanner(context, parent, getStyle());
                break;
            case UICoreFactory.LAYOUT_SINGLE_IMAGE_BIG:
                card = new UISingleImageBig(context, parent, getStyle());
                break;
            case UICoreFactory.LAYOUT_EVEN_WIDE:
                card = new UIEvenWide(context, parent, getStyle());
                break;
            case UICoreFactory.LAYOUT_SINGLE_IMAGE:
                card = new UISingleImage(context, parent, getStyle());
                break;
            case UICoreFactory.LAYOUT_EVEN_LONG:
                card = new UIEvenLong(context, parent, getStyle());
                break;
            // Plain "list_item_wide" and "list_item_wide_v4" both land here and use UIListWide's
            // default layout. The sized variants further down pass an explicit layout instead.
            case UICoreFactory.LAYOUT_LIST_ITEM_WIDE:
                card = new UIListWide(context, parent, getStyle());
                break;
            // LAYOUT_FAST_VIDEO (38) gets UIMidaViaV2, the same class getOldCard builds for
            // LAYOUT_FAST_VIDEO_V2 (138). The two ids remain distinct view types.
            case UICoreFactory.LAYOUT_FAST_VIDEO:
                card = new UIMidaViaV2(context, parent, getStyle());
                break;
            case UICoreFactory.LAYOUT_PARALLEL_LINK:
                card = new UICardParallelBar(context, parent, getStyle());
                break;
            // LAYOUT_EPISODE (102, key "episode_recom") builds UICardAdBar1. LAYOUT_SINGLE_TEXT
            // (26) in getOldCard builds UICardAdBar.
            case UICoreFactory.LAYOUT_EPISODE:
                card = new UICardAdBar1(context, parent, getStyle());
                break;
            case UICoreFactory.LAYOUT_CAROUSEL_V2:
                card = new UIAutoScrollBannerV2(context, parent, getStyle());
                break;
            case UICoreFactory.LAYOUT_UI_BANNER_NATIVE:
                card = new UIBannerNative(context, parent, getStyle());
                break;
            case UICoreFactory.LAYOUT_TEXT_SINGLE_MULTI:
                card = new UICardTextSingleMulti(context, parent, getStyle());
                break;
            case UICoreFactory.LAYOUT_TEXT_RIGHT_IMAGE:
                card = new UICardTextRightImage(context, parent, getStyle());
                break;
            case UICoreFactory.LAYOUT_TEXT_THREE_IMAGE:
                card = new UICardTextThreeImage(context, parent, getStyle());
                break;
            case UICoreFactory.LAYOUT_TEXT_BIG_IMAGE:
                card = new UICardTextBigImage(context, parent, getStyle());
                break;
            // The last argument selects the slide list style
            case LAYOUT_UI_SLIDE_WIDE_TAB:
                // Wide tabs inflate ui_card_slide_list as the container and ui_card_slide_wide for
                // items. The long variants swap in ui_card_slide_long. The small-tab ids reuse the
                // same layout pairs with 2 and 4 where the regular tabs pass 1 and 3.
                card = new UISlideFeedList(context, parent, R.layout.ui_card_slide_list, R.layout.ui_card_slide_wide, getStyle(), 1);
                break;
            case LAYOUT_UI_SLIDE_LONG_TAB:
                card = new UISlideFeedList(context, parent, R.layout.ui_card_slide_list, R.layout.ui_card_slide_long, getStyle(), 3);
                break;
            case LAYOUT_UI_SLIDE_LONG_TEXT:
                // Unlike UISlideFeedList, this passes the title-list container and a text item
                // layout, with null in the last place instead of a number.
                card = new UISlideLongText(context, parent, R.layout.ui_card_slide_title_list, R.layout.ui_slide_text_item, getStyle(), null);
                break;
            case LAYOUT_CAROUSEL_V3:
                card = new UIAutoScrollBannerV3(context, parent, getStyle());
                break;
            case LAYOUT_EVEN_SQUARE_V2:
                card = new UICpArea(context, parent, getStyle());
                break;
            case LAYOUT_SINGLE_IMAGE_BIG_V2:
                card = new UILongFeedCard(context, parent, getStyle());
                break;
            case LAYOUT_SHORT_AND_LONG:
                card = new UIShortNestLong(context, parent, getStyle());
                break;
            case LAYOUT_TV_LIVE:
                card = new UITVLive(context, parent, getStyle());
                break;
            case LAYOUT_SMALL_VIDEO_FLOW_ITEM_2:
                card = new UISmallVideoRow2(context, parent, getStyle());
                break;
            case LAYOUT_UI_SLIDE_WIDE_SMALL_TAB:
                card = new UISlideFeedList(context, parent, R.layout.ui_card_slide_list, R.layout.ui_card_slide_wide, getStyle(), 2);
                break;
            case LAYOUT_UI_SLIDE_LONG_SMALL_TAB:
                card = new UISlideFeedList(context, parent, R.layout.ui_card_slide_list, R.layout.ui_card_slide_long, getStyle(), 4);
                break;
            case LAYOUT_SLIDE_LIST:
                // Key "ui_slide_list" (159) reaches UIRankSlideListRow, a class from the rank
                // feature package rather than the card package.
                card = new UIRankSlideListRow(context, parent, getStyle());
                break;
            case LAYOUT_LIST_ITEM_WIDE_S:
                // These cases use the same class as LAYOUT_LIST_ITEM_WIDE, but each size id passes
                // its own layout (ui_card_list_wide_s, _m, _l, _xl). As far as this factory goes,
                // the four sizes differ only in the inflated layout resource.
                card = new UIListWide(context, parent, R.layout.ui_card_list_wide_s, getStyle());
                break;
            case LAYOUT_LIST_ITEM_WIDE_M:
                card = new UIListWide(context, parent, R.layout.ui_card_list_wide_m, getStyle());
                break;
            case LAYOUT_LIST_ITEM_WIDE_L:
                card = new UIListWide(context, parent, R.layout.ui_card_list_wide_l, getStyle());
                break;
            case LAYOUT_LIST_ITEM_WIDE_XL:
                card = new UIListWide(context, parent, R.layout.ui_card_list_wide_xl, getStyle());
                break;
            case LAYOUT_SINGLE_TEXT_V2:
                // Key "single_text_v2" (174) builds UISwitcherBar, not a variant of the
                // UICardAdBar built for "single_text".
                card = new UISwitcherBar(context, parent, getStyle());
                break;
            case LAYOUT_EVEN_WIDE_NEST:
                card = new UIEvenWideNest(context, parent, getStyle());
                break;
            // Returning null tells getUIRecyclerView to try getOldCard next; it is not an error.
            default:
                card = null;
                break;
        }
        return card;
    }

    // Cards for the older layouts; returns null for unknown types
    private UIRecyclerBase getOldCard(Context context, int viewType, ViewGroup parent) {
        // Logs each id that reaches this method under the tag UICoreFactory, including ids with no
        // case below. The log therefore records every lookup getNewCard could not serve.
        Log.d("UICoreFactory", "旧卡片 ： " + viewType);
        UIRecyclerBase card;
        switch (viewType) {
            // Id 0 is what "load_more" maps to, and this is the only place UICardLoadingBar is
            // built.
            case LAYOUT_LOADINGBAR:
                card = new UICardLoadingBar(context, parent, getStyle());
                break;
            case LAYOUT_BANNER:
                card = new UIBanner(context, parent, getStyle());
                break;
            case LAYOUT_MULTI_WIDE_LEFT:
                card = new UIMultiWideLeft(context, parent, getStyle());
                break;
            case LAYOUT_MULTI_WIDE_RIGHT:
                card = new UIMultiWideRight(context, parent, getStyle());
                break;
            case LAYOUT_EVEN_WIDE_BANNER:
                card = new UIEvenWideBanner(context, parent, getStyle());
                break;
            case LAYOUT_EVEN_SQUARE:
                card = new UIEvenSquare(context, parent, getStyle());
                break;
            case LAYOUT_EVEN_CIRCLE_SLIDER:
                card = new UIEvenCircleSlider(context, parent, getStyle());
                break;
            case LAYOUT_EVEN_LONG_BIG:
                card = new UIEvenLongBig(context, parent, getStyle());
                break;
            case LAYOUT_UNEVEN_LONG_LEFT:
                card = new UIUnevenLongLeft(context, parent, getStyle());
                break;
            case LAYOUT_UNEVEN_LONG_RIGHT:
                card = new UIUnevenLongRight(context, parent, getStyle());
                break;
            case LAYOUT_MULTI_LONG_LEFT:
                card = new UIMultiLongLeft(context, parent, getStyle());
                break;
            case LAYOUT_MULTI_LONG_RIGHT:
                card = new UIMultiLongRight(context, parent, getStyle());
                break;
            case LAYOUT_GRID_LINKER:
                card = new UIGridLinker(context, parent, getStyle());
                break;
            case LAYOUT_BANNER_PARALLEL:
                card = new UIBannerParallel(context, parent, getStyle());
                break;
            case LAYOUT_LIST_ITEM_LONG:
                card = new UIListLong(context, parent, getStyle());
                break;
            // Key "single_text" (26) builds UICardAdBar rather than a text card class.
            case LAYOUT_SINGLE_TEXT:
                card = new UICardAdBar(context, parent, getStyle());
                break;
            case LAYOUT_INTERVAL_SPACE:
                card = new UICardSpace(context, parent, getStyle());
                break;
            case LAYOUT_SINGLE_IMAGE_OVERLAP:
                card = new UISingleImageOverlap(context, parent, getStyle());
                break;
            case LAYOUT_BANNER_AUTO:
                card = new UIBannerAuto(context, parent, getStyle());
                break;
            case LAYOUT_BANNER_VIDEO:
                card = new UIBannerVideo(context, parent, getStyle());
                break;
            // No key maps to 32, so this case is reached only through debug mode or an id supplied
            // by other means.
            case LAYOUT_CIRCLE_ITEM:
                card = new UIActorHeadView(context, parent, getStyle());
                break;
            case LAYOUT_TAG_LIST:
                card = new UICardTagList(context, parent, getStyle());
                break;
            case LAYOUT_SEARCH_KEY:
                card = new UICardSearchKey(context, parent, getStyle());
                break;
            case LAYOUT_GRID:
                card = new UIGrid(context, parent, getStyle());
                break;
            case LAYOUT_CATEGORY_ITEM:
                card = new UICategoryItem(context, parent, getStyle());
                break;
            case LAYOUT_EMPTY:
                card = new UICardEmptyBar(context, parent, getStyle());
                break;
            case LAYOUT_RANKING:
                card = new UICardRanking(context, parent, getStyle());
                break;
            // Id 40 has no key. Its neighbour LAYOUT_VIDEO_EPISODE_GRID (43, key
            // "video_series_grid") has a key but no case here.
            case LAYOUT_VIDEO_EPISODE_GRID_ITEM:
                card = new UIEpisodeGridItem(context, parent, getStyle());
                break;
            case LAYOUT_LOGO_SWITCH:
                card = new UICardLogoSwitch(context, parent, getStyle());
                break;
            case LAYOUT_BANNER_BUTTON:
                card = new UIBannerButton(context, parent, getStyle());
                break;
            case LAYOUT_ROW_LIST:
                card = new UICardRowList(context, parent, getStyle());
                break;
            case LAYOUT_VIDEO_LIVE_LIST:
                card = new UICardTitleTimeButton(context, parent, getStyle());
                break;
            // Both full-width banner ids build the same UIBanner, with the same arguments as
            // LAYOUT_BANNER.
            case LAYOUT_BANNER_BIG_FULL:
                card = new UIBanner(context, parent, getStyle());
                break;
            case LAYOUT_BANNER_FULL:
                card = new UIBanner(context, parent, getStyle());
                break;
            case LAYOUT_LIST_ITEM_SQUARE:
                card = new UIListSquare(context, parent, getStyle());
                break;
            case LAYOUT_EMC_VIDEO:
                card = new UICardEmcVideo(context, parent, getStyle());
                break;
            // Key "fast_video_banner" (57) builds UIMidaViaBanner. The related classes UIMidaViaV2
            // and UIMidaViaV3 serve ids 38, 138 and 140.
            case LAYOUT_FAST_VIDEO_BANNER:
                card = new UIMidaViaBanner(context, parent, getStyle());
                break;
            case LAYOUT_SHORT_VIDEO_SOURCE_TITLE:
                card = new UICardVideoSourceTitle(context, parent, getStyle());
                break;
            // Ids 64 and 66 to 69 have no key in getUILayoutType. Their cards are built only for
            // ids that arrive some other way, such as debug mode.
            case LAYOUT_ACCOUNT_BAR:
                card = new UICardAccountBar(context, parent, getStyle());
                break;
            case LAYOUT_ICON_TITLE_ARROW_GALLERY:
                card = new UICardIconTitleArrowGalleryBar(context, parent, getStyle());
                break;
            case LAYOUT_ICON_TITLE_ARROW:
                card = new UICardIconTitleArrowBar(context, parent, getStyle());
                break;
            case LAYOUT_GALLERY_TITLE:
                card = new UICardGalleryTitleItem(context, parent, getStyle());
                break;
            case LAYOUT_HISTORY_TITLE:
                card = new UICardHistoryTitleItem(context, parent, getStyle());
                break;
            case LAYOUT_GRID_BAR_ITEM:
                card = new UIGridListItem(context, parent, getStyle());
                break;
            case LAYOUT_UI_BANNER_CLOSE:
                card = new UICardBannerClose(context, parent, getStyle());
                break;
            // Top and bottom cinema ids deliberately share one UICardSpeVideo case; a separate
            // class for either needs its own case.
            case LAYOUT_CINEMA_TOP:
            case LAYOUT_CINEMA_BOTTOM:
                card = new UICardSpeVideo(context, parent, getStyle());
                break;
            // Two ids fall into this one case, so both keys build the same UIBannerDownStates.
            case LAYOUT_BANNER_DOWN:
            case LAYOUT_BANNER_DOWN_BIG:
                card = new UIBannerDownStates(context, parent, getStyle());
                break;
            case LAYOUT_INTERVAL_SPACE_WITH_HEIGHT:
                card = new UICardSpaceWithHeight(context, parent, getStyle());
                break;
            case LAYOUT_BANNER_BUTTON_SINGLE:
                card = new UIBannerButtonSingle(context, parent, getStyle());
                break;
            // Two ids fall into this one case, so both keys build the same UIBannerDownStates2.
            case LAYOUT_BANNER_SNACKBAR:
            case LAYOUT_BANNER_SNACKBAR_BIG:
                card = new UIBannerDownStates2(context, parent, getStyle());
                break;
            case LAYOUT_BANNER_BUTTON_DYNAMIC:
                card = new UIBannerButtonDynamic(context, parent, getStyle());
                break;
            case LAYOUT_HORIZONTAL_SCROLL_ICON:
                card = new UICardHorizontalScrollIcon(context, parent, getStyle());
                break;
            // Three ids fall into this one case, so the title line and both TV live list keys
            // build UICardTitleLine.
            case LAYOUT_UI_TITLE_LINE:
            case LAYOUT_UI_TVLIVE_LATELY:
            case LAYOUT_UI_TVLIVE_FAVORITE:
                card = new UICardTitleLine(context, parent, getStyle());
                break;
            case LAYOUT_UI_ICON_TITLE_DESC:
                card = new UICardIconTitleDesc(context, parent, getStyle());
                break;
            case LAYOUT_CLIP_BAR:
                card = new UICardClipBar(context, parent, getStyle());
                break;
            case LAYOUT_CLIP_ITEM:
                card = new UICardClipItem(context, parent, getStyle());
                break;
            // LAYOUT_BANNER_RIGHT (103) builds the same UIBanner as the other banner ids, with no
            // extra argument.
            case LAYOUT_BANNER_RIGHT:
                card = new UIBanner(context, parent, getStyle());
                break;
            case LAYOUT_CAROUSEL_FULL:
                card = new UIAutoScrollFullBanner(context, parent, getStyle());
                break;
            case LAYOUT_PANEL_SQUARE_TWO:
                card = new UICardPanleSquareTwo(context, parent, getStyle());
                break;
            case LAYOUT_ICON_REFRESH_BAR:
                card = new UICardIconRefreshBar(context, parent, getStyle());
                break;
            case LAYOUT_TOPIC_TAG:
                card = new UICardTopicTag(context, parent, getStyle());
                break;
            case LAYOUT_TOPIC_TITLE:
                card = new UICardTopicTitle(context, parent, getStyle());
                break;
            case LAYOUT_TOPIC_IMG:
                card = new UICardTopicImage(context, parent, getStyle());
                break;
            case LAYOUT_GROUP_TITLE:
                card = new UICardGroupTitle(context, parent, getStyle());
                break;
            // The three "even_circle_slider_v2_*" keys build UICardSearchStaff classes, not the
            // UIEvenCircleSlider that id 13 gets. Go by the class in each case, not the constant
            // name.
            case LAYOUT_EVEN_CIRCLE_SLIDER_V2_CIRCLE:
                card = new UICardSearchStaffInfo(context, parent, getStyle());
                break;
            case LAYOUT_EVEN_CIRCLE_SLIDER_V2_BANNER_LONG:
                card = new UICardSearchStaffLongVideo(context, parent, getStyle());
                break;
            case LAYOUT_EVEN_CIRCLE_SLIDER_V2_BANNER_WIDE:
                card = new UICardSearchStaffShortVideo(context, parent, getStyle());
                break;
            // Key "even_long_v2" (116) builds UICardSearchVideoCollection, not a variant of the
            // UIEvenLong built for id 19.
            case LAYOUT_EVEN_LONG_V2:
                card = new UICardSearchVideoCollection(context, parent, getStyle());
                break;
            case LAYOUT_TEXT_TITLE_V2:
                card = new UICardTitleBarV2(context, parent, getStyle());
                break;
            case LAYOUT_TEXT_MORE_LINK_V2:
                card = new UICardMoreBarV2(context, parent, getStyle());
                break;
            case LAYOUT_UI_ICON_TITLE_DESC_V2:
                card = new UICardIconTitleDescV2(context, parent, getStyle());
                break;
            case LAYOUT_STRING_LIST_TARGET:
                card = new UICardStringListTarget(context, parent, getStyle());
                break;
            case LAYOUT_LIST_ITEM_WIDE_V2:
                card = new UIListWideV2(context, parent, getStyle());
                break;
            case LAYOUT_SMALL_VIDEO_FLOW_ITEM:
                card = new UISmallVideoRow(context, parent, getStyle());
                break;
            // The container and item layouts are passed explicitly, with null in the last place,
            // the same argument shape as UITVLiveSlider and UISlideLongText.
            case LAYOUT_RECOMMEND_LIST:
                card = new UIRecommendFeedList(context, parent, R.layout.ui_card_recommend_list, R.layout.ui_card_recommend_item, getStyle(), null);
                break;
            // UIListWideV3 takes the style before the layout resource, the reverse of the
            // UIListWide size variants in getNewCard. Keep that order when editing.
            case LAYOUT_LIST_ITEM_WIDE_V3:
                card = new UIListWideV3(context, parent, getStyle(), R.layout.ui_card_list_wide_v3);
                break;
            case LAYOUT_EVEN_WIDE_V2:
                card = new UIEvenWideV2(context, parent, getStyle());
                break;
            case LAYOUT_FAST_VIDEO_V2:
                card = new UIMidaViaV2(context, parent, getStyle());
                break;
            case LAYOUT_SIDE_SLIP_FEED:
                card = new UISideSlipFeed(context, parent, getStyle());
                break;
            // Key "fast_video_v3" (140) builds UIMidaViaV3.
            case LAYOUT_FAST_VIDEO_V3:
                card = new UIMidaViaV3(context, parent, getStyle());
                break;
            case LAYOUT_UI_SIGNLE_BUTTON:
                card = new UISingleButton(context, parent, getStyle());
                break;
            // Key "ui_cinema_carousel_bottom" (146) builds UITopicCarouselBanner, separate from
            // the cinema top and bottom ids that share UICardSpeVideo.
            case LAYOUT_UI_UI_CINEMA_CAROUSEL_BOTTOM:
                card = new UITopicCarouselBanner(context, parent, getStyle());
                break;
            // Key "even_tvlive_slider" (153) gets a slider with explicit list and item layouts.
            // The single "tvlive_single_image" key (151) is built in getNewCard as UITVLive.
            case LAYOUT_TV_LIVE_SLIDER:
                card = new UITVLiveSlider(context, parent, R.layout.ui_card_tvlive_list, R.layout.ui_card_tvlive_item, getStyle(), null);
                break;
            case LAYOUT_COMPLETE_VIDEO:
                card = new UICompleteVideo(context, parent, getStyle());
                break;
            case LAYOUT_TEXT_TITLE_V3:
                card = new UICardTitleBarV3(context, parent, getStyle());
                break;
            case LAYOUT_UI_BANNER_NATIVE:
                card = new UIBannerNative(context, parent, getStyle());
                break;
            case LAYOUT_UI_BANNER_NATIVE_V2:
                card = new UIBannerNative2(context, parent, getStyle());
                break;
            // Id 167 has no key in getUILayoutType, like the other icon-title-arrow ids handled
            // earlier in this switch.
            case LAYOUT_ICON_TITLE_ARROW_HISTORY:
                card = new UICardIconTitleArrowHistoryBar(context, parent, getStyle());
                break;
            // Key "xigua_video" (169) builds UIFastWaterMelon.
            case LAYOUT_WATERMELON_VIDEO:
                card = new UIFastWaterMelon(context, parent, getStyle());
                break;
            case LAYOUT_UI_SLIDE_WORD_LIST_TAB:
                card = new UICardSlideWordListTab(context, parent, getStyle());
                break;
            // Key "banner_multi_pic" (177) builds the plain UIBanner, the sixth id to do so.
            case LAYOUT_BANNER_MULTI_PIC:
                card = new UIBanner(context, parent, getStyle());
                break;
            // Returning null makes getUIRecyclerView fall back to UICardUpdateBar.
            default:
                card = null;
                break;
        }
        return card;
    }
}
