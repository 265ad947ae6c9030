/*
 * Tracks the current UI path as a list of anchors, each either a page or a tab within a page, held
 * by one instance obtained from SingletonManager. The static trace methods take a page's link from
 * the activity's "link" intent extra, falling back to the class name. They then push a page, drop
 * a page and everything after it, or replace the tab under a page. from() records where the launch
 * came from and empties the path, and getPath and getSimplePath render the path for logs.
 */
package com.pritenor.video.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pritenor.video.common.internal.AppConfig;
import com.pritenor.video.common.internal.SingletonClass;
import com.pritenor.video.common.internal.SingletonManager;
import com.pritenor.video.common.model.LinkEntity;
import com.pritenor.video.framework.log.LogUtils;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * 用来跟踪，当前ui path中，对应的anchor
 */
public class UITracker implements SingletonClass {

    private static final String TAG = "UITracker";

    /**
     * While true, the full path is logged after every page or tab is added.
     */
    private static final boolean DEBUG = true;

    public static final int ANCHOR_TYPE_PAGE = 0;
    public static final int ANCHOR_TYPE_TAB = 1;

    /**
     * Launch source used until from() is given a non-empty ref.
     */
    public static final String REF_VIDEO = AppConfig.APPLICATION_ID;

    private static final String LINK_P_POSITION = "pos";
    private static final String LINK_P_REF = "ref";

    private Context mContext;

    /**
     * The oldest anchor comes first, and the last element is the most recently shown page or tab.
     */
    private LinkedList<Anchor> mPath = new LinkedList<>();

    private String mLaunchFrom = REF_VIDEO;

    public static void tracePage(Activity activity) {
        String link = "";
        Intent intent = activity.getIntent();

        if (intent != null) {
            link = intent.getStringExtra("link");
            // traceClean uses the same fallback, so a page pushed under its class name is matched
            // again when it is removed.
            if (TextUtils.isEmpty(link)) {
                link = activity.getClass().getSimpleName();
            }
            SingletonManager.get(UITracker.class).trackPageInternal(link);
        }
    }

    public static void traceClean(Activity activity) {
        String link = "";
        Intent intent = activity.getIntent();

        if (intent != null) {
            link = intent.getStringExtra("link");
            if (TextUtils.isEmpty(link)) {
                link = activity.getClass().getSimpleName();
            }
            SingletonManager.get(UITracker.class).goBackInternal(link);
        }
    }

    public static void traceTab(String link, String tab) {
        SingletonManager.get(UITracker.class).trackTabInternal(link, tab);
    }

    public static void traceTab(Activity activity, String tabUrl) {
        String tab = tabUrl;
        String link = "";
        Intent intent = activity.getIntent();

        if (intent != null) {
            link = intent.getStringExtra("link");
            if (TextUtils.isEmpty(link)) {
                link = activity.getClass().getSimpleName();
            }
        }

        // Only reached with an empty link when the intent is null, since otherwise the simple
        // class name has already filled it.
        if (TextUtils.isEmpty(link)) {
            link = activity.getLocalClassName();
        }

        SingletonManager.get(UITracker.class).trackTabInternal(link, tab);
    }

    @Override
    public void init(Context context) {
        mContext = context;
    }

    /**
     * A null or empty ref keeps the previous source, but the path is cleared either way.
     */
    public void from(String ref) {
        if (!TextUtils.isEmpty(ref)) {
            mLaunchFrom = ref;
        }
        mPath.clear();
    }

    public String getFrom() {
        return mLaunchFrom;
    }

    /**
     * 返回path,用特殊字符拼起来
     */
    public String getPath() {
        // For a page anchor "A" and a tab anchor with parent "B" and tab "t", the result is "[A,
        // B|t]"; an empty path gives "[]".
        StringBuilder sb = new StringBuilder("[");
        try {
            String split = "";
            for (Anchor item : mPath) {
                sb.append(split).append(item);
                split = ",  ";
            }
        } catch (NoSuchElementException ignored) {
        }

        sb.append("]");
        return sb.toString();
    }

