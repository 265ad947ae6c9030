package com.pritenor.video.ui.fragment

import com.github.salomonbrys.kodein.TypeReference
import com.pritenor.video.account.UserAccountManager

// Subclass keeps the generic type available at runtime for Kodein
class SettingsAccountTypeToken internal constructor() : TypeReference<UserAccountManager>()
