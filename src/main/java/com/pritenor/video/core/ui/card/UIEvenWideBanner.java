/*
 * Shows a card with a rotating image banner, an optional topic label and two UITinyTitleImage
 * cells. onUIRefresh stores the row's image list and calls onTimer right away, so the first image
 * appears without a wait. onUIShow registers with TimerUtils using period 5, so onTimer keeps
 * advancing the banner, and hiding or detaching unregisters it. mIndex and mList are shared
 * between the refresh and the timer callbacks, and the ImageSwitcher builds its ImageViews through
 * makeView.
 */
package com.pritenor.video.core.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.pritenor.video.common.entity.FeedRowEntity;
import com.pritenor.video.core.R;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.impl.IUIShowOrHideListener;
import com.pritenor.video.framework.ui.UIRecyclerBase;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.TimerUtils;
import com.pritenor.video.framework.utils.TxtUtils;

import java.util.List;

public class UIEvenWideBanner extends UIRecyclerBase implements ViewSwitcher.ViewFactory, TimerUtils.ITimerListener, IUIShowOrHideListener {
    private UITinyTitleImage vImgLeft;
    private UITinyTitleImage vImgRight;
    private ImageSwitcher vImgSwitcher;
    private TextView vTopic;
    /**
     * mIndex is kept across refreshes. onTimer wraps it to 0 when it is past the end of the
     * current list.
     */
    private int mIndex;
    private List<String> mList;

    public UIEvenWideBanner(Context context, ViewGroup parent, int layoutId) {
        super(context, parent, R.layout.ui_card_even_wide_banner, layoutId);
    }

    @Override
    public void initFindViews() {
        vImgSwitcher = (ImageSwitcher) findViewById(R.id.v_img_switcher);
        vTopic = (TextView) findViewById(R.id.v_topic);
        vImgLeft = (UITinyTitleImage) findViewById(R.id.v_img1);
        vImgRight = (UITinyTitleImage) findViewById(R.id.v_img2);

        // The factory must be set before getNextView or showNext is used on the switcher.
        vImgSwitcher.setFactory(this);

        vImgLeft.setStyle(getStyle());
        vImgRight.setStyle(getStyle());

    }

    @Override
    public void onUIRefresh(String key, int position, Object data) {
        if ("ACTION_SET_VALUE".equals(key) && data instanceof FeedRowEntity) {
            FeedRowEntity rowEntity = (FeedRowEntity) data;
            mList = rowEntity.getImageList();
            if (!TxtUtils.isEmpty(rowEntity.getBaseLabel())) {
                vTopic.setVisibility(View.VISIBLE);
                vTopic.setText(rowEntity.getBaseLabel());
            } else {
                vTopic.setVisibility(View.GONE);
            }
            vImgLeft.onUIRefresh("ACTION_SET_VALUE", 0, rowEntity.size() > 0 ? rowEntity.get(0) : null);
            vImgRight.onUIRefresh("ACTION_SET_VALUE", 0, rowEntity.size() > 1 ? rowEntity.get(1) : null);
            // A direct call shows the first image at once, without waiting for a timer tick.
            onTimer();
        }
    }

    @Override
    public View makeView() {
        return new ImageView(mContext);
    }


    @Override
    public void onTimer() {
        // With a list of 3, successive calls load images 0, 1 and 2, leaving mIndex at 3, and the
        // next call wraps it to 0. An empty or null list unregisters the timer and leaves the
        // switcher unchanged.
        if (EntityUtils.isNotEmpty(mList)) {
            if (mIndex >= mList.size()) {
                mIndex = 0;
            }
            if (mIndex >= 0 && mIndex < mList.size()) {
                // The image is loaded into the hidden next view, and showNext below then makes it
                // visible.
                ImgUtils.load(((ImageView) vImgSwitcher.getNextView()), mList.get(mIndex));
            }
            if (mList.size() > 1) {
                mIndex++;
            } else {
                // A single image needs no rotation, so the timer is removed and mIndex stays 0.
                TimerUtils.getInstance().removePeriodTimer(5, this);
            }
            vImgSwitcher.showNext();
        } else {
            TimerUtils.getInstance().removePeriodTimer(5, this);
        }
    }

    @Override
    public void onUIShow() {
        // Removal uses the same period 5 and this listener, so the calls pair up.
        TimerUtils.getInstance().addPeriodTimer(5, this);
    }

    @Override
    public void onUIHide() {
        TimerUtils.getInstance().removePeriodTimer(5, this);
    }

    @Override
    public void onUIAttached() {

    }

    @Override
    public void onUIDetached() {
        // Detaching also unregisters, so the timer stops calling onTimer on a view that is off
        // screen.
        TimerUtils.getInstance().removePeriodTimer(5, this);
    }

}
