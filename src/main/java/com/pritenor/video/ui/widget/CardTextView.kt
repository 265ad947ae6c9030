/*
 * Turns a TextView into a toggle card. Each click flips a private flag and swaps the background
 * drawable and text colour between the plain and selected looks. setSelect changes only the flag,
 * not the look, so calling it directly leaves the appearance out of step until the next click
 * flips both.
 */
package com.pritenor.video.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.TextView
import com.pritenor.video.R
import com.pritenor.video.util.ResourceUtils

class CardTextView : TextView {

    /**
     * Starts false, so the first click applies the selected look.
     */
    private var isSelected = false

    constructor(context: Context): super(context) {
        init()
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    fun isSelect():Boolean {
        return isSelected
    }

    fun setSelect(isSelected: Boolean) {
        this.isSelected = isSelected
    }

    private fun init() {
        // Both constructors call init, so the toggle works whether the view is built in code or
        // inflated. Another setOnClickListener call on this view replaces this listener and stops
        // the toggling.
        this.setOnClickListener {
            if (isSelect()) {
                setSelect(false)
                setBackgroundResource(R.drawable.mine_suggest_card_back)
                setTextColor(Color.parseColor("#676767"))
            } else {
                setSelect(true)
                setBackgroundResource(R.drawable.mine_suggest_card_back_select)
                setTextColor(ResourceUtils.getColor(context, R.color.themeColor))
            }
        }
    }
}
