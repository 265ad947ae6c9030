/*
 * Subclassing Kodein's TypeReference captures UserAccountManager as a type token for dependency
 * lookup.
 */
package com.pritenor.video.ui.widget

import com.github.salomonbrys.kodein.TypeReference
import com.pritenor.video.account.UserAccountManager

class CollectImageViewAccountTokenA : TypeReference<UserAccountManager>()
