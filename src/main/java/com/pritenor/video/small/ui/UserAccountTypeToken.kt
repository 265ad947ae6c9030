/*
 * Kodein TypeReference for UserAccountManager, used to look up the injected account manager.
 */
package com.pritenor.video.small.ui

import com.github.salomonbrys.kodein.TypeReference
import com.pritenor.video.account.UserAccountManager

internal class UserAccountTypeToken : TypeReference<UserAccountManager>() {}
