/*
 * Routes app link strings to screens. openLink parses a target into a LinkEntity, records click
 * statistics, picks an Intent by scheme and host, adds common extras and flags, and starts it. Any
 * link it cannot map is handed to the CUtils implementation. A small-video branch fills the extras
 * bundle, or a shared list in CEntitys, before launch. The singleton also holds process-level
 * helpers for finishing activities, tearing down app-wide managers on exit and ending the process.
 * The mv-scheme click debounce keeps its last click time on the single instance, so all callers
 * share it.
 */
package com.pritenor.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.pritenor.video.app.IntentActivity;
import com.pritenor.video.common.data.OfflineConstants;
import com.pritenor.video.common.data.table.OfflineEntity;
import com.pritenor.video.common.launcher.CommonLauncher;
import com.pritenor.video.common.manager.ActivityFocusManager;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.common.net.NetConfig;
import com.pritenor.video.common.utils.PageInfoUtils;
import com.pritenor.video.core.CEntitys;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.feature.ajax.AjaxUtils;
import com.pritenor.video.core.feature.bss.PurchaseVipActivity;
import com.pritenor.video.core.feature.maskview.video.GuideAnimationManager;
import com.pritenor.video.core.manager.FavouriteManager;
import com.pritenor.video.core.manager.OfflineDBManager;
import com.pritenor.video.core.utils.RecommendUtils;
import com.pritenor.video.debug.DebugActivity;
import com.pritenor.video.feature.author.AuthorDetailActivity;
import com.pritenor.video.feature.category.CategoryActivity;
import com.pritenor.video.feature.channel.ChannelPageActivity;
import com.pritenor.video.feature.detail.NewShortVideoDetailActivity;
import com.pritenor.video.feature.filter.FilterActivity;
import com.pritenor.video.feature.h5.H5Activity;
import com.pritenor.video.feature.h5.H5_MyGoldActivity;
import com.pritenor.video.feature.h5.H5_RedPackageActivity;
import com.pritenor.video.feature.h5.H5_TaskListActivity;
import com.pritenor.video.feature.main.MainTabActivity;
import com.pritenor.video.feature.mcc.activity.MCCFeedChannelActivity;
import com.pritenor.video.feature.mcc.activity.MCCFilterActivity;
import com.pritenor.video.feature.mcc.activity.MCCHistoryPlayActivity;
import com.pritenor.video.feature.messagecenter.MessageCenterManager;
import com.pritenor.video.feature.mine.favor.ShortVideoFavorActivity;
import com.pritenor.video.feature.mine.feedback.UserFeedbackActivity;
import com.pritenor.video.feature.mine.history.HistoryPlayActivity;
import com.pritenor.video.feature.mine.messagecenter.MessageCenterActivity;
import com.pritenor.video.feature.mine.offline.MyOfflineActivity;
import com.pritenor.video.feature.mine.setting.AboutActivity;
import com.pritenor.video.feature.mine.setting.MessageSettingActivity;
import com.pritenor.video.feature.mine.setting.SettingActivity;
import com.pritenor.video.feature.mine.subscribed.MySubscribedActivity;
import com.pritenor.video.feature.mine.unline.UnlineMineActivity;
import com.pritenor.video.feature.mine.vip.NewVipCenterActivity;
import com.pritenor.video.feature.mine.vip.PurchaseRecordActivity;
import com.pritenor.video.feature.mine.vip.VipCenterActivity;
import com.pritenor.video.feature.poster.PosterActivity;
import com.pritenor.video.feature.rank.RankActivity;
import com.pritenor.video.feature.search.NewSearchMoreListActivity;
import com.pritenor.video.feature.search.SearchActivity;
import com.pritenor.video.feature.search.SearchActivityOld;
import com.pritenor.video.feature.smallvideo.data.SmallVideoEntity;
import com.pritenor.video.feature.smallvideo.ui.SmallVideoAuthorPageActivity;
import com.pritenor.video.feature.smallvideo.ui.SmallVideoHomeActivity;
import com.pritenor.video.feature.subscribe.SubscribeAuthorListActivity;
import com.pritenor.video.feature.update.NewAppUpdateActivity;
import com.pritenor.video.framework.FrameworkPreference;
import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.impl.IActivityListener;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.page.PageUtils;
import com.pritenor.video.framework.statistics.StatisticsUtils;
import com.pritenor.video.framework.task.AsyncTaskUtils;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.DialogUtils;
import com.pritenor.video.framework.utils.FileUtils;
import com.pritenor.video.framework.utils.LayerUtils;
import com.pritenor.video.framework.utils.StorageUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.shareutils.wxapi.WxUtils;
import com.pritenor.video.utils.BrowserPlayOfflineUtils;
import com.pritenor.video.utils.DownloadPlayOfflineUtils;
import com.pritenor.videoplayer.PlaySpeedUtil;
import com.pritenor.videoplayer.VideoPlayerManager;
import com.pritenor.videoplayer.h5.H5PlayerActivity;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * App-specific link router that overrides the CUtils link handling and falls back to it for links
 * it does not resolve.
 */
