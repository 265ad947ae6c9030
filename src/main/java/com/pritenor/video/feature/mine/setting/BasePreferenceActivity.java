package com.pritenor.video.feature.mine.setting;

import android.preference.PreferenceActivity;

/**
 * Base of the platform preference screens of the settings.
 */
public abstract class BasePreferenceActivity extends PreferenceActivity {
}
