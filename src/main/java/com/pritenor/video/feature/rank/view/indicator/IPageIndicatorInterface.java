/*
 * Contract for a page indicator: give it a title adapter and the ViewPager it follows, and
 * register a listener for page-change events.
 */
package com.pritenor.video.feature.rank.view.indicator;

import android.support.v4.view.ViewPager;

import com.pritenor.video.feature.rank.view.indicator.adapter.AbstractPageIndicatorAdapter;

public interface IPageIndicatorInterface {

    void setDataAdapter(AbstractPageIndicatorAdapter adapter);

    void setViewPager(ViewPager viewPager);

    void addOnPageChangeEventListener(ViewPager.OnPageChangeListener listener);

}
