/*
 * Hosts the task web page in a child WebFragment inside this tab and opens the help page in a
 * separate WebActivity when the question icon is tapped. A pending JavaScript argument is kept in
 * autoSignStr: refreshWebView arms it, and each time the tab becomes visible autoSign hands it to
 * the web fragment and clears it. An armed sign call therefore reaches the page only once, on the
 * next show.
 */
package com.pritenor.video.ui.fragment.task

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pritenor.video.R
import com.pritenor.video.WebActivity
import com.pritenor.video.data.api.ApiConfig
import com.pritenor.video.ui.fragment.TabFragment
import com.pritenor.video.ui.fragment.WebFragment
import com.pritenor.video.ui.fragment.createWebFragment
import kotlinx.android.synthetic.main.fragment_task.*
import org.jetbrains.anko.onClick

class TaskFragment : TabFragment() {

    companion object {
        const val TASK_TAB_ID = "task"
        const val TASK_FRAGMENT = "taskFragment"
    }

    /**
     * Lateinit and assigned in onActivityCreated, so autoSign must not run before then or property
     * access throws.
     */
    private lateinit var webFragment: WebFragment

    private var autoSignStr: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_task, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        webFragment = createWebFragment(ApiConfig.environment.taskUrl(), true)
        loadRootFragment(R.id.web_fragment, webFragment)

        question_img.onClick {
            val url = ApiConfig.environment.helpUrl()
            startActivity(WebActivity.newIntent(url, context))
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only showing the tab triggers the pending call; hiding it does nothing.
        if (!hidden) {
            autoSign()
        }
    }

    //自动签到
    fun autoSign() {
        webFragment.callJs("$autoSignStr")
        // Clearing after the call means later shows pass empty text until refreshWebView runs
        // again.
        autoSignStr = ""
    }

    //设置需要签到自动签到
    fun refreshWebView() {
        // The quotes make the passed text a JavaScript string literal rather than a bare
        // identifier.
        autoSignStr = "'sign'"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