    public String getSimplePath() {
        StringBuilder sb = new StringBuilder("[");
        try {
            String split = "";
            for (Anchor item : mPath) {
                sb.append(split).append(item.getSimpleString());
                split = ",  ";
            }
        } catch (NoSuchElementException ignored) {
        }

        sb.append("]");
        return sb.toString();
    }

    private void trackPageInternal(String link) {
        LogUtils.trackerLog(TAG, "page: " + link);
        mPath.addLast(UITracker.this.buildFromTargetLink(link));
        if (DEBUG) {
            LogUtils.trackerLog(TAG, "PATH: " + UITracker.this.getPath());
        }
    }

    /**
     * pop 与该页面匹配的页面anchor及其之后的item
     */
    private void goBackInternal(String link) {

        // Scans from the newest anchor back, skipping tabs, and removes any page anchor equal to
        // link together with everything after it. For [A, B, C] and link B, index 1 matches,
        // indices 2 and 1 are removed, and [A] is left. The scan continues after a match, so an
        // earlier page anchor with the same link cuts the path further.
        for (int i = mPath.size() - 1; i >= 0; --i) {
            Anchor item = mPath.get(i);
            if (item.type == ANCHOR_TYPE_TAB) {
                continue;
            }
            if (link.equals(item.parentLink)) {
                for (int j = mPath.size() - 1; j >= i; --j) {
                    mPath.remove(j);
                }
            }
        }
    }

    private void trackTabInternal(String link, String tab) {
        LogUtils.trackerLog(TAG, "page: " + link + ", tab: " + tab);
        Anchor anchor = buildFromTabId(link, tab);
        // Walking back from the newest anchor, tab anchors of the same page are removed. The scan
        // stops at this page's own anchor, or at a tab whose tab link equals link, and drops
        // everything after it; the new tab is then appended. For [P, P|t1] and traceTab(P, t2),
        // P|t1 is removed, the scan stops at P, and the path becomes [P, P|t2].
        for (int i = mPath.size() - 1; i >= 0; --i) {
            boolean shouldPop = false;
            Anchor item = mPath.get(i);
            if (item.type == ANCHOR_TYPE_TAB) {
                if (link.equals(item.parentLink)) {
                    //表示tab已在组，pop
                    mPath.remove(i);
                } else if (link.equals(item.tabLink)) {
                    shouldPop = true;
                }
            } else {
                if (link.equals(item.parentLink)) {
                    shouldPop = true;
                }
            }
            if (shouldPop) {
                for (int j = mPath.size() - 1; j > i; --j) {
                    mPath.remove(j);
                }
                break;
            }
        }
        mPath.addLast(anchor);
        if (DEBUG) {
            LogUtils.trackerLog(TAG, "PATH: " + UITracker.this.getPath());
        }
    }

    private Anchor buildFromTargetLink(String link) {
        Anchor anchor = new Anchor();
        anchor.type = ANCHOR_TYPE_PAGE;
        anchor.parentLink = link;

        return anchor;
    }

    private Anchor buildFromTabId(String link, String tab) {
        Anchor anchor = new Anchor();
        anchor.type = ANCHOR_TYPE_TAB;
        anchor.parentLink = link;
        anchor.tabLink = tab;

        return anchor;
    }


    private class Anchor {

        int type = ANCHOR_TYPE_PAGE;

        String parentLink = "";
        String tabLink = "";

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(parentLink);
            if (type == ANCHOR_TYPE_TAB) {
                sb.append("|").append(tabLink);
            }
            return sb.toString();
        }

        /**
         * Uses the link's url parameter when LinkEntity finds one and the whole link otherwise,
         * and does the same for the tab link of a tab anchor.
         */
        public String getSimpleString() {
            //找不到url就用原来的
            LinkEntity parentLinkAnchor = new LinkEntity(parentLink);
            String url = parentLinkAnchor.getParams("url");
            url = TextUtils.isEmpty(url) ? parentLink : url;
            StringBuilder sb = new StringBuilder(url);
            if (type == ANCHOR_TYPE_TAB) {
                LinkEntity tabLinkAnchor = new LinkEntity(tabLink);
                String tab = tabLinkAnchor.getParams("url");
                tab = TextUtils.isEmpty(tab) ? tabLink : tab;
                sb.append("|").append(tab);
            }

            return sb.toString();
        }
    }

}
