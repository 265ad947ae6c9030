/*
 * Base for entry rows in the edit-mode lists. onUIRefresh stores the MineEntityWrapper, tags the
 * root view with it so the activity's click listeners can read it back, and shows the selection
 * marker only in edit mode. Subclasses attach the listeners.
 */
package com.pritenor.video.feature.mine.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.pritenor.video.feature.mine.ui.UIMediaEditView;
import com.pritenor.video.framework.ui.UIBase;

public abstract class UIBaseMineItem extends UIBase {

    protected UIMediaEditView vSelector;


    protected MineEntityWrapper mEntity;

    public UIBaseMineItem(Context context) {
        super(context);
    }

    public UIBaseMineItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIBaseMineItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * The marker is hidden first, so other actions or data leave no stale marker. Rows without a
     * marker stop after tagging the root view.
     */
    @Override
    public void onUIRefresh(String action, int value, Object data) {
        if(null != vSelector) {
            vSelector.setVisibility(View.GONE);
        }

        if ("ACTION_SET_VALUE".equals(action) && (data instanceof MineEntityWrapper)) {
            mEntity = (MineEntityWrapper) data;

            vView.setTag(mEntity);
            if(null == vSelector) {
                return;
            }
            vSelector.setTag(mEntity);
            if (mEntity.isInEditMode()) {
                vSelector.setVisibility(View.VISIBLE);
                vSelector.setSelected(mEntity.isSelected());
            } else {
                vSelector.setVisibility(View.GONE);
            }
        }
    }

    abstract public void setClickListener(View.OnClickListener mItemClickListener);

    abstract public void setLongClickListener(View.OnLongClickListener mItemLongClickListener);


}
