/*
 * Rotates through a row's entries in a ViewSwitcher, showing one entry per tick of a shared
 * periodic timer. A value refresh stores the list and calls onTimer once right away to fill the
 * switcher. onUIShow registers the timer, and onUIHide and onUIDetached unregister it, so ticks
 * run only while the card is shown. Each tick binds the current entry into the switcher's hidden
 * child, flips to that child and advances mIndex.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ui.UISwitcher;
import com.pritenor.video.framework.impl.IUIShowOrHideListener;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.TimerUtils;

import java.util.List;

public class UICardAdBar extends UIRecyclerBase implements ViewSwitcher.ViewFactory, TimerUtils.ITimerListener, IUIShowOrHideListener {

    public UICardAdBar(Context context, ViewGroup viewGroup, int viewStyle) {
        super(context, viewGroup, R.layout.ui_card_adbar, viewStyle);
    }

    private ViewSwitcher vSwitcher;

    private List<TinyCardEntity> mList;

    @Override
    public void initFindViews() {
        vSwitcher = (ViewSwitcher) findViewById(R.id.v_switcher);
        // setFactory calls makeView to build the switcher's two children, so each child is a
        // UISwitcher that onTimer can bind into.
        vSwitcher.setFactory(this);
    }


    @Override
    public void onUIAttached() {

    }

    @Override
    public void onUIDetached() {
        TimerUtils.getInstance().removePeriodTimer(5, this);
    }

    @Override
    public void onUIRefresh(String action, int position, Object entity) {
        if ("ACTION_SET_VALUE".equals(action)) {
            if (entity instanceof FeedRowEntity) {
                FeedRowEntity row = (FeedRowEntity) entity;
                mList = row.getList();
                onTimer();
            }
        }
    }

    /**
     * Position of the entry shown on the next tick. It is not reset when a new list arrives, so
     * onTimer wraps it instead.
     */
    private int mIndex;

    @Override
    public View makeView() {
        UISwitcher vUISwitcher = new UISwitcher(mContext);
        vUISwitcher.setStyle(getStyle());
        return vUISwitcher;
    }

    @Override
    public void onTimer() {
        if (EntityUtils.isNotEmpty(mList)) {
            // Wraps the index, including when a refresh brings a shorter list; with 3 entries the
            // ticks show 0, 1, 2, 0, and so on.
            if (mIndex >= mList.size()) {
                mIndex = 0;
            }
            if (mIndex >= 0 && mIndex < mList.size()) {
                // The hidden child is filled before showNext, so the flip reveals the new entry.
                final View tempNextView = vSwitcher.getNextView();
                if (tempNextView instanceof UISwitcher) {
                    final UISwitcher tempUISwitcher = (UISwitcher) tempNextView;
                    tempUISwitcher.onUIRefresh("ACTION_SET_VALUE", 0, mList.get(mIndex));
                }
            }
            if (mList.size() > 1) {
                mIndex++;
            } else {
                // A single entry never changes, so the timer is dropped after that entry is shown
                // once, and mIndex stays 0.
                TimerUtils.getInstance().removePeriodTimer(5, this);
            }
            vSwitcher.showNext();
        } else {
            TimerUtils.getInstance().removePeriodTimer(5, this);
        }
    }

    @Override
    public void onUIShow() {
        // The timer is registered only when EntityUtils.isNotEmpty(mList, 1) passes; the same 5 is
        // passed to removePeriodTimer when unregistering.
        if (EntityUtils.isNotEmpty(mList, 1)) {
            TimerUtils.getInstance().addPeriodTimer(5, this);
        }
    }

    @Override
    public void onUIHide() {
        TimerUtils.getInstance().removePeriodTimer(5, this);
    }

}
