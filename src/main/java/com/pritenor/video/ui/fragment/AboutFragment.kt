/*
 * Shows an about screen: back control and back key pop the fragment, the installed app version is
 * filled in, and the settings row asks UpdateChecker to check for updates with the host activity.
 * A click counter on the fragment backs a listener that opens the config screen.
 */
package com.pritenor.video.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.pritenor.video.R
import com.pritenor.video.update.UpdateChecker
import com.pritenor.video.ui.widget.SimpleTitleBar

class AboutFragment : BaseFragment() {
    private var configEntryClickTimes = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.about_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<SimpleTitleBar>(R.id.simpleTitleBar).backLayout!!.setOnClickListener {
            pop()
        }
        // If the package lookup throws, the getter yields null and the text view is left empty.
        requireView().findViewById<TextView>(R.id.aboutVersionName).text = versionName
        requireView().findViewById<RelativeLayout>(R.id.settingsCheckVersion).setOnClickListener {
            activity?.let {
                // The check runs only while the fragment is attached to an activity.
                UpdateChecker.getInstance(context).checkUpdate(it)
            }
        }
    }

    private val versionName: String?
        get() = try {
            val packageName = requireContext().packageName
            val packageManager = requireContext().packageManager
            val packInfo = packageManager.getPackageInfo(packageName, 0)
            "" + packInfo.versionName
        } catch (e: Exception) {
            null
        }

    override fun onBackPressedSupport(): Boolean {
        pop()
        // Returning true marks the back press as handled.
        return true
    }

    // Opens the config screen after the seventh click.
    private inner class ConfigEntryClickListener : (View?) -> Unit {
        override fun invoke(view: View?) {
            // Pre-increment counts this click before comparing, and the reset lets each later run
            // of seven clicks open the screen again.
            if (++configEntryClickTimes == 7) {
                configEntryClickTimes = 0
                startDestination(ConfigFragment.destination())
            }
        }
    }

}
