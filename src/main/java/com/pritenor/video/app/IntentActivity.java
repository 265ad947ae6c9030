/*
 * Turns an incoming intent into in-app navigation: it checks that the online service is on, works
 * out a referer code, routes the intent's action and data Uri to a page, and closes itself.
 * initViewsValue starts a chain of three named steps in runAction. The first two only forward, and
 * the third either parses at once or first shows a dialog whose confirm button switches the online
 * service on and whose cancel button finishes the activity. parseAction sends links with proxy=1
 * to the channel presenter and every other link to enterDetailPage. enterDetailPage tries the
 * newer scheme handling in parseV2Action and falls back to the older scheme, host and path table
 * in parseV1Action. mReferCode is set before routing and is the referer passed to every link those
 * two parsers open.
 */
package com.pritenor.video.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pritenor.video.R;
import com.pritenor.video.VCodes;
import com.pritenor.video.VEntitys;
import com.pritenor.video.VUtils;
import com.pritenor.video.common.data.Settings;
import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.core.ext.CoreOnlineActivity;
import com.pritenor.video.core.utils.CoreDialogUtils;
import com.pritenor.video.feature.channel.feature.direct.ChannelPageDirectContract;
import com.pritenor.video.feature.channel.feature.direct.ChannelPageDirectPresenter;
import com.pritenor.video.feature.localpush.notification.NotificationReceiver;
import com.pritenor.video.feature.mine.unline.SettingsSwitcherUtils;
import com.pritenor.video.framework.log.LogUtils;
import com.pritenor.video.framework.page.PageUtils;
import com.pritenor.video.framework.unline.OnlineServerStatisticsUtils;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.MiuiUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.utils.PushReporter;

/**
 * The presenter built below receives this activity as its view. enterChannelPage and
 * enterDetailPage are the view-side entry points that open the target page and then finish.
 */
public class IntentActivity extends CoreOnlineActivity implements ChannelPageDirectContract.View{

    /**
     * These step names exist only to drive the runAction chain. Steps 1 and 2 forward straight to
     * the next step, so only step 3 does any work.
     */
    private static final String ACTION_STEP1_CLAUSE = "ACTION_STEP1_CLAUSE";
    private static final String ACTION_STEP2_GRANT_PERMISSION = "ACTION_STEP2_GRANT_PERMISSION";
    private static final String ACTION_STEP3_ONLINESERVICE = "ACTION_STEP3_ONLINESERVICE";

    /**
     * Referer handed to every page opened by the V1 and V2 parsers. It is "Push" for own-package
     * calls with ref=Push, null for other own-package calls or when ui contains nocoinbar, and
     * "Intent" for calls from other packages.
     */
    private String mReferCode;
    /**
     * As a field initializer, this runs during object construction, before onCreate and before the
     * activity's base Context is attached. The presenter's constructor therefore cannot use this
     * activity as a working Context.
     */
    private ChannelPageDirectPresenter mChannelPagePresenter = new ChannelPageDirectPresenter(this);

    public static final String V1_SCHEME_HTTP = "http";
    public static final String V1_SCHEME_HTTPS = "https";
    public static final String V1_SCHEME_MIDAVIA = "midavia";

    /**
     * An http or https link whose host equals the application id matches a branch in parseV1Action
     * but opens nothing there.
     */
    public static final String V1_HOST_COM_MIUI_VIDEO = AppConfig.APPLICATION_ID;
    public static final String V1_HOST_VIDEO = "video";
    public static final String V1_HOST_TVLIVE = "tvlive";

    public static final String V1_ACTION_VIDEO_PLAY =  "duokan.intent.action.VIDEO_PLAY";
    public static final String V1_ACTION_APP_SETTINGS = "miui.intent.action.APP_SETTINGS";
    public static final String V1_ACTION_SEARCH = "android.intent.action.SEARCH";
    public static final String V1_ACTION_PLAY_BY_HTML5 = "duokan.intent.action.PLAY_BY_HTML5";
    public static final String V1_ACTION_LOCAL_VIDEO_PLAY = "com.pritenor.videoplayer.LOCAL_VIDEO_PLAY";

