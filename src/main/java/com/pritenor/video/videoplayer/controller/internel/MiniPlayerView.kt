/*
 * A draggable floating mini player for video. onEnter moves the controller container into this
 * view's player slot and adds the view to the activity's content root at 200 × 112.5 dp, parked at
 * a default corner position; onExit undoes both steps. The view takes every touch itself: touches
 * on the close icon close the player, and others drag it through translation. A release with
 * little movement counts as a click, and a release far enough off screen closes it.
 * attachPlayerView must be called before onEnter, or onEnter returns without showing anything.
 */
package com.pritenor.video.videoplayer.controller.internel

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import b.a.c
import com.pritenor.video.R
import com.pritenor.video.events.MiniPlayerCloseEvent
import com.pritenor.video.events.VideoClickEvent
import com.pritenor.video.util.app.DensityUtil
import com.pritenor.video.util.app.EventBus
import com.pritenor.video.videoplayer.utils.ScreenHelper
import com.pritenor.video.videoplayer.controller.iml.AbstractVideoControllerView
import org.jetbrains.anko.onClick

/**
 * Holds the drag state and the default translation used whenever the player is shown or reset.
 */
class MiniPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : AbstractVideoControllerView(context, attrs) {
    var defaultX: Int = 0
    var defaultY: Int = 0
    lateinit var closeImage: ImageView
    private var listener: MiniPlayerListener? = null

    lateinit var playerContainerLayout: FrameLayout
    lateinit var rootViews: View

    init {
        // The default spot is the bottom-right corner, inset 10 dp from each edge and kept 60 dp
        // above the bottom. For example, if dp2px gives 600 for 200 dp and 30 for 10 dp on a 1080
        // px wide screen, defaultX ends up as 450.
        defaultX = ScreenHelper.getScreenWidth(context) - DensityUtil.dp2px(context, 200f)
        defaultY = ScreenHelper.getScreenHeight(context) - DensityUtil.dp2px(context, 112.5f) - DensityUtil.dp2px(context, 60f)

        defaultX -= DensityUtil.dp2px(context, 10f)
        defaultY -= DensityUtil.dp2px(context, 10f)
    }

    override fun onCreateView(): View {
        return View.inflate(context, R.layout.play_view_layout, null)
    }

    override fun onViewCreated() {
        init(context)
    }

    /**
     * Looks up the children of the inflated play_view_layout, so it runs from onViewCreated.
     */
    private fun init(context: Context) {
        super.onFinishInflate()
        playerContainerLayout = findViewById(R.id.playerContainerLayout)
        closeImage = findViewById(R.id.closeImage)
        closeImage.onClick { onExit() }
        // A click on any part of the view posts a VideoClickEvent with the page title, or "" when
        // there is none.
        this.onClick {
            c.c("inline miniPlayerView onClick........")
            EventBus.post(VideoClickEvent(viewController?.pageTitle ?: "",
                    viewController?.video))
        }
    }

    /**
     * 当view被拖出屏幕超过自身尺寸的2/3时，关闭player
     */
    fun onMoveClose(): Boolean {
        var isClose = false
        // width / 3 * 2 uses integer division. For a 600 px wide view the limit is 400, so the
        // player closes once x is below -400.
        if (x < 0 && Math.abs(x) > width / 3 * 2) {
            isClose = true
        }
        if (x > 0 && x > ScreenHelper.getScreenWidth(context) - width / 3) {
            isClose = true
        }
        if (y < 0 && Math.abs(y) > height / 3 * 2) {
            isClose = true
        }
        if (y > 0 && y > ScreenHelper.getScreenHeight(context) - height / 3) {
            isClose = true
        }

        // The position is reset before closing, so the next time the player is shown it starts at
        // the default corner.
        if (isClose) {
            moveToOriginLocation()
            moveToClose()
            visibility = View.GONE
            return true
        }
        return false
    }

    /**
     * 把位置恢复到初始位置
     */
    fun moveToOriginLocation() {
        // Zeroing lastRawX and lastRawY and the translation first makes dx and dy equal to
        // defaultX and defaultY. The translation therefore lands exactly on the default spot.
        lastRawX = 0
        lastRawY = 0
        translationX = 0f
        translationY = 0f

        val dx = defaultX - lastRawX
        val dy = defaultY - lastRawY
        val moveX = (translationX + dx).toInt()
        val moveY = (translationY + dy).toInt()
        translationX = moveX.toFloat()
        translationY = moveY.toFloat()
        invalidate()
    }

    fun setOnMiniPlayerListener(listener: MiniPlayerListener) {
        this.listener = listener
    }

