package com.pritenor.video.core;

import android.content.Intent;
import android.os.Bundle;

import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.core.entity.ChannelEntity;
import com.pritenor.video.core.entity.ChannelListEntity;
import com.pritenor.video.core.entity.StartupEntity;
import com.pritenor.video.core.feature.maskview.entity.GuideSettingEntity;
import com.pritenor.video.core.feature.maskview.entity.GuideSettingListEntity;
import com.pritenor.video.feature.usergrowth.UserEntity;
import com.pritenor.video.framework.FEntitys;
import com.pritenor.video.framework.entity.BaseEntity;
import com.pritenor.video.framework.utils.DataUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.net.URLEncoder;
import java.util.List;

/**
 * VideoHome的Entity
 */
public class CEntitys extends FEntitys {
    /**
     * 获取用户引导层设置实体
     */
    public static GuideSettingEntity getGuideSettingEntity(String tabId, int guideType) {
        // Returns the first setting whose guide type matches, taken from the first tab entry whose
        // id matches. If a matching tab has no matching setting, the scan moves on to later
        // entries with the same tab id. It returns null when nothing is stored or nothing matches.
        // getTabId() must not return null because equals is called on it, and the settings list
        // and its elements must be non-null too.
        List<GuideSettingListEntity> listEntity = getGuideSettingListEntity();
        if (listEntity != null) {
            for (GuideSettingListEntity entity : listEntity) {
                if (entity != null && entity.getTabId().equals(tabId)) {
                    List<GuideSettingEntity> entityList = entity.getGuideSettings();
                    for (GuideSettingEntity setting : entityList) {
                        if (setting.getGuideType() == guideType) {
                            return setting;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 保存引导层管理实体
     */
    public static void setGuideSettingListEntity(List<GuideSettingListEntity> entitys) {
        // getGuideSettingListEntity reads back this same key, so the two strings must stay
        // identical.
        setObject("com.pritenor.video.KEY_GUIDE_LIST", entitys, true);
    }

    /**
     * 获取引导层管理实体
     */
    public static List<GuideSettingListEntity> getGuideSettingListEntity() {
        Object obj = getObject("com.pritenor.video.KEY_GUIDE_LIST");
        // instanceof List<?> only proves the value is a List. The cast is unchecked, so an element
        // of the wrong type fails with ClassCastException only when it is used.
        if (null != obj && obj instanceof List<?>) {
            return (List<GuideSettingListEntity>) obj;
        }
        return null;
    }

    public static void clearEntity(String key) {
        // Removes the entry straight from the DataUtils singleton, for any key, including the keys
        // used by the getters below.
        DataUtils.getInstance().removeData(key);
    }

    public static LinkEntity getLinkEntity(String link) {
        // Wraps the string as given, with no null or empty check made here.
        return new LinkEntity(link);
    }

    /**
     * 获取LinkEntity
     */
    public static LinkEntity getLinkEntity(Intent intent) {
        // Returns null for a null Intent. If the PARAMS_LINK extra is absent, getStringExtra
        // returns null and that null is passed to the LinkEntity constructor.
        if (null == intent) {
            return null;
        }

        return getLinkEntity(intent.getStringExtra(CCodes.PARAMS_LINK));
    }

    /**
     * 创建link
     */
    public static String createLinkHost(String host) {
        // Produces "<SCHEME_FV>://<host>", with no path and no query.
        return createLink(CCodes.SCHEME_FV, host, null, null);
    }

    public static String createLinkHost(String host, String position) {
        String[] params = new String[1];
        // For example, a position of "3" gives "<SCHEME_FV>://host?position=3". The value is not
        // URL-encoded.
        params[0] = CCodes.PARAMS_POSITION + "=" + position;
        return createLink(CCodes.SCHEME_FV, host, null, params);
    }

    public static String createLinkHostPathParams(String host, String path) {
        // 示例：scheme://host?params
        StringBuffer sbLink = new StringBuffer(CCodes.SCHEME_FV);
        sbLink.append("://");
        // Unlike createLink, no "/" is inserted, and path is appended word for word. Callers
        // therefore pass a tail that starts with "?", such as "?title=T", which gives
        // "<SCHEME_FV>://host?title=T".
        sbLink.append(TxtUtils.isEmpty(host, ""));

        if (!TxtUtils.isEmpty(path)) {
            sbLink.append(path);
        }

        return sbLink.toString();
    }

    //带标题跳转，其他参数请使用createLinkHostPathParams
    public static String createLinkHostTitleParam(String host, String title) {
        // An empty title leaves path null, so the link ends at the host. The title is not encoded,
        // so a title containing "&" or "=" would split into extra query parts.
        String path = null;
        if (!TxtUtils.isEmpty(title)) {
            path = "?" + CCodes.PARAMS_TITLE + "=" + title;
        }
        return createLinkHostPathParams(host, path);
    }

    public static String createLinkHostTitleParam(String host, String pos, String title) {
        // Both params are always added, even when empty. Java string concatenation turns a null
        // pos into "position=null".
        String[] params = new String[2];
        params[0] = CCodes.PARAMS_POSITION + "=" + pos;
        params[1] = CCodes.PARAMS_TITLE + "=" + title;
        return createLink(CCodes.SCHEME_FV, host, null, params);
    }

    public static String createLinkHostKeyParam(String host, String key) {
        String path = null;
        // As with the title variant, the query is dropped when the key is empty.
        if (!TxtUtils.isEmpty(key)) {
            path = "?" + CCodes.PARAMS_KEY + "=" + key;
        }
        return createLinkHostPathParams(host, path);
    }

    public static String createLinkHostUrlParam(String host, String url) {
        // The url param is always added, so a null url yields "?url=null", and the url is not
        // encoded. A url that holds its own "&" parts merges into the outer query.
        String path = "?" + CCodes.PARAMS_URL + "=" + url;
        return createLinkHostPathParams(host, path);
    }

    public static String createLinkIntentToUriParam(String scheme) {
        // The nested scheme is encoded so that its ":", "/", "?" and "&" do not break the outer
        // query. The one-argument URLEncoder.encode uses the platform default charset.
        String path = "?" + CCodes.PARAMS_INTENT_TO_URI + "=" + URLEncoder.encode(TxtUtils.isEmpty(scheme, ""));
        return createLinkHostPathParams(CCodes.LINK_INTENT_TO_URI, path);
    }

    public static String createLinkPlayDownloadOffline(String eid, String vid, String cp, String category) {
        // For example, eid "e1", vid "v2", cp "c" and an empty category give
        // "?eid=e1&vid=v2&cp=c". A category of "m" adds "&category=m".
        String path = "?" + CCodes.PARAMS_EID + "=" + eid + "&"
                + CCodes.PARAMS_VID + "=" + vid + "&"
                + CCodes.PARAMS_CP + "=" + cp
                + (TxtUtils.isEmpty(category) ? "" : "&" + CCodes.PARAMS_CATEGORY + "=" + category);

        return createLinkHostPathParams(CCodes.LINK_PLAY_DOWNLOAD_OFFLINE, path);
    }

    //需要给二合一做适配
    public static String createLinkMccPlayDownloadOffline(String eid, String vid, String cp, String category) {
        // The query is built exactly as in createLinkPlayDownloadOffline, and only the host
        // differs.
        String path = "?" + CCodes.PARAMS_EID + "=" + eid + "&"
                + CCodes.PARAMS_VID + "=" + vid + "&"
                + CCodes.PARAMS_CP + "=" + cp
                + (TxtUtils.isEmpty(category) ? "" : "&" + CCodes.PARAMS_CATEGORY + "=" + category);

        return createLinkHostPathParams(CCodes.LINK_MCC_PLAY_DOWNLOAD_OFFLINE, path);
    }

    public static String createLink(String scheme, String host, String path, String[] args) {
        // 示例：scheme://host/path?key1=value1&key2=value2
        StringBuffer sbLink = new StringBuffer(TxtUtils.isEmpty(scheme, ""));
        sbLink.append("://");
        sbLink.append(TxtUtils.isEmpty(host, ""));
        sbLink.append(TxtUtils.isEmpty(path) ? "" : "/" + path);

        if (null != args && args.length > 0) {
            sbLink.append("?");

            int n = args.length;
            for (int i = 0; i < n; i++) {
                if (i > 0) {
                    sbLink.append("&");
                }

                sbLink.append(args[i]);
            }
        }

        return sbLink.toString();
    }

    /**
     * 获取返回前一页的Bundle
     */
    public static Bundle getBackFinishBundle(Bundle data) {
        // A null argument gets a fresh Bundle. Otherwise the caller's Bundle is changed in place
        // and the same instance is returned.
        if (null == data) {
            data = new Bundle();
        }
        data.putBoolean(CCodes.PARAMS_BACK_FINISH, true);

        return data;
    }

    /**
     * Works the same way as getBackFinishBundle, so the two calls can be chained on one Bundle to
     * set both flags.
     */
    public static Bundle getAutoFinishBundle(Bundle data) {
        if (null == data) {
            data = new Bundle();
        }
        data.putBoolean(CCodes.PARAMS_AUTO_FINISH, true);

        return data;
    }

    /**
     * 为Url附加参数
     */
    public static String appendUrlParams(String url, String params) {
        // An empty url returns "" rather than null, and empty params return the url unchanged. A
        // "?" anywhere in the url picks "&", so "a?x=1" plus "y=2" gives "a?x=1&y=2", while "a"
        // gives "a?y=2".
        if (TxtUtils.isEmpty(url)) {
            return "";
        } else if (TxtUtils.isEmpty(params)) {
            return url;
        } else {
            if (url.indexOf("?") >= 0) {
                return url + "&" + params;
            } else {
                return url + "?" + params;
            }
        }
    }


    public static String appendUrlRefParams(String url, String ref) {
        // Follows the same rules as appendUrlParams but builds the "ref=<value>" pair itself. For
        // example, "a" with ref "r" gives "a?ref=r".
        if (TxtUtils.isEmpty(url)) {
            return "";
        } else if (TxtUtils.isEmpty(ref)) {
            return url;
        } else {
            if (url.indexOf("?") >= 0) {
                return url + "&" + CCodes.PARAMS_REF + "=" + ref;
            } else {
                return url + "?" + CCodes.PARAMS_REF + "=" + ref;
            }
        }
    }

    public static ChannelListEntity getChannelListEntity() {
        // Never returns null: a missing or wrongly typed value yields a new empty
        // ChannelListEntity. The suffixed overload returns null instead.
        Object obj = getObject("com.pritenor.video.KEY_CHANNEL_LIST");
        if (null != obj && obj instanceof ChannelListEntity) {
            return (ChannelListEntity) obj;
        }

        return new ChannelListEntity();
    }

    public static void setChannelListEntity(ChannelListEntity e) {
        // This writes the same key that getChannelListEntity() reads.
        setObject("com.pritenor.video.KEY_CHANNEL_LIST", e, true);
    }

    /**
     * 获取缓存的频道列表的实体对象
     *
     * @param KeySuffix 用户特有标记
     * @return 频道列表的实体对象
     */
    public static ChannelListEntity getChannelListEntity(String KeySuffix) {
        // The suffix is concatenated directly onto the key, so a null suffix forms a key ending in
        // "null". Unlike the unsuffixed getter, this returns null when nothing matches.
        Object obj = getObject("com.pritenor.video.KEY_CHANNEL_LIST" + KeySuffix);
        if (null != obj && obj instanceof ChannelListEntity) {
            return (ChannelListEntity) obj;
        }

        return null;
    }

    /**
     * 内存缓存的频道列表的实体对象
     *
     * @param KeySuffix 用户特有标记
     * @param e         频道列表的实体对象
     */
    public static void setChannelListEntity(String KeySuffix, ChannelListEntity e) {
        // Stores only through setObjectInMemory, unlike setChannelListEntity(e), which goes
        // through setObject.
        setObjectInMemory("com.pritenor.video.KEY_CHANNEL_LIST" + KeySuffix, e);
    }

    /**
     * 获取Feed流的实体对象
     *
     * @param id 频道id
     * @return 实体对象
     */
    public static ChannelEntity getChannelEntity(String id) {
        // Each channel id gets its own key. A miss returns a new empty ChannelEntity, so callers
        // cannot tell "not cached" from "cached empty".
        Object obj = getObject("com.pritenor.video.KEY_FEED_LIST" + id);
        if (null != obj && obj instanceof ChannelEntity) {
            return (ChannelEntity) obj;
        }

        return new ChannelEntity();
    }

    /**
     * 缓存Feed流的实体对象
     *
     * @param id 频道id
     * @param e  Feed流的实体对象
     */
    public static void setChannelEntity(String id, ChannelEntity e) {
        // This writes the per-channel key that getChannelEntity(id) reads.
        setObject("com.pritenor.video.KEY_FEED_LIST" + id, e, true);
    }

    /**
     * 获取我的频道的实体对象
     *
     * @return 我的频道的实体对象
     */
    public static ChannelEntity getMineChannelEntity() {
        // A miss returns a new ChannelEntity rather than null, the same way getChannelEntity
        // works.
        Object obj = getObject("com.pritenor.video.KEY_MINECHANNEL_LIST");
        if (null != obj && obj instanceof ChannelEntity) {
            return (ChannelEntity) obj;
        }

        return new ChannelEntity();
    }

    /**
     * 缓存我的频道的实体对象
     *
     * @param e 我的频道的实体对象
     */
    public static void setMineChannelEntity(ChannelEntity e) {
        setObject("com.pritenor.video.KEY_MINECHANNEL_LIST", e, true);
    }

    public static void setUserEntity(UserEntity entity) {
        // This class has no matching getter. The entity is held only through setObjectInMemory.
        setObjectInMemory("com.pritenor.video.KEY_USER_BIND", entity);
    }

    public static StartupEntity getStartupEntity() {
        // Reads the in-memory store only, and returns null when nothing of the right type is
        // stored.
        Object obj = getObjectInMemory("com.pritenor.video.KEY_STARTUP");
        if (null != obj && obj instanceof StartupEntity) {
            return (StartupEntity) obj;
        }
        return null;
    }

    public static void setStartupEntity(StartupEntity e) {
        setObjectInMemory("com.pritenor.video.KEY_STARTUP", e);
    }

    public static void setSmallVideoList(List<BaseEntity> list) {
        // Stores the list through setObjectInMemory, under the key getSmallVideoList reads.
        setObjectInMemory("com.pritenor.video.SMALL_VIDEO_LIST", list);
    }

    public static List<BaseEntity> getSmallVideoList() {
        // The raw cast has no instanceof check. An absent entry returns null, but a stored
        // non-List value throws ClassCastException here.
        return (List) getObjectInMemory("com.pritenor.video.SMALL_VIDEO_LIST");
    }

}
