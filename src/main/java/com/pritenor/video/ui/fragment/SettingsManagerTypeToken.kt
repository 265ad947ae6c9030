package com.pritenor.video.ui.fragment

import com.github.salomonbrys.kodein.TypeReference
import com.pritenor.video.manager.SpManager

// Subclass keeps the generic type available at runtime for Kodein
class SettingsManagerTypeToken internal constructor() : TypeReference<SpManager>()