    /**
     * Always intercepting means the children, including closeImage, never get touch events. That
     * is why onTouchEvent hit-tests the close icon by its screen rectangle.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        val tx = event.rawX.toInt()
        val ty = event.rawY.toInt()
        // Any event inside the icon's rectangle closes the player, including ACTION_DOWN.
        if (calcViewScreenLocation(closeImage).contains(event.rawX, event.rawY)) {
            handleClose()
            return true //截断这个事件，外层拿不到，也就不能拖动。
        } else {
            return handleTouchEventWithDrag(event, tx, ty)
        }

    }

    private fun calcViewScreenLocation(view: View): RectF {
        val location = IntArray(2)
        // 获取控件在屏幕中的位置，返回的数组分别为控件左顶点的 x、y 的值
        view.getLocationOnScreen(location)
        return RectF(location[0].toFloat(), location[1].toFloat(), (location[0] + view.width).toFloat(), (location[1] + view.height).toFloat())
    }


    var lastRawX: Int = 0
    var lastRawY: Int = 0
    var downX: Int = 0
    var downY: Int = 0
    var upX: Int = 0
    var upY: Int = 0

    private fun handleTouchEventWithDrag(event: MotionEvent, tx: Int, ty: Int): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = tx
                downY = ty
                upX = 0
                upY = 0
            }
            MotionEvent.ACTION_MOVE -> {

                // Each step moves the view by the raw pointer movement since the last event.
                // Because lastRawX and lastRawY were set on ACTION_DOWN, the first move has no
                // jump.
                val dx = tx - lastRawX
                val dy = ty - lastRawY
                val moveX = (translationX + dx).toInt()
                val moveY = (translationY + dy).toInt()
                translationX = moveX.toFloat()
                translationY = moveY.toFloat()
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                upX = tx
                upY = ty
            }
            else -> {
            }
        }

        // Updated for every action, so the next ACTION_MOVE measures its movement from here.
        lastRawX = tx
        lastRawY = ty


        // onMoveClose runs before the click check, on every release.
        if (event.action == MotionEvent.ACTION_UP) {
            onMoveClose()
        }

        // 按下与抬起位置相差很小时视为点击
        if (upX != 0 && upY != 0 && Math.abs(upX - downX) < 10 && Math.abs(upY - downY) < 10) {
            performClick()
        }

        return true
    }

    /**
     * Detaches the player first, then notifies the listener, if one is set, and then any EventBus
     * subscribers.
     */
    private fun handleClose() {
        onExit()
        if (null != listener) {
            listener!!.onClose()
        }
        EventBus.post(MiniPlayerCloseEvent(""))
    }

    fun moveToClose() {
        handleClose()
    }


    fun isShowing(): Boolean {
        return visibility == View.VISIBLE
    }

    override fun onEnter(orientation: Int) {
        // Does nothing if the player is already visible or if attachPlayerView has not been called
        // yet.
        if (mPlayerView == null || mControllerViewContainer == null || isShowing()) {
            return
        }
        c.c("inline miniPlayerView.show........")
        // A view can have only one parent, so the container is detached before it is re-added.
        if (mControllerViewContainer?.parent != null) {
            (mControllerViewContainer?.parent as ViewGroup).removeView(mControllerViewContainer)
        }
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        playerContainerLayout.addView(mControllerViewContainer, params)

        val activity = ScreenHelper.getActivity(context)
        val rootView = activity?.findViewById<ViewGroup>(android.R.id.content)
        val width = ScreenHelper.dp2px(context, 200f)
        val height = ScreenHelper.dp2px(context, 112.5f)
        val layoutParams = FrameLayout.LayoutParams(width, height)

        // Removing the view from any current parent keeps a repeated onEnter from adding it twice.
        if (parent != null) {
            (parent as ViewGroup).removeView(this)
        }
        rootView?.addView(this, layoutParams)
        visibility = View.VISIBLE
        moveToOriginLocation()
    }

    override fun onExit() {
        // Only a visible, attached player is torn down, so calling this again is harmless.
        if (mPlayerView == null || mControllerViewContainer == null || visibility != View.VISIBLE) {
            return
        }
        val activity = ScreenHelper.getActivity(context)
        val rootView = activity?.findViewById<ViewGroup>(android.R.id.content)
        playerContainerLayout.removeView(mControllerViewContainer)
        rootView?.removeView(this)
        visibility = View.GONE
    }

    /**
     * Stores the views that onEnter and onExit move around. This must be called before onEnter.
     */
    fun attachPlayerView(kPlayerView: ViewGroup, mContainer: FrameLayout) {
        mPlayerView = kPlayerView
        mControllerViewContainer = mContainer
    }

}
