/*
 * Tabs with a title and a small badge icon, where the selected title takes the theme colour and
 * the others turn black. Selection styling and the polling callbacks run only when there are
 * exactly two tabs. Selecting the first tab calls PollingService.onFirstTabUpdated, selecting the
 * second calls onSecondTabUpdated, and either selection hides that tab's badge. showRedPoint
 * toggles a badge from outside, and updateTabData builds or refreshes each tab's custom view from
 * a title list.
 */
package com.pritenor.video.ui.widget

import android.content.Context
import android.graphics.Color
import android.support.design.widget.TabLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pritenor.video.R
import com.pritenor.video.service.PollingService
import com.pritenor.video.util.ResourceUtils

class TabLayout3 : TabLayout {

    constructor(context: Context): super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init(){
        addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabReselected(tab: Tab?) {

            }

            override fun onTabUnselected(tab: Tab?) {

            }

            override fun onTabSelected(tab: Tab?) {
                // With any other tab count, selection changes neither colours nor badges, and no
                // PollingService callback is made.
                if (tabCount == 2) {
                    for (i in 0 until tabCount) {
                        if (getTabAt(i) == tab) {
                            getTabAt(i)?.customView?.findViewById<TextView>(R.id.tabTitle)?.setTextColor(ResourceUtils.getColor(context, R.color.themeColor))
                            // Opening a tab clears its badge, while unselected tabs keep whatever
                            // showRedPoint last set.
                            getTabAt(i)?.customView?.findViewById<ImageView>(R.id.tabIcon)?.visibility = View.GONE
                        }else {
                            getTabAt(i)?.customView?.findViewById<TextView>(R.id.tabTitle)?.setTextColor(Color.BLACK)
                        }
                        // This sits inside the loop, but only the callback for the selected
                        // tab (onFirstTabUpdated or onSecondTabUpdated) is called.
                        if (getTabAt(i) == tab && i == 0) {
                            PollingService.onFirstTabUpdated()
                        }else if (getTabAt(i) == tab && i == 1) {
                            PollingService.onSecondTabUpdated()
                        }
                    }
                }
            }
        })
    }

    /**
     * Positions outside the tab range, and tabs without a custom view, are skipped by the
     * null-safe calls.
     */
    fun showRedPoint(position: Int, show: Boolean) {
        if (show) {
            getTabAt(position)?.customView?.findViewById<ImageView>(R.id.tabIcon)?.visibility = View.VISIBLE
        }else {
            getTabAt(position)?.customView?.findViewById<ImageView>(R.id.tabIcon)?.visibility = View.GONE
        }
    }

    fun updateTabData(titleList: MutableList<String>) {
        // Reads titleList at every tab index, so the list must hold at least tabCount entries or
        // get throws IndexOutOfBoundsException.
        for (i in 0 until tabCount) {
            val tab = getTabAt(i)
            if (tab?.customView == null) {
                val view = LayoutInflater.from(context).inflate(R.layout.news_tab_layout, null, false)
                val titleView = view.findViewById<TextView>(R.id.tabTitle)
                titleView.setText(titleList.get(i))
                tab?.customView = view
                // Position 0 is coloured as selected whichever tab is currently selected, and
                // badges are left untouched.
                if (i == 0) {
                    titleView.setTextColor(ResourceUtils.getColor(context, R.color.themeColor))
                }else {
                    titleView.setTextColor(Color.BLACK)
                }
            }else {
                val titleView = tab?.customView?.findViewById<TextView>(R.id.tabTitle)
                titleView?.setText(titleList.get(i))
                if (i == 0) {
                    titleView?.setTextColor(ResourceUtils.getColor(context, R.color.themeColor))
                }else {
                    titleView?.setTextColor(Color.BLACK)
                }
            }
        }
    }
}
