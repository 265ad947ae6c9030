/*
 * Maps card type strings to integer layout ids and builds list and recycler item views for them.
 * An optional creation listener is asked for a view first, and the parent factory is used when
 * there is no listener or the listener returns null. Each constructor sets at most one of the two
 * listeners, so an instance can intercept either plain or recycler view creation, never both. Type
 * strings this class does not know go to the parent's own mapping.
 */
package com.pritenor.video.factory;

import android.content.Context;
import android.view.ViewGroup;

import com.pritenor.video.core.factory.UICoreFactory;
import com.pritenor.video.framework.impl.IUICreateListener;
import com.pritenor.video.framework.impl.IUIRecyclerCreateListener;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.ui.UIRecyclerBase;

public class UIFactory extends UICoreFactory {
    /**
     * ---------begin----------list view type--------------------------------
     */
    private static final int LAYOUT_NEW_TYPE = 100;

    private static final String TYPE_NEW_TYPE = "new_type";

    public static final int LAYOUT_CARD_VIDEO = 104;

    public static final String TYPE_CARD_VIDEO = "card_video";

    public static final int LAYOUT_FILTER_ROW = 106;

    public static final String TYPE_FILTER_ROW = "filter_row";

    public static final int LAYOUT_INFOVIEW = 107;

    public static final String TYPE_INFOVIEW = "infoview";

    public static final int LAYOUT_VIDEO_DETAIL_COMMENT_ITEM = 108;

    public static final String TYPE_VIDEO_DETAIL_COMMENT_ITEM = "video_detail_comment_item";

    public static final int LAYOUT_VIDEO_DETAIL_NO_COMMENT = 109;

    public static final String TYPE_VIDEO_DETAIL_NO_COMMENT = "video_detail_no_comment";

    /**
     * The message center type strings stay private while their layout ids 110 to 113 are public,
     * so callers map strings through getUILayoutType and compare only the returned ints.
     */
    private static final String TYPE_LAYOUT_MESSAGE_CENTER_COMMENT = "message_comment";
    private static final String TYPE_LAYOUT_MESSAGE_CENTER_PRAISE = "message_like";

    private static final String TYPE_LAYOUT_MESSAGE_CENTER_NOTIFY = "message_notification";

    public static final int LAYOUT_MESSAGE_CENTER_COMMENT = 110;
    public static final int LAYOUT_MESSAGE_CENTER_PRAISE = 111;
    public static final int LAYOUT_MESSAGE_CENTER_NOTIFY = 112;

    private static final String TYPE_LAYOUT_MESSAGE_CENTER_DELIMITER = "message_delimiter";
    public static final int LAYOUT_MESSAGE_CENTER_DELIMITER = 113;

    /**视频详情页面中的标题，包含发布者以及评论总数目等信息**/
    public static final int LAYOUT_VIDEO_DETAIL_TITLE = 179;
    public static final String TYPE_VIDEO_DETAIL_TITLE = "video_detail_title";

    public static final String TYPE_VIDEO_DETAIL_SHOW_ALL_COMMENT = "video_detail_show_all_comment";
    public static final int LAYOUT_VIDEO_DETAIL_SHOW_ALL_COMMENT = 114;

    /**
     * Both start null; each listener is set only by its matching constructor, and the no-argument
     * constructor leaves both null so every request goes straight to the parent.
     */
    private IUICreateListener mUIListener = null;
    private IUIRecyclerCreateListener mUIRecyclerListener = null;

    public UIFactory() {
        super();
    }

    public UIFactory(IUICreateListener l) {
        super();
        mUIListener = l;
    }

    public UIFactory(IUIRecyclerCreateListener l) {
        super();
        mUIRecyclerListener = l;
    }

    @Override
    public UIBase getUIView(Context context, int id, int cardType, ViewGroup parent) {
        // The listener receives the parent's current style and returns null to decline, so it can
        // override only the ids it cares about.
        UIBase ui = (mUIListener != null) ? mUIListener.onCreateUI(context, id, cardType, parent, getStyle()) : null;
        if (ui == null) {
            ui = super.getUIView(context, id, cardType, parent);
        }
        return ui;
    }

    @Override
    public UIRecyclerBase getUIRecyclerView(Context context, int id, ViewGroup parent) {
        // Same fallback as getUIView: a null result from the recycler listener hands the id to the
        // parent factory.
        UIRecyclerBase ui = (mUIRecyclerListener != null) ? mUIRecyclerListener.onCreateUI(context, id, parent, getStyle()) : null;
        if (ui == null) {
            ui = super.getUIRecyclerView(context, id, parent);
        }
        return ui;
    }

    @Override
    public int getUILayoutType(String type) {
        // Constant-first equals means a null type matches no branch and reaches the parent
        // unchanged. For example "card_video" returns 104 and "video_detail_title" returns 179.
        if (TYPE_NEW_TYPE.equals(type)) {
            return LAYOUT_NEW_TYPE;
        } else if (TYPE_CARD_VIDEO.equals(type)) {
            return LAYOUT_CARD_VIDEO;
        } else if (TYPE_FILTER_ROW.equals(type)) {
            return LAYOUT_FILTER_ROW;
        } else if (TYPE_INFOVIEW.equals(type)) {
            return LAYOUT_INFOVIEW;
        } else if (TYPE_VIDEO_DETAIL_TITLE.equals(type)) {
            return LAYOUT_VIDEO_DETAIL_TITLE;
        } else if (TYPE_VIDEO_DETAIL_COMMENT_ITEM.equals(type)) {
            return LAYOUT_VIDEO_DETAIL_COMMENT_ITEM;
        } else if (TYPE_VIDEO_DETAIL_NO_COMMENT.equals(type)) {
            return LAYOUT_VIDEO_DETAIL_NO_COMMENT;
        } else if (TYPE_LAYOUT_MESSAGE_CENTER_COMMENT.equals(type)) {
            return LAYOUT_MESSAGE_CENTER_COMMENT;
        } else if (TYPE_LAYOUT_MESSAGE_CENTER_PRAISE.equals(type)) {
            return LAYOUT_MESSAGE_CENTER_PRAISE;
        } else if (TYPE_LAYOUT_MESSAGE_CENTER_NOTIFY.equals(type)) {
            return LAYOUT_MESSAGE_CENTER_NOTIFY;
        } else if (TYPE_LAYOUT_MESSAGE_CENTER_DELIMITER.equals(type)) {
            return LAYOUT_MESSAGE_CENTER_DELIMITER;
        } else if (TYPE_VIDEO_DETAIL_SHOW_ALL_COMMENT.equals(type)) {
            return LAYOUT_VIDEO_DETAIL_SHOW_ALL_COMMENT;
        }
        // Any string not listed above, including null, is resolved by the parent factory, which
        // may know further types.
        return super.getUILayoutType(type);
    }

}
