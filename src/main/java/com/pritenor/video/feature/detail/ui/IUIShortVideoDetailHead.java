/*
 * Contract for a detail header view: refreshView binds data with a HeaderStyle, the comment count
 * can be read and set, taps go to an IActionUIShortVideoHead, and onUIDestroy ends its use.
 */
package com.pritenor.video.feature.detail.ui;

import android.view.ViewGroup;

import com.pritenor.video.core.entity.VideoDetailExtData;

public interface IUIShortVideoDetailHead {
    void refreshView(VideoDetailExtData videoDetailExtData, String title, String authorId, HeaderStyle headerStyle);

    int getCommentCount();

    void setCommentCount(int count);

    ViewGroup getLayoutCollect();

    void setActionListener(IActionUIShortVideoHead actionListener);

    void onUIDestroy();
}
