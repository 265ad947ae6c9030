/*
 * Comment list item view built on UIBase; each constructor passes straight to the matching
 * superclass constructor, and initFindViews binds no child views.
 */
package com.pritenor.video.core.feature.comment.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.pritenor.video.framework.ui.UIBase;

public class UICommentListItem extends UIBase {
    public UICommentListItem(Context context) {
        super(context);
    }

    public UICommentListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UICommentListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initFindViews() {

    }
}
