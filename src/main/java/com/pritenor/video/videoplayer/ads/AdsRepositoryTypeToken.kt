/*
 * Subclasses Kodein's TypeReference, fixing AdsRepository as the captured type argument for
 * injection lookups.
 */
package com.pritenor.video.videoplayer.ads

import com.github.salomonbrys.kodein.TypeReference
import com.pritenor.video.data.repositories.AdsRepository

class AdsRepositoryTypeToken: TypeReference<AdsRepository>()