public class VUtils extends CUtils {

    /**
     * Opens the given link
     *
     * @param target: target to open
     * @param referenceLink: the referenceLink, make it empty if not exist
     * @param extras: the extras
     * @param outFromPage: from which page
     * @param requestCode: the requestCode
     */
    @Override
    public boolean openLink(Context context, String target, List<String> referenceLink, Bundle extras,
                            String outFromPage, int requestCode) {
        PlaySpeedUtil.startStep(0); // 播放速度监测相关
        // A null context or an empty target is rejected before any statistics are recorded, and
        // the caller sees false.
        if (context == null || TxtUtils.isEmpty(target)) {
            return false;
        }

        // Set only on the mv branch; it later adds NEW_TASK and CLEAR_TASK so the target starts in
        // a fresh task.
        boolean start_by_mag = false;
        // Working copy of the caller's page tag; the Offline branch may rewrite it, and the
        // rewritten value is also what the superclass fallback receives.
        String fromPage = outFromPage;

        // Appends a time parameter with the current millis, using & when a query already exists:
        // "x?a=1" becomes "x?a=1&time=<millis>", while "x" becomes "x?time=<millis>". Every parsed
        // link and every fallback call therefore carries this parameter.
        target = target.contains("?") ? target + "&time=" + System.currentTimeMillis() : target + "?time=" + System.currentTimeMillis();

        // A non-empty offline_video_cp value in extras drops the whole bundle, so none of its keys
        // reach the launched intent or the fallback.
        if (extras != null && !TextUtils.isEmpty(extras.getString("offline_video_cp", ""))) {
            // 离线播放时不传递extras
            extras = null;
        }

        Intent intent = null;
        // The link is parsed after the time parameter is added, so getParams("time") on this
        // entity returns the value appended above.
        LinkEntity linkEntity = VEntitys.getLinkEntity(target);
        LogUtils.d("midavia", "openLink", "link=" + linkEntity.getLink() + "  scheme=" + linkEntity.getScheme() + "  host=" + linkEntity.getHost() + "  path=" + linkEntity.getPath() + "  params=" + linkEntity.getParams());

        // Click statistics and recommendation clicks are recorded before routing. Links later
        // rejected, such as a debounced mv click or an unmapped host, are still counted.
        StatisticsUtils.getInstance().addStatistics(StatisticsUtils.STATISTICS_ACTION.ACTION_CLICK, linkEntity, referenceLink);
        RecommendUtils.getInstance().addClickRecommend(linkEntity);

        // 频道页Activity跳转
        if ("ChannelPage".equals(outFromPage)) {
            intent = new Intent(context, ChannelPageActivity.class);
        } else if (VCodes.SCHEME_FV.equalsIgnoreCase(linkEntity.getScheme())) {
            // 遍历到各个 Activity
            if ("RankingList".equals(linkEntity.getHost())) {
                intent = new Intent(context, RankActivity.class);
                intent.putExtra("category", linkEntity.getParams("category"));
                intent.putExtra("ranking_name", linkEntity.getParams("ranking_name"));
            } else if("Launcher".equalsIgnoreCase(linkEntity.getHost())){
                intent = new Intent(context, HomeActivity.class);
            } else if ("Main".equalsIgnoreCase(linkEntity.getHost())
                    || "Hot".equalsIgnoreCase(linkEntity.getHost())
                    || "Live".equalsIgnoreCase(linkEntity.getHost())
                    || "Vip".equalsIgnoreCase(linkEntity.getHost())
                    || "Mine".equalsIgnoreCase(linkEntity.getHost())
                    || "Bearer".equalsIgnoreCase(linkEntity.getHost())
                    || "TabSelect".equalsIgnoreCase(linkEntity.getHost())
                    || "SmallVideo".equalsIgnoreCase(linkEntity.getHost())) {
                intent = new Intent(context, MainTabActivity.class);
                // setFlags replaces any earlier flags. RESET_TASK_IF_NEEDED is added on top later,
                // so the tab activity is brought to the front of its existing instance rather than
                // stacked again.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if ("Poster".equalsIgnoreCase(linkEntity.getHost())) {
                intent = new Intent(context, PosterActivity.class);
            } else if ("Search".equalsIgnoreCase(linkEntity.getHost())
                        || "AISearch".equalsIgnoreCase(linkEntity.getHost())) {
                // A preference chooses between the two search screens each time a Search or
                // AISearch link is opened.
                boolean isNewSearchOpen = FrameworkPreference.getInstance().getIsNewSearchOpen();
                if (isNewSearchOpen) {
                    // 新搜索页面
                    intent = new Intent(context, SearchActivity.class);
                } else {
                    intent = new Intent(context, SearchActivityOld.class);
                }
            } else if ("MccFeedChannel".equalsIgnoreCase(linkEntity.getHost())) {
                intent = new Intent(context, MCCFeedChannelActivity.class);
            } else if ("MccFilterChannel".equalsIgnoreCase(linkEntity.getHost())) {
                intent = new Intent(context, MCCFilterActivity.class);
            } else if ("MccHistory".equalsIgnoreCase(linkEntity.getHost())) {
                intent = new Intent(context, MCCHistoryPlayActivity.class);
            } else if ("MccPlayDownloadOffline".equals(linkEntity.getHost())) {
                // The intent comes from the helper, built from the eid, vid, cp and category link
                // parameters. If the helper returns null, the method falls through to the
                // superclass fallback.
                intent = DownloadPlayOfflineUtils.getDownloadOfflineIntentForMcc(context, linkEntity.getParams("eid"),
                        linkEntity.getParams("vid"),
                        linkEntity.getParams("cp"),
                        linkEntity.getParams("category"));
            } else if ("SearchMoreList".equalsIgnoreCase(linkEntity.getHost())) {
                intent = new Intent(context, NewSearchMoreListActivity.class);
                intent.putExtra("_lp", linkEntity.getParams("_lp"));
                // The url parameter becomes the intent data only when non-empty; an absent url
                // leaves the data unset.
                setUrlData(intent, linkEntity.getParams("url"));
                intent.putExtra("search_title", linkEntity.getParams("search_title"));
            } else if("Update".equalsIgnoreCase(linkEntity.getHost())) {
                intent = new Intent(context, NewAppUpdateActivity.class);
            } else if ("Filter".equalsIgnoreCase(linkEntity.getHost())) {
                intent = new Intent(context, FilterActivity.class);
            } else if ("Category".equalsIgnoreCase(linkEntity.getHost())) {
                intent = new Intent(context, CategoryActivity.class);
            } else if ("VideoSubscribeAuthorList".equals(linkEntity.getHost())) {
                intent = new Intent(context, SubscribeAuthorListActivity.class);
            } else if ("VideoShort".equalsIgnoreCase(linkEntity.getHost()) || "VideoLong".equalsIgnoreCase(linkEntity.getHost())) {
                // Starts player preloading before the detail screen exists. It passes the server
                // URL plus the detail URL built from the link, and a flag that is true only when
                // the current page matches a fixed page name.
                VideoPlayerManager.getInstance().preLoad(linkEntity, NetConfig.getServerUrl() + NewShortVideoDetailActivity.buildUrl(linkEntity, false, null), TextUtils.equals(PageUtils.getInstance().getCurrentAppPage(), "\u77ed\u89c6\u9891\u8be6\u60c5\u9875\u9762V2"));
                intent = new Intent(context, NewShortVideoDetailActivity.class);
                intent.putExtra("_lp", linkEntity.getParams("_lp"));
                // target_addition is the last entry of referenceLink. For a null or empty list it
                // is null; for example, ["a","b"] gives "b".
                intent.putExtra("target_addition", referenceLink != null && referenceLink.size() > 0 ? referenceLink.get(referenceLink.size() - 1) : null);
                // 来自Intent或Push时添加from_link参数
                if ("Intent".equalsIgnoreCase(outFromPage) || "Push".equalsIgnoreCase(outFromPage)) {
                    intent.putExtra("from_link", outFromPage);
                }
                // When the caller is IntentActivity, it is finished here, before the detail
                // activity is started further down. It therefore does not stay in the back stack
                // beneath the detail screen.
                if (context instanceof IntentActivity) {
                    ((IntentActivity) context).finish();
                }
                // Inline playback position, id and goto flag are copied by key. A missing key
                // yields 0, null or false, and the full extras bundle is merged again at the end.
                if (extras != null) {
                    intent.putExtra("inline_current_position", extras.getInt("inline_current_position"));
                    intent.putExtra("inline_id_current", extras.getString("inline_id_current"));
                    intent.putExtra("inline_goto_detail", extras.getBoolean("inline_goto_detail"));
                }

            } else if ("Offline".equalsIgnoreCase(linkEntity.getHost())) {
                String position = linkEntity.getParams("position");
                // The position parameter is consulted only when the caller gave no page. For
                // example, outFromPage null and position "op-mine-2" yields fromPage "Mine".
                if (outFromPage == null) {
                    if (position != null && position.contains("op-mine")) {
                        // 直接认为从"我的"栏目进入的
                        fromPage = "Mine";
                    }
                }

                intent = MyOfflineActivity.createIntent(context);
                // from_page is attached only for this fixed set of page tags, compared without
                // regard to case; any other value leaves the extra absent.
                if ("Hot".equalsIgnoreCase(fromPage) || "Main".equalsIgnoreCase(fromPage) || "VideoLong".equalsIgnoreCase(fromPage) || "VideoShort".equalsIgnoreCase(fromPage)
                        || "Search".equalsIgnoreCase(fromPage) || "Mine".equalsIgnoreCase(fromPage) || "FinishedOffline".equalsIgnoreCase(fromPage)) {

                    intent.putExtra("from_page", fromPage);
                }
            } else if ("History".equalsIgnoreCase(linkEntity.getHost())) {
                intent = HistoryPlayActivity.createIntent(context);
            } else if ("VipCenter".equalsIgnoreCase(linkEntity.getHost())) {
                intent = VipCenterActivity.createIntent(context);
            } else if("PurchaseRecord".equalsIgnoreCase(linkEntity.getHost())){
                intent = PurchaseRecordActivity.createIntent(context);
            } else if ("MessageCenter".equalsIgnoreCase(linkEntity.getHost())) {
                //消息中心
                intent = new Intent(context, MessageCenterActivity.class);
            } else if ("mySubscribed".equalsIgnoreCase(linkEntity.getHost())) {
                //我的关注
                intent = new Intent(context, MySubscribedActivity.class);
            } else if ("MessageSetting".equalsIgnoreCase(linkEntity.getHost())) {
                intent = new Intent(context, MessageSettingActivity.class);
            } else if ("Setting".equalsIgnoreCase(linkEntity.getHost())) {
                intent = new Intent(context, SettingActivity.class);
            } else if ("About".equalsIgnoreCase(linkEntity.getHost())) {
                intent = new Intent(context, AboutActivity.class);
            } else if ("UserFeedback".equalsIgnoreCase(linkEntity.getHost())) {
                intent = new Intent(context, UserFeedbackActivity.class);
                intent.putExtra("from_link", outFromPage);
            } else if ("Favor".equalsIgnoreCase(linkEntity.getHost())) {
                //短视频收藏夹
                intent = ShortVideoFavorActivity.createIntent(context);
            } else if ("Linker".equalsIgnoreCase(linkEntity.getHost())) {
                // Launches the action directly and leaves intent null, so control continues to the
                // superclass fallback at the end of the method. The same holds for Intenter below.
                CommonLauncher.launchLinkerAction(context, linkEntity, LinkEntity.convert(referenceLink));
            } else if ("Intenter".equalsIgnoreCase(linkEntity.getHost())) {
                CommonLauncher.launchIntenterAction(context, linkEntity, LinkEntity.convert(referenceLink));
            } else if("PurchaseVip".equalsIgnoreCase(linkEntity.getHost())){
                intent = PurchaseVipActivity.createIntent(context);
            } else if ("UnlineServer".equalsIgnoreCase(linkEntity.getHost())) {
                intent = new Intent(context, UnlineMineActivity.class);
            } else if ("Debug".equalsIgnoreCase(linkEntity.getHost())) {
                // The debug screen opens only when a marker file exists under the storage path.
                // Without it, the link is handed to the superclass with the reference list
                // dropped.
                String debugFile = StorageUtils.getStoragePath(context, false) + "/midavia_debug";
                if (FileUtils.isFileExist(debugFile)) {
                    intent = new Intent(context, DebugActivity.class);
                    intent.setData(linkEntity.getLinkUri());
                } else {
                    return super.openLink(context, target, null, extras, fromPage, requestCode);
                }
            } else if ("h5internal".equalsIgnoreCase(linkEntity.getHost())) {
                intent = new Intent(context, H5Activity.class);
                setUrlData(intent, linkEntity.getParams("url"));
            } else if ("H5Player".equalsIgnoreCase(linkEntity.getHost())) {
                intent = new Intent(context, H5PlayerActivity.class);
                setUrlData(intent, linkEntity.getParams("url"));
            } else if ("UserCoin".equalsIgnoreCase(linkEntity.getHost())) {
                intent = new Intent(context, H5_MyGoldActivity.class);
            } else if ("UserRedPackage".equalsIgnoreCase(linkEntity.getHost())) {
                intent = new Intent(context, H5_RedPackageActivity.class);
            } else if ("UserTask".equalsIgnoreCase(linkEntity.getHost())) {
                intent = new Intent(context, H5_TaskListActivity.class);
            } else if ("offlineplayer".equalsIgnoreCase(linkEntity.getHost())) {
                // Playback is handed off entirely and the method returns false, with no intent
                // extras or flags applied.
                BrowserPlayOfflineUtils.playOfflineVideo(context, linkEntity);
                return false;
            } else if ("Author".equals(linkEntity.getHost())) {
                intent = new Intent(context, AuthorDetailActivity.class);
                if (extras != null) {
                    intent.putExtra("author_detail_from_position", extras.getInt("author_detail_from_position"));
                    intent.putExtra("author_detail_author_id", extras.getString("author_detail_author_id"));
                }
            } else if ("intentToUri".equals(linkEntity.getHost())) {
                // Parses an intent URI taken from a link parameter. The component and selector are
                // cleared, the BROWSABLE category is added, and the four URI-grant flags are
                // stripped, so the result resolves only through normal intent matching.
                String intentToUri = linkEntity.getParams("intent_to_uri");
                try {
                    intent = Intent.parseUri(intentToUri, 0);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.setFlags(removeFlag(intent.getFlags(), Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                } catch (URISyntaxException e) {
                    // On a syntax error intent stays null and the link goes to the superclass
                    // fallback.
                    e.printStackTrace();
                }
            }else if("play_download_offline".equals(linkEntity.getHost())){
                intent = DownloadPlayOfflineUtils.getDownloadOfflineIntent(context, linkEntity.getParams("eid"),
                                linkEntity.getParams("vid"),
                                linkEntity.getParams("cp"),
                                linkEntity.getParams("category"));
            }else if ("TvShopMiniProgram".equals(linkEntity.getHost())) {
                String path = linkEntity.getParams("path");
                // Returns the result of the WxUtils call directly, without building an intent or
                // adding the common extras.
                return WxUtils.getInstance().toMiTvShopWXMiniProgram(context, path);
            } else if ("VideoSmallSecPage".equalsIgnoreCase(linkEntity.getHost())) {//小视频二级页
                intent = new Intent(context, SmallVideoHomeActivity.class);
                // extras is created when absent because setSmallVideoList writes into it. The
                // bundle is merged into the intent at the end of the method.
                if (extras == null) {
                    extras = new Bundle();
                }
                setSmallVideoList(linkEntity, extras);
            } else if ("VideoSmallAuthorPage".equalsIgnoreCase(linkEntity.getHost())) {
                intent = new Intent(context, SmallVideoAuthorPageActivity.class);
            } else if ("NewVipPage".equals(linkEntity.getHost())) {
                intent = new Intent(context, NewVipCenterActivity.class);
            }
        } else if ("http".equalsIgnoreCase(linkEntity.getScheme())
                || "https".equalsIgnoreCase(linkEntity.getScheme())) {

            // An http(s) link whose host is the app package is unwrapped: its link parameter is
            // opened with ACTION_VIEW. An empty parameter leaves intent null and triggers the
            // fallback.
            if ("com.pritenor.video".equalsIgnoreCase(linkEntity.getHost())) {
                // 取出link参数并打开
                String tempUrl = linkEntity.getParams("link");
                if (!TxtUtils.isEmpty(tempUrl)) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(tempUrl));
                }
            } else if ("h5internal".equalsIgnoreCase(linkEntity.getHost())) {
                    // Unlike the fv h5internal branch, the H5Activity intent is created even when
                    // url is empty; it then carries no data.
                    intent = new Intent(context, H5Activity.class);
                    String tempUrl = linkEntity.getParams("url");
                    if (!TxtUtils.isEmpty(tempUrl)) {
                        intent.setData(Uri.parse(tempUrl));
                    }
            }
        } else if ("qsb".equalsIgnoreCase(linkEntity.getScheme())) {
            // The ACTION_VIEW intent is kept even when the link's Uri is null or empty, in which
            // case it is started without data.
            intent = new Intent(Intent.ACTION_VIEW);
            Uri qsbUri = linkEntity.getLinkUri();
            if (qsbUri != null && !TxtUtils.isEmpty(qsbUri.toString())) {
                intent.setData(qsbUri);
            }
        } else if ("mv".equalsIgnoreCase(linkEntity.getScheme())) {
            long currentClickTime = System.currentTimeMillis();
            // Clicks within 3000 ms of the last accepted mv click return false. A rejected click
            // does not update mLastClickTime: accepted at 10000, rejected at 12500, accepted at
            // 13100 (13100 - 10000 = 3100 > 3000).
            if (currentClickTime - mLastClickTime <= CLICK_TIME_SPAN) {// 3秒内进来
                return false;
            }
            mLastClickTime = currentClickTime;

            start_by_mag = true;

            // The target is rewritten before use. Both the ACTION_VIEW data below and any fallback
            // for an unmatched mv host receive the rewritten string.
            target = PageInfoUtils.getRealUrlOnActive(target);
            // All five recognised mv hosts build the same ACTION_VIEW intent on the rewritten
            // target; any other host leaves intent null and goes to the fallback.
            if ("VideoLong".equalsIgnoreCase(linkEntity.getHost())) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(target));
            } else if("LiveTV".equalsIgnoreCase(linkEntity.getHost())){
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(target));
            } else if("LiveTVChannel".equalsIgnoreCase(linkEntity.getHost())){
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(target));
            } else if("MccTV".equalsIgnoreCase(linkEntity.getHost())){
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(target));
            }  else if("MccVideoLong".equalsIgnoreCase(linkEntity.getHost())){
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(target));
            }else {
                intent = null;
            }
        }


        // Every route that produced no intent ends here. The superclass gets the possibly
        // rewritten target and fromPage, with the reference list replaced by null.
        if (intent == null) {
            return super.openLink(context, target, null, extras, fromPage, requestCode);
        }

        // task_id is the calling activity's task id, or -1 when the context is not an Activity.
        intent.putExtra("task_id", (context instanceof Activity ? ((Activity)context).getTaskId() : -1));
        // These common extras are written before the caller's extras are merged, so a same-named
        // key in extras, such as link, overrides them.
        intent.putExtra("link", linkEntity.getLink());
        intent.putExtra("back_scheme", linkEntity.getParams("back_scheme"));
        intent.putExtra("is_to_comment", linkEntity.getParams("is_to_comment"));
        intent.putExtra("is_show_episode_list", linkEntity.getParams("is_show_episode_list"));
        super.appendCallingRef2Intent(context, intent);

        // RESET_TASK_IF_NEEDED is added to every launch here. It is removed again below when
        // starting from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        if (start_by_mag) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        if (extras != null) {
            intent.putExtras(extras);
        }

        try {
            // A positive requestCode asks for a result only when the context is an Activity.
            // Otherwise the intent is started plainly and no result is delivered.
            if (requestCode > 0) {
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, requestCode);
                } else if (context instanceof FragmentActivity) {
                    ((FragmentActivity) context).startActivityForResult(intent, requestCode);
                } else {
                    // A non-Activity context needs NEW_TASK to start an activity.
                    // RESET_TASK_IF_NEEDED is cleared with removeFlag, keeping all other bits.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    int newFlag = removeFlag(intent.getFlags(), Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.setFlags(newFlag);
                    context.startActivity(intent);
                }
            } else {
                if (context instanceof Activity) {
                    ((Activity) context).startActivity(intent);
                } else if (context instanceof FragmentActivity) {
                    ((FragmentActivity) context).startActivity(intent);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    int newFlag = removeFlag(intent.getFlags(), Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.setFlags(newFlag);
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            // Launch failures are logged and swallowed, so the method still returns true after a
            // failed start.
            LogUtils.d("ChannelPageActivity", e.getMessage());
            LogUtils.catchException(this, e);
        }
        return true;
    }

    /**
     * Delegates to DataUtils to finish activities other than the given listener.
     */
    public void finishActivityExcept(IActivityListener except) {
        DataUtils.getInstance().runUIFinishExcept(except);
    }

    @Override
    public void exitApp() {
        // Tears down app-wide UI and manager state: guide animations, dialogs, layers, pending
        // ajax entities, open activities, the message center, focus tracking and favourite query
        // callbacks. The process itself keeps running; see exitProcess.
        LogUtils.d(this, "exitApp", "exitApp");

        GuideAnimationManager.getInstance().stopGuideShowTask();
        DialogUtils.dismissAll();
        LayerUtils.getInstance().clearAll();
        AjaxUtils.getInstance().clearAjaxEntity();
        DataUtils.getInstance().runUIFinish();
        MessageCenterManager.getInstance().stop();
        ActivityFocusManager.getInstance().clear();
        FavouriteManager.getInstance(VApplication.getApplication()).clearQueryFavouriteCallBack();
        LogUtils.d(this, "exitApp", "exitApp finished");
    }

    public void exitProcess(int delay) {
        // A positive delay posts System.exit(0) on the UI handler after that delay. Zero or a
        // negative value exits at once on the calling thread.
        if (delay > 0) {
            AsyncTaskUtils.runOnUIHandler(new Runnable() {
                @Override
                public void run() {
                    System.exit(0);
                }
            }, delay);
        } else {
            System.exit(0);
        }
    }

    /**
     * Only two ref values act: "small_video_ref_home" builds the shared list, and an empty or null
     * ref copies link parameters into extras. Any other ref leaves both untouched.
     */
    private void setSmallVideoList(LinkEntity linkEntity, Bundle extras) {
        /**
         * ref为small_video_ref_home时，用extras组织可展示的SmallVideoList数据放到CEntitys里；
         * ref为空时，从链接中取出ref和vid放到extras里
         */
        String ref = extras.getString("small_video_ref");
        if (TextUtils.equals("small_video_ref_home", ref)) {
            // Builds one SmallVideoEntity from extras keys and publishes it as a one-element list
            // through CEntitys.setSmallVideoList, replacing what the small-video screen will read.
            SmallVideoEntity smallVideoEntity = new SmallVideoEntity();
            smallVideoEntity.setTarget(linkEntity.getLink());//目标
            smallVideoEntity.setDuration(extras.getFloat("video_duration"));
            smallVideoEntity.setShareUrl(extras.getString("small_video_share_url"));
            smallVideoEntity.setGroupSource(extras.getString("group_source"));
            String likeCountStr = extras.getString("like_count");
            String groupIDStr = extras.getString("group_id");
            long groupID = 0;
            int diggCount = 0;
            int shareCount = 0;
            int commentCount = 0;
            // The four parses share one try block, so the first failure stops the rest. With
            // comment count "12" and share count "abc", commentCount is 12 while shareCount,
            // groupID and diggCount stay 0. A missing key also throws NumberFormatException.
            try {
                commentCount = Integer.valueOf(extras.getString("small_video_comment_count"));
                shareCount = Integer.valueOf(extras.getString("share_count"));
                groupID = Long.valueOf(groupIDStr);
                diggCount = Integer.valueOf(likeCountStr);
            } catch (NumberFormatException e) {
                // 解析失败时，其余数值保持为0
            }
            smallVideoEntity.setCommentCount(commentCount);
            // An unparsed or missing group id is stored as the string "0".
            smallVideoEntity.setGroupID(String.valueOf(groupID));
            smallVideoEntity.setDiggCount(diggCount);
            smallVideoEntity.setVideoId(extras.getString("vid"));
            List<SmallVideoEntity.ImageList> imageLists = new ArrayList<>();
            SmallVideoEntity.ImageList imgs = new SmallVideoEntity.ImageList();
            imgs.setUrl(extras.getString("cover_url"));
            imageLists.add(imgs);
            smallVideoEntity.setCoverImageList(imageLists);

            SmallVideoEntity.UserInfo userInfo = new SmallVideoEntity.UserInfo();
            userInfo.setUserId(extras.getString("user_id"));
            userInfo.setAvatarUrl(extras.getString("avatar_url"));
            userInfo.setName(extras.getString("small_video_name"));
            // A missing follow flag defaults to false.
            userInfo.setFollowed(extras.getBoolean("small_video_is_followed", false));
            userInfo.setHomePage(extras.getString("home_page"));
            smallVideoEntity.setUserInfo(userInfo);
            smallVideoEntity.setShareCount(shareCount);

            List<BaseEntity> smallVideoList = new ArrayList<>();
            smallVideoList.add(smallVideoEntity);
            CEntitys.setSmallVideoList(smallVideoList);
        } else if (TextUtils.isEmpty(ref)) {
            setSmallVideoVid(linkEntity, extras);
        }
    }

    /**
     * 从linkentity中取出vid数据，取出以后放到extras里，供smallvideo使用
     */
    private void setSmallVideoVid(LinkEntity linkEntity, Bundle extras) {
        //解析 vid (参数名: video_id)，并追加到extras
        if (linkEntity == null) {
            return;
        }
        // The link's ref parameter is stored under small_video_ref, and its video_id parameter
        // under video_id. Each is written only when non-empty, so existing values in extras
        // survive otherwise.
        String ref = linkEntity.getParams("ref");
        if (!TextUtils.isEmpty(ref)) {
            extras.putString("small_video_ref", ref);
        }
        String vid = linkEntity.getParams("video_id");
        if (!TextUtils.isEmpty(vid)) {
            extras.putString("video_id", vid);
        }
    }

    /**
     * 确认下载缓存是否存在且已下载完成, 是则返回true
     */
    private boolean existOfflineVideo(Context context, String target) {
        // A target that does not start with "entity/" gives a null vid, and the method returns
        // false without querying the database.
        String vid = getVidByUrl(target);
        if (vid != null) {
            OfflineEntity offlineEntity = OfflineDBManager.getInstance(context).getTaskByVid(vid);
            // True only when a task exists for the vid and its download status equals
            // STATUS_SUCCESS; any other status, such as in progress, returns false.
            if (offlineEntity != null && offlineEntity.getDownloadStatus() == OfflineConstants.STATUS_SUCCESS) {
                return true;
            }
        }
        return false;
    }

    private String getVidByUrl(String target) {
        String vid = null;
        if (target != null && target.startsWith("entity/")) {
            // Keeps everything after the first slash: "entity/abc@7" gives "abc@7", and "entity/"
            // gives an empty string.
            vid = target.substring(target.indexOf("/") + 1);
        }
        return vid;
    }

    /*
        取出vid中"@"之后的部分，没有"@"时返回vid本身
     */
    private String getEidByVid(String vid) {
        if (vid != null && vid.contains("@")) {
            // Splits at the first "@" only: "a@b@c" gives "b@c".
            return vid.substring(vid.indexOf("@") + 1);
        }

        return vid;
    }

    //mv链接两次点击的最小间隔(毫秒)
    private static final int CLICK_TIME_SPAN = 3000;
    //点击时间
    private long mLastClickTime = 0;

    /**
     * Lazily creates the instance with double-checked locking on the class and stores it in
     * mInstance. The stored value is cast to VUtils on return.
     */
    public static VUtils getInstance() {
        if (mInstance == null) {
            synchronized (VUtils.class) {
                if (mInstance == null) {
                    mInstance = new VUtils();
                }
            }
        }
        return (VUtils) mInstance;
    }

    @Override
    public boolean openHostLink(Context context, String host, Bundle extras, String fromPage,
                                int requestCode) {
        // Builds a link from the host alone via VEntitys.createLinkHost and routes it through
        // openLink with no reference list.
        return openLink(context, VEntitys.createLinkHost(host), null, extras, fromPage,
                requestCode);
    }

    private int removeFlag(int oldFlag, int removeFlag){
        // Clears the given bits and keeps the rest: 0x30 with removeFlag 0x10 gives 0x20.
        return oldFlag & ~removeFlag;
    }

    /**
     * Sets the link's url as the intent's data; a link without url leaves the data unset.
     */
    private static void setUrlData(Intent intent, String url) {
        if (!TxtUtils.isEmpty(url)) {
            intent.setData(Uri.parse(url));
        }
    }
}
