/*
 * Switch callback that forwards the new checked state to the settings fragment's view model
 * mini-mode setting.
 */
package com.pritenor.video.ui.fragment

import android.widget.CompoundButton

class SettingsMiniModeSwitchListener(private val fragment: SettingsFragment) : (CompoundButton?, Boolean) -> Unit {

    override fun invoke(compoundButton: CompoundButton?, checked: Boolean) {
        fragment.mViewModel.setMiniModeEnabled(checked)
    }

}
