/*
 * Tabs whose custom views show a title and an indicator: the selected one is drawn bold and opaque
 * with its indicator shown, and the rest are dimmed and lose theirs. updateTabData creates or
 * refreshes each tab's custom view from a title list, then highlights the first tab. After that,
 * the listener added in init re-applies the highlight whenever another tab is picked. Both paths
 * go through setSelectPosition, which can only style tabs that already have a custom view.
 */
package com.pritenor.video.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.support.design.widget.TabLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.pritenor.video.R

class TabLayout2 : TabLayout {
    /**
     * Set from the first attribute of the TabLayout2 styleable in init, and keeps its default when
     * reading fails.
     */
    var tBackcolor: Int = 0xffffff

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    private fun init(set: AttributeSet){
        try {
            // The typed array is recycled in finally, so it is released even if getColor throws.
            tBackcolor = context.obtainStyledAttributes(set, R.styleable.TabLayout2).let { a -> try { a.getColor(0, 0xffffff) } finally { a.recycle() } }
        }catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabReselected(tab: Tab?) {

            }

            override fun onTabUnselected(tab: Tab?) {

            }

            // Tab carries no index here, so the loop finds its position by comparing it against
            // each tab.
            override fun onTabSelected(tab: Tab?) {
                for (i in 0 until tabCount) {
                    if (tab == getTabAt(i)) {
                        setSelectPosition(i)
                    }
                }
            }

        })
    }

    fun updateTabData(titleList: MutableList<String>) {
        // A list whose size differs from tabCount is ignored entirely, so call this only after
        // every tab has been added.
        if (titleList.size == tabCount) {
            for (i in 0 until tabCount) {
                val tab = getTabAt(i)
                // The layout is inflated once per tab, and later calls reuse that view and only
                // replace its text.
                if (tab?.customView == null) {
                    val view = LayoutInflater.from(context).inflate(R.layout.home_tab_item, null, false)
                    val titleView = view.findViewById<TextView>(R.id.titleView)!!
                    titleView.setText(titleList.get(i))
                    tab?.customView = view
                }else {
                    val titleView = tab?.customView?.findViewById<TextView>(R.id.titleView)
                    titleView?.setText(titleList.get(i))
                }

            }
            // Position 0 is highlighted here whichever tab is actually selected.
            setSelectPosition(0)
        }
    }

    // Highlights the tab at the given position and dims all others
    private fun setSelectPosition(i: Int) {
        if (i >= 0 && i < tabCount) {

            for (j in 0 until tabCount) {
                val tab = getTabAt(j)
                if (j == i) {
                    tab?.customView?.findViewById<TextView>(R.id.titleView)?.setTextColor(0xff000000.toInt())
                    tab?.customView?.findViewById<TextView>(R.id.titleView)?.typeface = Typeface.DEFAULT_BOLD
                    tab?.customView?.findViewById<View>(R.id.indicatorView)?.visibility = View.VISIBLE
                }else {
                    tab?.customView?.findViewById<TextView>(R.id.titleView)?.setTextColor(0x66000000.toInt())
                    tab?.customView?.findViewById<TextView>(R.id.titleView)?.typeface = Typeface.DEFAULT
                    tab?.customView?.findViewById<View>(R.id.indicatorView)?.visibility = View.GONE
                }
            }
        }
    }
}
