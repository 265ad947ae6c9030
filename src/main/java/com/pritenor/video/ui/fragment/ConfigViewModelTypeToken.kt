package com.pritenor.video.ui.fragment

import com.github.salomonbrys.kodein.TypeReference
import com.pritenor.video.data.viewmodel.ConfigViewModel

// Subclass keeps the generic type available at runtime for Kodein
class ConfigViewModelTypeToken internal constructor() : TypeReference<ConfigViewModel>()
