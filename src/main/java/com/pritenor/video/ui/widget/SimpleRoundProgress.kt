/*
 * Draws a round progress indicator: a full circle in the progress colour with an arc in the round
 * colour drawn over it. Attributes are read once at construction. setProgress clamps to max and
 * schedules a redraw. setMax only stores the value. The style value chooses between an outline
 * ring and a filled wedge.
 */
package com.pritenor.video.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.pritenor.video.R

class SimpleRoundProgress @JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private val paint: Paint = Paint()
    private val progressColor: Int
    private val progressWidth: Float
    private val roundColor: Int
    private val roundWidth: Float
    private var max: Int = 0
    private var progress: Int = 0
    private val startAngle: Int
    private val style: Int

    init {
        // Attributes are read by index; round width falls back to the progress width read just
        // before it.
        val array = context.obtainStyledAttributes(attrs, R.styleable.SimpleRoundProgress)
        this.progressColor = array.getColor(0, Color.RED)
        this.progressWidth = array.getDimension(1, 5f)
        this.roundColor = array.getColor(2, Color.GREEN)
        this.roundWidth = array.getDimension(3, progressWidth)
        this.max = array.getInteger(4, 100)
        this.style = array.getInt(6, STROKE)
        this.startAngle = array.getInt(5, 90)
        array.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centre = width/2

        // The centre uses the width for both axes, and the radius is inset by half the stroke so
        // the stroke fits, e.g. width 200 and stroke 10 give centre 100 and radius 95.
        val radius = (centre - progressWidth / 2).toInt()
        paint.strokeWidth = progressWidth
        paint.color = progressColor
        paint.isAntiAlias = true
        if (style == STROKE) {
            paint.style = Paint.Style.STROKE
        } else if (style == FILL) {
            paint.style = Paint.Style.FILL_AND_STROKE
        }
        canvas.drawCircle(centre.toFloat(), centre.toFloat(), radius.toFloat(), paint)

        paint.strokeWidth = roundWidth
        paint.color = roundColor
        val oval = RectF((centre - radius).toFloat(), (centre - radius).toFloat(),
                (centre + radius).toFloat(), (centre + radius).toFloat())
        // Integer math: progress 25 of max 100 gives 90 degrees, and max 0 yields no sweep instead
        // of dividing by zero.
        val sweepAngle = if (max == 0) 0 else progress * 360 / max
        // useCenter false draws an open arc; true closes it to the centre as a pie wedge.
        when (style) {
            STROKE -> {
                canvas.drawArc(oval, startAngle.toFloat(), sweepAngle.toFloat(), false, paint)
            }
            FILL -> {
                canvas.drawArc(oval, startAngle.toFloat(), sweepAngle.toFloat(), true, paint)
            }
        }
    }

    @Synchronized
    fun getProgress(): Int {
        return progress
    }

    @Synchronized
    fun setProgress(progress: Int) {
        if (progress < 0) {
            throw IllegalArgumentException("progress not less than 0")
        }
        var progress = progress
        // Values above max are stored as max.
        if (progress > max) {
            progress = max
        }
        this.progress = progress
        // postInvalidate lets callers on any thread request the redraw.
        postInvalidate()
    }

    fun getMax(): Int {
        return max
    }

    @Synchronized
    fun setMax(max: Int) {
        if (max < 0) {
            throw IllegalArgumentException("max not less than 0")
        }
        // Only stores the value; nothing is redrawn until the next invalidate.
        this.max = max
    }

    companion object {
        /**
         * With any other style value the paint style is left as set before and no arc is drawn.
         */
        val STROKE = 0
        val FILL = 1
    }

}
