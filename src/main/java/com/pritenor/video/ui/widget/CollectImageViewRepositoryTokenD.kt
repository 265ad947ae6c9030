/*
 * Subclassing Kodein's TypeReference captures VideoRepository as a type token for dependency
 * lookup.
 */
package com.pritenor.video.ui.widget

import com.github.salomonbrys.kodein.TypeReference
import com.pritenor.video.data.repositories.VideoRepository

class CollectImageViewRepositoryTokenD : TypeReference<VideoRepository>()
