/*
 * A title widget for video details that inflates its own layout into this LinearLayout and shows a
 * title with count and source labels. In XML, optional title text, size and color attributes are
 * also read. Each setter stores its value, writes it to the matching TextView and calls
 * doUpdateUI, which posts a reset to a two-line, end-ellipsized title with the tool row shown and
 * the toggle hidden. A tap on the toggle flips isSingleLine, swaps its icon and posts
 * updateLayout. All child views are found during construction, so the setters rely on init having
 * run.
 */
package com.pritenor.video.ui.widget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pritenor.video.R

class TitleView2: LinearLayout {

    /**
     * Each is set once in initView, and the !! uses elsewhere assume the inflated layout contains
     * every id.
     */
    private var toolLayout: LinearLayout? = null
    private var firstText: TextView? = null
    private var countText: TextView? = null
    private var fromText: TextView? = null
    private var moreImage: ImageView?  = null
    private var moreLayout: LinearLayout? = null

    private var titleContent: String = ""
    private var countContent: String = ""
    private var fromContent: String = ""

    /**
     * Each tap on moreLayout flips this flag; updateLayout reads it to choose one line with the
     * tool row hidden, or two lines with it shown.
     */
    private var isSingleLine = true

    constructor(context: Context): super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        init(context, attrs)
    }

    private fun init(context: Context?, attrs: AttributeSet?) {
        context?.let {
            val inflater = LayoutInflater.from(it)
            // Inflated with no parent, so the layout root's own params are ignored; addView then
            // gives it match-parent width and wrap-content height.
            val rootView = inflater.inflate(R.layout.widget_titleview2, null)
            addView(rootView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            initView(rootView)

            attrs?.apply {
                // Runs only with XML attributes; the one-argument constructor passes null and
                // keeps the layout's defaults, and a missing title becomes "".
                val ta = it.obtainStyledAttributes(attrs, R.styleable.titleview)
                titleContent = ta.getString(R.styleable.titleview_title_content) ?: ""
                firstText!!.apply {
                    setText(titleContent)
                    // getDimension returns pixels, hence COMPLEX_UNIT_PX: 16sp at density 2 gives
                    // 32, set as 32px rather than scaled a second time.
                    val size = ta.getDimension(R.styleable.titleview_title_size, this.textSize)
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
                }
                firstText!!.apply {
                    val color = ta.getColor(R.styleable.titleview_title_color, this.currentTextColor)
                    setTextColor(color)
                }
            }
        }
    }

    private fun initView(view: View) {
        firstText = view.findViewById(R.id.firstTextView)
        moreImage = view.findViewById(R.id.moreImage)
        moreLayout = view.findViewById(R.id.moreLayout)
        toolLayout = view.findViewById(R.id.toolLayout)
        countText = view.findViewById(R.id.videoDetailCountText)
        fromText = view.findViewById(R.id.videoDetailFromContent)

        // Toggle between single-line and expanded title
        moreLayout!!.setOnClickListener {
            if (isSingleLine) {
                moreImage!!.setImageResource(R.drawable.icon_detail_title_on)
            } else {
                moreImage!!.setImageResource(R.drawable.icon_detail_title_off)
            }
            isSingleLine = !isSingleLine

            updateLayout()
        }

        // The source label starts non-clickable until addFromContentClickEvent enables it.
        fromText!!.isClickable = false
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        doUpdateUI()
    }

    private fun doUpdateUI() {
        firstText?.apply {
            // post defers the block to a later pass of the UI thread's queue, so each setter call
            // queues its own reset.
            post {
                if (!TextUtils.isEmpty(titleContent)) {
                    titleContent = titleContent.trim()
                }
                maxLines = 2
                ellipsize = TextUtils.TruncateAt.END

                toolLayout!!.visibility = View.VISIBLE
                moreLayout!!.visibility = View.GONE
            }
        }
    }

    private fun updateLayout() {
        firstText?.apply {
            post {
                if (!TextUtils.isEmpty(titleContent)) {
                    titleContent = titleContent.trim()
                }
                // The icon was swapped and the flag flipped before this runs, so a tap from the
                // initial true state lands in the two-line branch.
                if (isSingleLine) {
                    maxLines = 1
                    toolLayout!!.visibility = View.GONE
                    ellipsize = TextUtils.TruncateAt.END
                } else {
                    maxLines = 2
                    toolLayout!!.visibility = View.VISIBLE
                    ellipsize = TextUtils.TruncateAt.END
                }
            }
        }
    }

    fun setTitleContent(titleContent: String) {
        this.titleContent = titleContent
        firstText!!.text = titleContent
        doUpdateUI()
    }

    fun setCountContent(countContent: String) {
        this.countContent = countContent
        countText!!.text = countContent
        doUpdateUI()
    }

    fun setFromContent(fromContent: String) {
        this.fromContent = fromContent
        fromText!!.text = fromContent
        doUpdateUI()
    }

    fun addFromContentClickEvent(onClickListener: View.OnClickListener) {
        // Clicking is signaled by switching the label to the highlight color as well as attaching
        // the listener.
        fromText!!.setTextColor(ContextCompat.getColor(context, R.color.videoDetailFromHighlightTextColor))

        fromText!!.isClickable = true
        fromText!!.setOnClickListener(onClickListener)
    }
}
