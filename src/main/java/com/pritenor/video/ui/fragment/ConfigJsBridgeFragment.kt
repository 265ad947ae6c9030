/*
 * Lets the user type a URL, open it in WebActivity and reuse the last URL opened. onViewCreated
 * creates the EnvConfigModel before either click handler is attached, so both handlers can read
 * it. The model supplies the stored URL shown in the history view and records each URL that is
 * opened.
 */
package com.pritenor.video.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pritenor.video.R
import com.pritenor.video.WebActivity
import com.pritenor.video.util.app.ToastUtils
import kotlinx.android.synthetic.main.fragment_config_js_bridge.*
import org.jetbrains.anko.onClick

class ConfigJsBridgeFragment : BaseFragment() {

    /**
     * Assigned in onViewCreated; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var configModel: EnvConfigModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_config_js_bridge, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        configModel = EnvConfigModel(context)

        // An empty stored URL leaves the history text as the layout set it.
        if (!TextUtils.isEmpty(configModel.getLastUrl()))
            tv_url_history.text = configModel.getLastUrl()

        tv_js_bridge_confirm.onClick {
            val url = et_url_input.text?.toString()

            // isEmpty is true for both null and "", so the url!! below cannot throw.
            if (TextUtils.isEmpty(url)) {
                ToastUtils.showToast(context.applicationContext, "请输入url")
                return@onClick
            }

            val intent = WebActivity.create(url!!, context)
            startActivity(intent)
            // Saving the URL here makes it the one that later history taps restore.
            configModel.saveLastUrl(url)

            tv_url_history.text = url
        }

        // Tapping the history entry copies the last used url back into the input
        tv_url_history.onClick {
            et_url_input.setText("")
            et_url_input.setText(configModel.getLastUrl())
        }

    }

}
