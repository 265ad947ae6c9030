/*
 * Rotates through a list of TinyCardEntity items in a ViewSwitcher, while the icon shows the first
 * item's image. An ACTION_SET_VALUE refresh stores the list and calls onTimer at once to fill and
 * show a child. After that, the 5-period timer registered in onUIShow calls onTimer to advance,
 * and onUIHide and onUIDetached unregister it. makeView supplies UISwitcherV2 children, and a
 * click opens the link held in the current child's tag.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.CUtils;
import com.pritenor.video.core.R;
import com.pritenor.video.core.ui.UICoreRecyclerBase;
import com.pritenor.video.core.ui.UISwitcherV2;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.impl.IUIShowOrHideListener;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.TimerUtils;

import java.util.List;

/**
 * UISwitcherBar 左侧是Icon视图，右侧是文本播放器
 * data source {@link FeedRowEntity}
 */
public class UISwitcherBar extends UICoreRecyclerBase implements ViewSwitcher.ViewFactory, TimerUtils.ITimerListener, IUIShowOrHideListener {

    private ImageView mIcon;
    private ViewSwitcher vSwitcher;
    private List<TinyCardEntity> mList;
    /**
     * Index of the item onTimer shows next; it wraps back to 0 past the end.
     */
    private int mIndex;


    /**
     * Cached original switcher animations, so they can be restored after being cleared for a
     * one-item list.
     */
    Animation inAnim;
    Animation outAnim;

    public UISwitcherBar(Context context, ViewGroup parentView, int style) {
        super(context, parentView, R.layout.ui_card_switcherbar, style);
    }

    @Override
    public void initFindViews() {
        mIcon = (ImageView) findViewById(R.id.v_icon);
        vSwitcher = (ViewSwitcher) findViewById(R.id.v_switcher);
        // With this factory set, ViewSwitcher calls makeView to create its children.
        vSwitcher.setFactory(this);
    }

    @Override
    public void onUIRefresh(String action, int dataFeedId, Object data) {
        super.onUIRefresh(action, dataFeedId, data);
        if ("ACTION_SET_VALUE".equals(action) && data instanceof FeedRowEntity) {
            mList = ((FeedRowEntity) data).getList();
            if (mList != null && mList.size() > 0) {
                TinyCardEntity newsEntity = mList.get(0);
                ImgUtils.load(mIcon, newsEntity.getImageUrl1());
            }

            // Animations are captured only while the switcher still has them; once cleared for a
            // one-item list, the cached pair is kept for the next multi-item list.
            if (vSwitcher.getInAnimation() != null) {
                inAnim = vSwitcher.getInAnimation();
                outAnim = vSwitcher.getOutAnimation();
            }
            if (mList != null && mList.size() == 1) {
                vSwitcher.setInAnimation(null);
                vSwitcher.setOutAnimation(null);
            } else {
                vSwitcher.setInAnimation(inAnim);
                vSwitcher.setOutAnimation(outAnim);
            }

            // Shows the first item right away instead of waiting for the first timer tick.
            onTimer();

            vView.setOnClickListener(eClick);
        }
    }

    @Override
    public View makeView() {
        UISwitcherV2 vView = new UISwitcherV2(mContext);
        vView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        vView.setStyle(getStyle());
        return vView;
    }

    @Override
    public void onTimer() {
        // A null or empty list unregisters the timer and leaves the displayed view unchanged.
        if (!EntityUtils.isNotEmpty(mList)) {
            TimerUtils.getInstance().removePeriodTimer(5, this);
            return;
        }
        // Wrap-around: with 3 items, showing index 2 raises mIndex to 3, and the next tick resets
        // it to 0.
        if (mIndex >= mList.size()) {
            mIndex = 0;
        }

        if (mIndex >= 0 && mIndex < mList.size()) {
            View view = vSwitcher.getNextView();
            if (view instanceof UISwitcherV2) {
                ((UISwitcherV2) view).onUIRefresh("ACTION_SET_VALUE", 0, mList.get(mIndex));
            }
        }
        // With a single item the index stays at 0 and the timer is removed, so that item is shown
        // once and stays.
        if (mList.size() > 1) {
            mIndex++;
        } else {
            TimerUtils.getInstance().removePeriodTimer(5, this);
        }
        vSwitcher.showNext();
    }

    @Override
    public void onUIShow() {
        // The timer starts only when EntityUtils.isNotEmpty(mList, 1) holds; onTimer stops it
        // again for a one-item list.
        if (EntityUtils.isNotEmpty(mList, 1)) {
            TimerUtils.getInstance().addPeriodTimer(5, this);
        }
    }

    @Override
    public void onUIHide() {
        TimerUtils.getInstance().removePeriodTimer(5, this);
    }

    @Override
    public void onUIDetached() {
        TimerUtils.getInstance().removePeriodTimer(5, this);
    }

    private View.OnClickListener eClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only a TinyCardEntity tag on the visible child opens a link; any other tag, or none,
            // makes the click do nothing.
            Object tag = vSwitcher.getCurrentView().getTag();
            if (tag != null && tag instanceof TinyCardEntity) {
                TinyCardEntity entity = (TinyCardEntity) tag;
                CUtils.getInstance().openLink(vView.getContext(), entity.getTarget(), entity.getTargetAddition(), null, null, 0);
            }
        }
    };
}
