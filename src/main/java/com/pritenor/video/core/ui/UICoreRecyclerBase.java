/*
 * A base for recycler rows that sets the row view's top and bottom margins each time a
 * FeedRowEntity is bound. Margins come from the row's style entity when it has one. Each side
 * falls back to a default that subclasses set through setDefaultMargin, which stays 0 until then.
 * Layout params are written back only when a value changed, which avoids needless relayouts.
 */
package com.pritenor.video.core.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.framework.entity.BaseStyleEntity;
import com.pritenor.video.framework.ui.UIRecyclerBase;

public class UICoreRecyclerBase extends UIRecyclerBase {

    private int mDefaultMargintop;
    private int mDefaultMarginBottom;

    public UICoreRecyclerBase(Context context, ViewGroup parent, int inflaterId, int type) {
        super(context, parent, inflaterId, type);
    }

    public UICoreRecyclerBase(Context context, View override, int type) {
        super(context, override, type);
    }

    /**
     * Values are in pixels, since they go straight into MarginLayoutParams.
     */
    protected void setDefaultMargin(int marginTop, int marginBottom) {
        mDefaultMargintop = marginTop;
        mDefaultMarginBottom = marginBottom;
    }

    @Override
    public void onUIRefresh(String key, int viewType, Object value) {
        if (TextUtils.equals(key, "ACTION_SET_VALUE") && value instanceof FeedRowEntity) {
            FeedRowEntity data = (FeedRowEntity) value;
            if (data.getStyleEntity() == null) {
                setMargin(mDefaultMargintop, mDefaultMarginBottom);
            } else {
                setMargin(data.getStyleEntity());
            }
        }
    }

    private void setMargin(int marginTop, int marginBottom) {
        boolean update = false;
        ViewGroup.MarginLayoutParams params = getLayoutParams((ViewGroup) vView);
        if (params.bottomMargin != marginBottom) {
            params.bottomMargin = marginBottom;
            update = true;
        }
        if (params.topMargin != marginTop) {
            params.topMargin = marginTop;
            update = true;
        }
        // setLayoutParams triggers a new layout request, so it is skipped when both margins
        // already match.
        if (update) {
            vView.setLayoutParams(params);
        }
    }

    /**
     * Each side is resolved on its own. For example, a card top margin of 10 with a bottom margin
     * of UNKNOW_INT gives a top of 10 and a bottom of mDefaultMarginBottom.
     */
    private void setMargin(BaseStyleEntity styleEntity) {
        boolean update = false;
        ViewGroup.MarginLayoutParams params = getLayoutParams((ViewGroup) vView);

        int marginBottom = styleEntity.getCardMarginBottom();
        if (marginBottom == BaseStyleEntity.UNKNOW_INT) {
            marginBottom = mDefaultMarginBottom;
        }
        if (params.bottomMargin != marginBottom) {
            params.bottomMargin = marginBottom;
            update = true;
        }

        int marginTop = styleEntity.getCardMarginTop();
        if (marginTop == BaseStyleEntity.UNKNOW_INT) {
            marginTop = mDefaultMargintop;
        }
        if (params.topMargin != marginTop) {
            params.topMargin = marginTop;
            update = true;
        }

        if (update) {
            vView.setLayoutParams(params);
        }
    }

    /**
     * Creates full-width, wrap-content margin params when the view has none yet. Existing params
     * are cast, so they must already be MarginLayoutParams.
     */
    private ViewGroup.MarginLayoutParams getLayoutParams(ViewGroup group) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)group.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            group.setLayoutParams(params);
        }
        return params;
    }

    @Override
    public void initFindViews() {
        // 子类实现，不需要做任何操作。
    }

}
