/*
 * Builds a title bar with a left icon, a title, a right icon, a bottom divider and an image
 * switcher, each set through chainable setters that show, hide or load it. The switcher rotates
 * through a list of card entities. setImgSwitcher registers this view with the shared TimerUtils
 * under an interval in seconds, and each onTimer tick loads the current entity's image into the
 * hidden child and flips to it. The timer is keyed by mSwitcherSecond, so that field must hold the
 * registered interval until removal on detach, on an empty list or after a single item is shown.
 */
package com.pritenor.video.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.pritenor.video.R;
import com.pritenor.video.common.entity.TinyCardEntity;
import com.pritenor.video.core.utils.FontUtils;
import com.pritenor.video.framework.imageloader.ImgUtils;
import com.pritenor.video.framework.ui.UIBase;
import com.pritenor.video.framework.utils.EntityUtils;
import com.pritenor.video.framework.utils.TimerUtils;
import com.pritenor.video.framework.utils.TxtUtils;
import com.pritenor.video.videoplus.utils.VideoPlusCommonSpUtils;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class UITitleSwitcherBar extends UIBase implements ViewSwitcher.ViewFactory, TimerUtils.ITimerListener {

    private View.OnClickListener mListener;
    private List<TinyCardEntity> mList;
    /**
     * Position of the next entity to show; it is not reset when a new list is set, so onTimer
     * wraps it to 0 once it runs past the end.
     */
    private int mIndex;
    /**
     * Interval the timer listener is registered under; every removal must pass this same value.
     */
    private int mSwitcherSecond;

    private ImageView vImgLeft;
    private TextView vTitle;
    private ImageView vImgRight;
    private ImageSwitcher vImgSwitcher;
    private View vBottomLine;

    public UITitleSwitcherBar(Context context) {
        super(context);
    }

    public UITitleSwitcherBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UITitleSwitcherBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the ticks once the view leaves the window; only a later setImgSwitcher call
        // restarts rotation.
        TimerUtils.getInstance().removePeriodTimer(mSwitcherSecond, this);
    }

    @Override
    public void initFindViews() {
        inflateView(R.layout.ui_title_switcherbar);
        vImgLeft = (ImageView) findViewById(R.id.v_img_left);
        vTitle = (TextView) findViewById(R.id.v_title);
        vImgRight = (ImageView) findViewById(R.id.v_img_right);
        vImgSwitcher = (ImageSwitcher) findViewById(R.id.v_img_switcher);
        vBottomLine = findViewById(R.id.v_bottom_line);

        // Makes the switcher build its child image views through makeView.
        vImgSwitcher.setFactory(this);

        //noinspection ConstantConditions
        FontUtils.setTypeface(vTitle, FontUtils.MIPRO_MEDIUM);
    }

    private void setLeftImage() {
        this.vImgLeft.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_back_white));
    }

    public UITitleSwitcherBar setImgLeft(int drawable, String url, OnClickListener listener) {
        if (drawable > 0) {
            vImgLeft.setVisibility(View.VISIBLE);
            // A stored "isDark" value of "1" swaps any passed drawable for the white back icon;
            // URL images are not affected.
            Object isDark = VideoPlusCommonSpUtils.getInstance().getSharedPreference("isDark", "0");
            if (StringUtils.equals((String) isDark, "1")) {
                setLeftImage();
            } else {
                vImgLeft.setImageResource(drawable);
            }
        } else if (!TxtUtils.isEmpty(url)) {
            vImgLeft.setVisibility(View.VISIBLE);
            ImgUtils.load(vImgLeft, url);
        } else {
            vImgLeft.setVisibility(View.GONE);
        }

        // Set even when null, so each call replaces the previous left click listener.
        vImgLeft.setOnClickListener(listener);
        return this;
    }

    public UITitleSwitcherBar setTitle(int title, String subtitle) {
        return setTitle(title, subtitle, null);
    }

    public UITitleSwitcherBar setTitle(int title, String subtitle, OnClickListener listener) {
        if (title > 0) {
            vTitle.setVisibility(View.VISIBLE);
            vTitle.setText(title);
        } else if (!TxtUtils.isEmpty(subtitle)) {
            vTitle.setVisibility(View.VISIBLE);
            vTitle.setText(subtitle);
        } else {
            vTitle.setVisibility(View.GONE);
        }

        // Unlike the image setters, a null listener leaves any earlier title listener in place.
        if (listener != null) {
            vTitle.setOnClickListener(listener);
        }

        return this;
    }

    public UITitleSwitcherBar setImgRight(int drawable, String url, OnClickListener listener) {
        if (drawable > 0) {
            vImgRight.setVisibility(View.VISIBLE);
            vImgRight.setImageResource(drawable);
        } else if (!TxtUtils.isEmpty(url)) {
            vImgRight.setVisibility(View.VISIBLE);
            ImgUtils.load(vImgRight, url);
        } else {
            vImgRight.setVisibility(View.GONE);
        }

        vImgRight.setOnClickListener(listener);
        return this;
    }

    public UITitleSwitcherBar setBottomLine(boolean visible) {
        // INVISIBLE rather than GONE keeps the line's space in the layout.
        vBottomLine.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    // ///////////////////////////////////////////////////
    // ImageSwitcher

    public UITitleSwitcherBar setImgSwitcher(List<TinyCardEntity> list, int second, OnClickListener listener) {
        if (EntityUtils.isNotEmpty(list)) {
            mList = list;
            // Removal runs before mSwitcherSecond is overwritten, because the old registration is
            // keyed by the old interval.
            TimerUtils.getInstance().removePeriodTimer(mSwitcherSecond, this);
            mSwitcherSecond = second;
            mListener = listener;

            vImgSwitcher.setVisibility(View.VISIBLE);
            vImgSwitcher.setOnClickListener(mListener);

            TimerUtils.getInstance().addPeriodTimer(mSwitcherSecond, this);
            // Shows the first image at once instead of waiting a full interval.
            onTimer();
        } else {
            vImgSwitcher.setVisibility(View.GONE);
            vImgSwitcher.setOnClickListener(null);

            TimerUtils.getInstance().removePeriodTimer(mSwitcherSecond, this);
        }

        return this;
    }

    @Override
    public void onTimer() {
        if (EntityUtils.isNotEmpty(mList)) {
            // With three items, ticks show items 0, 1 and 2, mIndex reaches 3, and the next tick
            // resets it to 0.
            if (mIndex >= mList.size()) {
                mIndex = 0;
            }

            if (mIndex >= 0 && mIndex < mList.size()) {
                TinyCardEntity _entity = mList.get(mIndex);
                // The tag holds the entity about to be shown, so the click listener, which
                // receives the switcher, can read which card is visible.
                vImgSwitcher.setTag(_entity);

                // The next view is the hidden child; loading into it before showNext makes the new
                // image appear as the views swap.
                ImageView _shownView = (ImageView) vImgSwitcher.getNextView();
                ImgUtils.load(_shownView, mList.get(mIndex).getImageUrl());
            }

            if (mList.size() > 1) {
                mIndex++;
            } else {
                // A single item needs no rotation, so the timer stops after it is shown once.
                TimerUtils.getInstance().removePeriodTimer(mSwitcherSecond, this);
            }

            vImgSwitcher.showNext();
        } else {
            TimerUtils.getInstance().removePeriodTimer(mSwitcherSecond, this);
        }
    }

    @Override
    public View makeView() {
        // FIT_CENTER scales the whole image into the view without cropping.
        ImageView _view = new ImageView(getContext());
        _view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return _view;
    }
}