    /**
     * Path prefixes are tested with startsWith, so /player also matches /player/abc. The order of
     * the else-if chain in parseV1Action decides which branch takes a path.
     */
    public static final String V1_PLAYER =  "/player";
    public static final String V1_HOME =  "/home";
    public static final String V1_DETAIL =  "/detail";
    public static final String V1_CHANNEL =  "/channel";
    public static final String V1_LIVE =  "/live";
    public static final String V1_ALBUM =  "/album";
    public static final String V1_SEARCH =  "/search";
    public static final String V1_PEOPLE = "/people";
    public static final String V1_USER = "/user";
    public static final String V1_SETTING = "/setting";
    public static final String V1_OFFLINEPLAYER = "/offlineplayer";
    public static final String V1_CHANNELFILTER = "/channelfilter";
    public static final String V1_H5INTERNAL = "/h5internal";
    public static final String V1_INTENT = "/intent";
    public static final String V1_H5PLAYER = "/h5player";
    public static final String V1_DEBUG = "/debug";

    /**
     * Keys used to rewrite an incoming query: the id parameter name is replaced by url= plus an
     * optional channel/ or entity/ prefix. An id ending in .r is treated as a channel.
     */
    public static final String KEY_URL_ = "url=";
    public static final String KEY_CHANNEL_ = "channel/";
    public static final String KEY_ENTITY_ = "entity/";
    public static final String KEY__R = ".r";
    public static final String KEY_FEED_ = "feed/";
    public static final String KEY_RID = "rid";
    public static final String KEY_ID = "id";
    public static final String KEY_ID_V3 = "id_v3";
    public static final String KEY_KW = "kw";
    public static final String KEY_QQ= "qq";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intent);
        MiuiUtils.setTranslucentStatus(this, true);
    }

    @Override
    protected void initBase() {

    }

    @Override
    public void initFindViews() {

    }

    @Override
    public void initViewsValue() {
        // Starts the step chain. Everything from the online-service check to routing and finish()
        // follows from this call.
        runAction(ACTION_STEP1_CLAUSE, 0,null);
    }

    @Override
    public void initViewsEvent() {

    }

    @Override
    public void runAction(String action, int value, Object object) {
        if (ACTION_STEP1_CLAUSE.equals(action)) { runAction(ACTION_STEP2_GRANT_PERMISSION,0,null);
        } else if (ACTION_STEP2_GRANT_PERMISSION.equals(action)) { runAction(ACTION_STEP3_ONLINESERVICE,0,null);
        } else if (ACTION_STEP3_ONLINESERVICE.equals(action)) { if (Settings.isOnlineServerOn(mContext)){
                parseAction(getIntent().getAction());
            }else {
                // With the service off, nothing is parsed until the user answers. The first
                // listener dismisses the dialog and finishes without routing. The second turns the
                // service on, records the switch together with the intent action, and then routes
                // the same intent.
                CoreDialogUtils.showOnlineService(mContext, CoreDialogUtils.DialogOnlineService.OPEN_ONLINESERVICE,
                        new View.OnClickListener() { @Override public void onClick(View v) { CoreDialogUtils.dismiss(mContext); finish(); } },
                        R.string.comfirm_open,
                        new View.OnClickListener() { @Override public void onClick(View v) { CoreDialogUtils.dismiss(mContext);
                                SettingsSwitcherUtils.setOnlineServerOn(mContext,true);
                                OnlineServerStatisticsUtils.switchStateFromOut(getIntent().getAction(),true);
                                parseAction(getIntent().getAction());
                        } });
            }
        }
    }

    /**
     * Routes one intent. A null or empty action ends the activity at once. Otherwise the referer
     * is worked out, ui flags are applied, and the link goes to the presenter or the detail path,
     * followed in both cases by notification handling.
     */
    private void parseAction(String mIntentAction) {
        if (TxtUtils.isEmpty(mIntentAction)) { finish();return; }

        // Built from the intent's data Uri, which may be absent. parseV2Scheme and the ACTION_VIEW
        // branch of parseV1Action check for a null entity or empty link before reading it.
        LinkEntity mLinkEntity = new LinkEntity(getIntent().getData());
        // Only a call from this same package can carry the Push referer. A null calling package
        // compares unequal in equalsIgnoreCase, so it also yields "Intent".
        if (getPackageName().equalsIgnoreCase(MiuiUtils.getCallingPackage(this))) {
            if ("Push".equalsIgnoreCase(mLinkEntity.getParams("ref"))) {
                mReferCode = "Push";
            } else {
                mReferCode = null;
            }
        } else {
            mReferCode = "Intent";
        }
        // Runs after the referer is chosen so that a nocoinbar flag can override it. For example,
        // ui=full_nocoinbar splits into full and nocoinbar and clears mReferCode.
        if (!TxtUtils.isEmpty(mLinkEntity.getParams("ui"))) { parseUIParams(mLinkEntity.getParams("ui").split("_")); }
        LogUtils.d(this, "parseAction", "getLinkUri= " + mLinkEntity.getLinkUri() + "  mReferCode=" + mReferCode);

        String proxyS = mLinkEntity.getParams("proxy");

        // Only the exact value "1" selects the presenter path. Values such as "true" or " 1", or
        // an absent proxy parameter, go to enterDetailPage.
        if(!TextUtils.isEmpty(proxyS) && "1".equals(proxyS)){
            parseChannelAction(mIntentAction, mLinkEntity);
        }else{
            enterDetailPage(mIntentAction, mLinkEntity);
        }

        // Runs after routing in both cases. On the detail path finish() has already been called,
        // but finish only requests the end of the activity, so this activity is still passed in as
        // the Context.
        parseNotificationAction(mLinkEntity);
    }

    /**
     * The newer handling is tried only for ACTION_VIEW. Any other action returns false, so
     * enterDetailPage falls back to parseV1Action.
     */
    private boolean parseV2Action(String mIntentAction, LinkEntity mLinkEntity) {
        if (Intent.ACTION_VIEW.equalsIgnoreCase(mIntentAction)) {
            return parseV2Scheme(mLinkEntity);
        }
        return false;
    }

    private boolean parseV2Scheme(LinkEntity mLinkEntity) {
        // A missing entity or empty link returns false, leaving the link to parseV1Action.
        if (EntityUtils.isNull(mLinkEntity) || TxtUtils.isEmpty(mLinkEntity.getLink())) { return false;}

        // Only SCHEME_FV, http and https are handled here; any other scheme returns false and is
        // left to parseV1Action.
        if (VCodes.SCHEME_FV.equalsIgnoreCase(mLinkEntity.getScheme())||
                V1_SCHEME_HTTP.equalsIgnoreCase(mLinkEntity.getScheme()) ||
                V1_SCHEME_HTTPS.equalsIgnoreCase(mLinkEntity.getScheme())) {

            // The Intenter host reports success without opening anything. This stops the V1
            // fallback, so enterDetailPage just finishes.
            if ("Intenter".equalsIgnoreCase(mLinkEntity.getHost())) {
                return true;
            } else if ("AISearch".equalsIgnoreCase(mLinkEntity.getHost())) {
                // AISearch opens the whole link with the back-finish bundle, and every other host
                // opens it without extras. In both cases openLink's result becomes the return
                // value, so a false from it lets parseV1Action try the same link.
                return VUtils.getInstance().openLink(mContext, mLinkEntity.getLink(), null,
                        VEntitys.getBackFinishBundle(null), mReferCode, 0);
            } else {
                return VUtils.getInstance().openLink(mContext, mLinkEntity.getLink(), null, null, mReferCode, 0);
            }
        }
        return false;
    }

    /**
     * Older routing, first by action and then by the midavia scheme's host and path. Every path
     * ends by returning false, and each page it opens goes through VUtils with mReferCode as the
     * referer.
     */
    private boolean parseV1Action(String mIntentAction, LinkEntity mLinkEntity) {
        if (V1_ACTION_APP_SETTINGS.equalsIgnoreCase(mIntentAction)) {
            VUtils.getInstance().openHostLink(mContext,"Mine",null , mReferCode, 0);
        } else if (V1_ACTION_SEARCH.equalsIgnoreCase(mIntentAction)) {
            VUtils.getInstance().openHostLink(mContext,"Search",null , mReferCode,0);
        } else if (V1_ACTION_LOCAL_VIDEO_PLAY.equalsIgnoreCase(mIntentAction)) {
            // Local play, video play and HTML5 play actions open nothing here, but enterDetailPage
            // still finishes the activity.
            return false;
        } else if (V1_ACTION_VIDEO_PLAY.equalsIgnoreCase(mIntentAction) ||
                V1_ACTION_PLAY_BY_HTML5.equalsIgnoreCase(mIntentAction)) {
            return false;
        } else if (Intent.ACTION_VIEW.equalsIgnoreCase(mIntentAction)) {
            // Same guard as parseV2Scheme: a missing entity or empty link opens nothing.
            if (EntityUtils.isNull(mLinkEntity) || TxtUtils.isEmpty(mLinkEntity.getLink())) { return false;}
            if (V1_SCHEME_MIDAVIA.equalsIgnoreCase(mLinkEntity.getScheme())) {
                if (V1_HOST_VIDEO.equalsIgnoreCase(mLinkEntity.getHost())) {
                    // The prefix tests run in order and the first matching branch wins.
                    if (mLinkEntity.getPath().startsWith(V1_HOME)) {
                        VUtils.getInstance().openHostLink(mContext, "Main", null ,
                                mReferCode, 0);
                    } else if (mLinkEntity.getPath().startsWith(V1_DETAIL)) {
                        // Without id_v3, the legacy id becomes the url parameter: query
                        // id=123&ref=Push gives ?url=123&ref=Push, which is opened under the
                        // VideoLong host. When id_v3 is present, the key id_v3= is renamed
                        // instead.
                        if (TxtUtils.isEmpty(mLinkEntity.getParams(KEY_ID_V3))) {
                            String placeHolder = "?" + mLinkEntity.getQuery().replaceFirst(KEY_ID + "=", KEY_URL_);
                            VUtils.getInstance().openLink(mContext, VEntitys.createLinkHostPathParams("VideoLong", placeHolder),
                                    null, null, mReferCode, 0);
                        } else {
                            String placeHolder = "?" + mLinkEntity.getQuery().replaceFirst(KEY_ID_V3 + "=", KEY_URL_);
                            VUtils.getInstance().openLink(mContext, VEntitys.createLinkHostPathParams("VideoLong", placeHolder),
                                    null, null, mReferCode, 0);
                        }
                    } else if (mLinkEntity.getPath().startsWith(V1_ALBUM) || mLinkEntity.getPath().startsWith(V1_PLAYER)) {
                        // An id ending in .r is a channel, so id=abc.r becomes ?url=channel/abc.r
                        // for the Channel host. Any other id, such as id=42, becomes
                        // ?url=entity/42 for VideoShort and is first passed to PushReporter.
                        if (EntityUtils.isNotNull(mLinkEntity.getParams(KEY_ID)) && mLinkEntity.getParams(KEY_ID).endsWith(KEY__R)) {
                            //Channel
                            String placeHolder = "?" + mLinkEntity.getQuery().replaceFirst(KEY_ID + "=", KEY_URL_ + KEY_CHANNEL_);
                            VUtils.getInstance().openLink(mContext, VEntitys.createLinkHostPathParams("Channel", placeHolder),
                                    null, null, mReferCode, 0);
                        } else {
                            //ShortVideo
                            PushReporter.report(mLinkEntity);
                            String placeHolder = "?" + mLinkEntity.getQuery().replaceFirst(KEY_ID + "=", KEY_URL_ + KEY_ENTITY_);
                            VUtils.getInstance().openLink(mContext, VEntitys.createLinkHostPathParams("VideoShort", placeHolder),
                                    null, null, mReferCode, 0);
                        }
                    } else if (mLinkEntity.getPath().startsWith(V1_H5PLAYER) || mLinkEntity.getPath().startsWith(V1_PLAYER)) {

                    } else if (mLinkEntity.getPath().startsWith(V1_CHANNEL)) {
                        // channel paths on the video host open nothing
                    } else if (mLinkEntity.getPath().startsWith(V1_SEARCH)) {
                        // id takes precedence over kw as the search key, and with neither present
                        // Search opens bare. All three calls pass the back-finish bundle.
                        if (EntityUtils.isNotNull(mLinkEntity.getParams(KEY_ID))) {
                            VUtils.getInstance().openLink(mContext, VEntitys.createLinkHostKeyParam("Search", mLinkEntity.getParams(KEY_ID)), null,
                                    VEntitys.getBackFinishBundle(null), mReferCode, 0);
                        } else if (EntityUtils.isNotNull(mLinkEntity.getParams(KEY_KW))) {
                            VUtils.getInstance().openLink(mContext, VEntitys.createLinkHostKeyParam("Search", mLinkEntity.getParams(KEY_KW)), null,
                                    VEntitys.getBackFinishBundle(null), mReferCode, 0);
                        } else {
                            VUtils.getInstance().openLink(mContext, VEntitys.createLinkHost("Search"), null,
                                    VEntitys.getBackFinishBundle(null), mReferCode, 0);
                        }
                    } else if (mLinkEntity.getPath().startsWith(V1_PEOPLE)) {
                        //Poster
                        String placeHolder = "?" + mLinkEntity.getQuery().replaceFirst(KEY_ID + "=", KEY_URL_ + KEY_ENTITY_);
                        // Same id rewrite as the short-video case, with the entity/ prefix, but
                        // opened under the Poster host.
                        VUtils.getInstance().openLink(mContext, VEntitys.createLinkHostPathParams("Poster", placeHolder),
                                null, null, mReferCode, 0);

                    } else if (mLinkEntity.getPath().startsWith(V1_INTENT) ||
                            mLinkEntity.getPath().startsWith(V1_USER)) {

                    } else if (mLinkEntity.getPath().startsWith(V1_OFFLINEPLAYER)) {
                        // The offlineplayer, h5internal and debug paths forward the query
                        // unchanged, only prefixed with ?, to a host of the same name.
                        String placeHolder = "?" + mLinkEntity.getQuery();
                        VUtils.getInstance().openLink(mContext, VEntitys.createLinkHostPathParams("offlineplayer", placeHolder),
                                null, null, mReferCode, 0);
                    } else if (mLinkEntity.getPath().startsWith(V1_LIVE)) {
                        //LiveTV
                        if (EntityUtils.isNotNull(mLinkEntity.getParams(KEY_ID))) {
                            // Live links without an id are ignored. With one, the id is rewritten
                            // to url=entity/<id> for LiveTV.
                            String placeHolder = "?" + mLinkEntity.getQuery().replaceFirst(KEY_ID + "=", KEY_URL_ + KEY_ENTITY_);
                            VUtils.getInstance().openLink(mContext, VEntitys.createLinkHostPathParams("LiveTV", placeHolder),
                                    null, null, mReferCode, 0);
                        }
                    } else if (mLinkEntity.getPath().startsWith(V1_SETTING)) {

                    } else if (mLinkEntity.getPath().startsWith(V1_H5INTERNAL)) {
                        String placeHolder = "?" + mLinkEntity.getQuery();
                        VUtils.getInstance().openLink(mContext, VEntitys.createLinkHostPathParams("h5internal", placeHolder),
                                null, null, mReferCode, 0);
                    } else if (mLinkEntity.getPath().startsWith(V1_CHANNELFILTER)) {
                        // Filter takes only rid, as channel/<rid>, through a url-parameter link
                        // instead of the query, so all other query parameters are dropped.
                        String placeHolder = KEY_CHANNEL_ + mLinkEntity.getParams(KEY_RID);
                        VUtils.getInstance().openLink(mContext, VEntitys.createLinkHostUrlParam("Filter", placeHolder),
                                null, null, mReferCode, 0);
                    } else if (mLinkEntity.getPath().startsWith(V1_DEBUG)) {
                        String placeHolder = "?" + mLinkEntity.getQuery();
                        VUtils.getInstance().openLink(mContext, VEntitys.createLinkHostPathParams("Debug", placeHolder),
                                null, null, mReferCode, 0);
                    }

                } else if (V1_HOST_TVLIVE.equalsIgnoreCase(mLinkEntity.getHost())) {
                    //LiveTV
                    if (mLinkEntity.getPath().startsWith(V1_CHANNEL)) {
                        // The tvlive host accepts only /channel paths that carry an id, mapped to
                        // LiveTV in the same way as the video host's /live path.
                        if (EntityUtils.isNotNull(mLinkEntity.getParams(KEY_ID))) {
                            String placeHolder = "?" + mLinkEntity.getQuery().replaceFirst(KEY_ID + "=", KEY_URL_ + KEY_ENTITY_);
                            VUtils.getInstance().openLink(mContext, VEntitys.createLinkHostPathParams("LiveTV", placeHolder),
                                    null, null, mReferCode, 0);
                        }
                    }
                }
            } else if (V1_SCHEME_HTTP.equalsIgnoreCase(mLinkEntity.getScheme()) ||
                    V1_SCHEME_HTTPS.equalsIgnoreCase(mLinkEntity.getScheme())) {
                if (V1_HOST_COM_MIUI_VIDEO.equalsIgnoreCase(mLinkEntity.getHost())) {
                }
            }
        }
        return false;
    }

    /**
     * Scans every underscore-separated ui token. Only nocoinbar has an effect, and repeating it
     * changes nothing.
     */
    private void parseUIParams(String[] mUIParams) {
        if (mUIParams == null){ return;}
        for (String str : mUIParams) {
            if (TxtUtils.equals("nocoinbar", str)) {
                mReferCode = null; //表示没有Refer，也就没有coinbar
            }
        }
    }

    @Override
    public String getCallingAppRef() {
        Intent mIntent = getIntent();
        if (mIntent != null && mIntent.getData() != null) {
            // Falls back to "intent" when there is no data Uri. When there is one, the ref query
            // value is read with "intent" given as the second argument, stored in PageUtils as app
            // ref 2, and then returned.
            String ref = TxtUtils.isEmpty(mIntent.getData().getQueryParameter("ref"), "intent");
            PageUtils.getInstance().setAppRef2(ref);
            return ref;
        }
        return "intent";
    }

    private void parseChannelAction(String mIntentAction, LinkEntity mLinkEntity){
        // Hands the raw action and link to the presenter, which was constructed with this activity
        // as its view. Unlike the detail path, nothing here calls finish().
        mChannelPagePresenter.getChannelLandPage(mIntentAction,mLinkEntity);
    }

    private void parseNotificationAction(LinkEntity mLinkEntity){
        NotificationReceiver.handleNotificationAction(this, mLinkEntity);
    }

    @Override
    public void setPresenter(ChannelPageDirectContract.Presenter pPresenter) {

    }

    @Override
    public void enterDetailPage(String mIntentAction, LinkEntity mLinkEntity) {
        // V2 wins whenever it returns true, and V1 runs only on false. The activity finishes
        // either way, even if no page was opened.
        if (!parseV2Action(mIntentAction, mLinkEntity)) {
            parseV1Action(mIntentAction, mLinkEntity);
        }
        finish();
    }

    @Override
    public void enterChannelPage(String action, LinkEntity channelResp) {
        // Copies the link's ref and id parameters into the bundle as ref and entity_id. The link
        // is opened with the fixed referer "ChannelPage" instead of mReferCode.
        Bundle bundle = new Bundle();
        bundle.putString("ref",channelResp.getParams("ref"));
        bundle.putString("entity_id",channelResp.getParams("id"));
        VUtils.getInstance().openLink(this, channelResp.getLink(), null, bundle,"ChannelPage", 0);
        finish();
    }

    @Override
    public String getPageName() {
        return "IntentActivityV2";
    }

    @Override
    public void onUIRefresh(String action, int uiRefReason, Object o) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Counterpart of handing this activity to the presenter at construction: the view is
        // detached when the activity is destroyed.
        if (mChannelPagePresenter != null) {
            mChannelPagePresenter.detachView();
        }
    }
}
