/*
 * A FrameLayout widget that shows a ring filling toward an award, a completed/total count, and a
 * hint image. The caller sets the counts with updateCnt and feeds progress with updateProgress.
 * The widget only reacts once both counts are set and the configured max is positive, as checked
 * by isEnable. When progress reaches the max, it adds one to the completed count after 3.5 s and
 * hides itself after 5.5 s. A shared-preferences flag, set on tap, keeps the hint image hidden
 * later; the tap also opens the award web page.
 */
package com.pritenor.video.ui.widget

import android.content.Context
import android.content.SharedPreferences
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.github.salomonbrys.kodein.KodeinInjected
import com.github.salomonbrys.kodein.KodeinInjector
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.pritenor.video.R
import com.pritenor.video.WebActivity
import com.pritenor.video.analytics.Analytics
import com.pritenor.video.data.api.ApiService
import com.pritenor.video.data.viewmodel.ConfigViewModel
import org.jetbrains.anko.onClick

class AwardProgressLayout : FrameLayout, KodeinInjected {
    override val injector = KodeinInjector()
    private val configViewModel: ConfigViewModel by instance()
    private lateinit var progressTextView: TextView
    private lateinit var awardProgressImage: ImageView
    private lateinit var progressRound: SimpleRoundProgress
    /**
     * -1 means updateCnt has not been called yet, so isEnable returns false until both counts are
     * set.
     */
    private var totalCnt = -1
    private var completeCnt = -1
    /**
     * Set once progress reaches the max or when stop is called, so later updateProgress calls are
     * ignored until start clears it.
     */
    private var isComplete = false
    private lateinit var sharedPreferences:SharedPreferences
    constructor(context: Context) : super(context) {
        sharedPreferences = context.getSharedPreferences(AWARD_SHARE_NAME_KEY, Context.MODE_PRIVATE)
        init()
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        sharedPreferences = context.getSharedPreferences(AWARD_SHARE_NAME_KEY, Context.MODE_PRIVATE)
        init()
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        sharedPreferences = context.getSharedPreferences(AWARD_SHARE_NAME_KEY, Context.MODE_PRIVATE)
        init()
    }

    fun init() {
        // Injection must run before configViewModel is read further down in this method.
        inject(this.appKodein())
        val view = LayoutInflater.from(context).inflate(R.layout.detail_award_layout, null, false)
        progressTextView = view.findViewById(R.id.progressTextView)
        progressRound = view.findViewById(R.id.simpleRoundProgress)
        this.awardProgressImage = view.findViewById(R.id.awardProgressImage)
        addView(view)
        // The hint image stays visible until the first tap stores true under AWARD_SHARE_SHOW_KEY.
        if(!sharedPreferences.getBoolean(AWARD_SHARE_SHOW_KEY, false)){
            awardProgressImage.visibility = View.VISIBLE
        }else{
            awardProgressImage.visibility = View.GONE
        }
        // A zero or negative configured max becomes 0, which keeps isEnable false and turns
        // updateProgress into a no-op.
        if (configViewModel.awardProgressMax() > 0) {
            progressRound.max = configViewModel.awardProgressMax()
        } else {
            progressRound.max = 0
        }
        view.onClick {
            Analytics.onEvent(context, "watch_award", "index")
            Analytics.onJsonEvent(context, "watch_award", "index")
            awardProgressImage.visibility = View.GONE
            sharedPreferences.edit().putBoolean(AWARD_SHARE_SHOW_KEY, true).apply()
            val intent = WebActivity.newIntent(ApiService.awardPageUrl(), context, "transparent")
            // The activity is only started when some activity can handle the intent.
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            }
        }
    }

    fun updateCnt(totalCnt: Int, completeCnt: Int) {
        this.totalCnt = totalCnt
        this.completeCnt = completeCnt

        progressTextView.text = "$completeCnt/$totalCnt"
    }

    fun updateProgress(progress: Int) {
        if (isComplete||!isEnable()) return
        // For example, with a max of 100, a progress of 100 or 120 marks the round complete, while
        // 60 only moves the ring.
        if (progress >= progressRound.max) {
            this.isComplete = true

            // Count the finished round first, then hide the layout a little later
            postDelayed({
                context?:return@postDelayed
                this.completeCnt++

                progressRound.progress = 0
                // Refreshes the label with the incremented completed count, for example from 2/5
                // to 3/5.
                updateCnt(totalCnt, completeCnt)
            }, 3500)

            // Runs two seconds after the count update, so the new count is visible briefly before
            // the widget hides.
            postDelayed({
                context?:return@postDelayed
                visibility = View.GONE
            }, 5500)
        } else {
            this.isComplete = false
            progressRound.progress = progress
        }
    }

    fun start() {

        // A disabled widget is hidden instead of shown.
        if(isEnable()) {
            isComplete = false
            if(!sharedPreferences.getBoolean(AWARD_SHARE_SHOW_KEY, false)){
                awardProgressImage.visibility = View.VISIBLE
            }else{
                awardProgressImage.visibility = View.GONE
            }
            visibility = View.VISIBLE
        }else {
            visibility = View.GONE
        }

    }

    fun stop() {
        isComplete = true
        visibility = View.GONE
    }

    fun isEnable(): Boolean {
        if (totalCnt != -1 && completeCnt != -1 && progressRound.max > 0) return true
        return false
    }

    companion object {
        val AWARD_SHARE_NAME_KEY = "award_progress_title"
        val AWARD_SHARE_SHOW_KEY = "award_show_key"
    }
}
