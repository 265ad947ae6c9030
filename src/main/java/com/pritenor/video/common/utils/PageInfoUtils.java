/*
 * Tracks the current and previous tab and channel in PageUtils' shared page map, and appends
 * source-tracking parameters to outgoing URLs. Each setter first copies the current value to its
 * "last" key and then stores the new one, so each pair holds the values from the two most recent
 * calls. The URL builders append ref and from_page as PageUtils reports them at call time, plus
 * ext or need_toast depending on the method.
 */
package com.pritenor.video.common.utils;

import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.framework.page.PageUtils;
import com.pritenor.video.framework.utils.TxtUtils;

public class PageInfoUtils {
    private static final String KEY_TAB = "KEY_TAB";
    private static final String KEY_LAST_TAB = "KEY_LAST_TAB";
    private static final String KEY_CHANNEL = "KEY_CHANNEL";
    private static final String KEY_LAST_CHANNEL = "KEY_LAST_CHANNEL";

    public static void setTab(String tab) {
        // The current tab is read before it is overwritten: after setTab("a") then setTab("b"),
        // getTab gives "b" and getLastTab gives "a". Swapping the two lines would store the new
        // tab as the last one too.
        PageUtils.getInstance().setPageMap(KEY_LAST_TAB, TxtUtils.isEmpty(getTab(), ""));
        PageUtils.getInstance().setPageMap(KEY_TAB, TxtUtils.isEmpty(tab, ""));
    }

    public static String getTab() {
        return PageUtils.getInstance().getPageMap(KEY_TAB);
    }

    public static String getLastTab() {
        return PageUtils.getInstance().getPageMap(KEY_LAST_TAB);
    }

    public static void setChannel(String channel) {
        // Same order as setTab: the previous channel is saved under KEY_LAST_CHANNEL before the
        // new one replaces it.
        PageUtils.getInstance().setPageMap(KEY_LAST_CHANNEL, TxtUtils.isEmpty(getChannel(), ""));
        PageUtils.getInstance().setPageMap(KEY_CHANNEL, TxtUtils.isEmpty(channel, ""));
    }

    public static String getChannel() {
        return PageUtils.getInstance().getPageMap(KEY_CHANNEL);
    }

    public static String getLastChannel() {
        return PageUtils.getInstance().getPageMap(KEY_LAST_CHANNEL);
    }

    /**
     * 根据要跳转目标地址，拼接来源地址和来源ref，然后返回新的url
     *
     * @param url    目标路径
     * @param entity 带有ext信息的实体
     * @return 新的URL
     */
    public static String getRealUrlWithLink(String url, LinkEntity entity) {
        // Empty input returns an empty string rather than a URL holding only parameters.
        if (TxtUtils.isEmpty(url)) {
            return "";
        }

        StringBuilder builder = new StringBuilder(url);

        //传递ref
        builder.append(builder.indexOf("?") > 0 ? "&" : "?");
        builder.append("ref");
        builder.append("=");
        builder.append(PageUtils.getInstance().getCurrentAppRef());

        //传递来源页
        builder.append(builder.indexOf("?") > 0 ? "&" : "?");
        builder.append("from_page");
        builder.append("=");
        builder.append(PageUtils.getInstance().getCurrentAppPage());

        // ext is added only when the entity carries a non-empty ext param; a null entity yields
        // only ref and from_page.
        if (entity != null) {
            String ext = entity.getParams("ext");
            if (!TxtUtils.isEmpty(ext)) {
                builder.append(builder.indexOf("?") > 0 ? "&" : "?");
                builder.append("ext");
                builder.append("=");
                builder.append(ext);
            }
        }

        return builder.toString();
    }

    /**
     * 根据要跳转目标地址，拼接need_toast、来源地址和来源ref，然后返回新的url
     *
     * @param url 目标路径
     * @return 新的URL
     */
    public static String getRealUrlOnActive(String url) {
        if (TxtUtils.isEmpty(url)) {
            return "";
        }

        StringBuilder builder = new StringBuilder(url);

        //是否需要toast
        builder.append(builder.indexOf("?") > 0 ? "&" : "?");
        builder.append("need_toast");
        builder.append("=");
        builder.append("true");

        //传递ref
        builder.append(builder.indexOf("?") > 0 ? "&" : "?");
        builder.append("ref");
        builder.append("=");
        builder.append(PageUtils.getInstance().getCurrentAppRef());

        //传递来源页
        builder.append(builder.indexOf("?") > 0 ? "&" : "?");
        builder.append("from_page");
        builder.append("=");
        builder.append(PageUtils.getInstance().getCurrentAppPage());

        return builder.toString();
    }

}
