/*
 * Cycles through the images of a FeedRowEntity's list in a ViewSwitcher, showing one more on each
 * tick of a shared period timer registered with the value 5. Showing the row registers the timer;
 * hiding or detaching it, an empty list, or a list of one removes the timer. A new list is shown
 * at once through onTimer, and the index carries over from the previous list.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.impl.IUIShowOrHideListener;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.TimerUtils;

import java.util.List;

public class UICardLogoSwitch extends UIRecyclerBase implements ViewSwitcher.ViewFactory, TimerUtils.ITimerListener, IUIShowOrHideListener {
    private List<TinyCardEntity> mList;
    private ViewSwitcher vSwitcher;
    /**
     * Position of the next item to show. It is not reset when a new list arrives, but onTimer
     * wraps it back to 0 once it reaches the list size.
     */
    private int mIndex;

    public UICardLogoSwitch(Context mContext, ViewGroup vGroup, int resourceId) {
        super(mContext, vGroup, R.layout.ui_card_logo_switch, resourceId);
    }

    @Override
    public void onUIAttached() {
    }

    @Override
    public void onUIDetached() {
        // Stops ticks from driving a view that is no longer attached.
        TimerUtils.getInstance().removePeriodTimer(5, this);
    }

    @Override
    public void initFindViews() {
        vSwitcher = (ViewSwitcher) findViewById(R.id.v_switcher);
        vSwitcher.setFactory(this);
    }

    @Override
    public void onUIRefresh(String action, int resourceId, Object value) {
        if ("ACTION_SET_VALUE".equals(action)) {
            if (value instanceof FeedRowEntity) {
                FeedRowEntity section = (FeedRowEntity) value;
                mList = section.getList();
                // Shows the first image at once instead of waiting a full period. For a one-item
                // list this also removes the timer.
                onTimer();
            }
        }
    }

    @Override
    public View makeView() {
        // The switcher calls this for each of its child views, so both are UITinyImage and can
        // take the next image.
        return new UITinyImage(mContext);
    }

    @Override
    public void onTimer() {
        if (EntityUtils.isNotEmpty(mList)) {
            // For example, with 3 items and an index of 3, the index becomes 0 and the first item
            // is shown again.
            if (mIndex >= mList.size()) {
                mIndex = 0;
            }
            if (mIndex >= 0 && mIndex < mList.size()) {
                // The image is loaded into the hidden view first, and showNext then swaps it in.
                View objNext = vSwitcher.getNextView();
                if (objNext instanceof UITinyImage) {
                    ((UITinyImage) objNext).onUIRefresh("ACTION_SET_IMAGE_NULL_BG", 0, mList.get(mIndex));
                }
            }
            if (mList.size() > 1) {
                // 多于一个数据时轮换，只有一个数据时停止定时器，不再循环
                mIndex++;
            } else {
                TimerUtils.getInstance().removePeriodTimer(5, this);
            }
            // This runs even for a single item, so that item is loaded and shown once before the
            // timer stays off.
            vSwitcher.showNext();
        } else {
            TimerUtils.getInstance().removePeriodTimer(5, this);
        }
    }

    /**
     * Showing the row adds the timer again, even if a single-item list removed it earlier.
     */
    @Override
    public void onUIShow() {
        TimerUtils.getInstance().addPeriodTimer(5, this);
    }

    @Override
    public void onUIHide() {
        TimerUtils.getInstance().removePeriodTimer(5, this);
    }
}
