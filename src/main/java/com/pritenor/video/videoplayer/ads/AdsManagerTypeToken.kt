/*
 * Subclasses Kodein's TypeReference, fixing AdsManager as the captured type argument for injection
 * lookups.
 */
package com.pritenor.video.videoplayer.ads

import com.github.salomonbrys.kodein.TypeReference
import com.pritenor.video.manager.AdsManager

class AdsManagerTypeToken : TypeReference<AdsManager>()
