/*
 * Matches file names that begin with the key or with "t_" plus the key, so that all of a key's
 * cache files can be listed.
 */
package com.pritenor.video.cache

import java.io.File
import java.io.FilenameFilter

internal class CacheFileFilter : FilenameFilter {
    private var key: String? = null

    constructor(key: String) {
        this.key = key
    }

    override fun accept(dir: File, name: String): Boolean {
        return name.startsWith(key!!) || name.startsWith("t_" + key!!)
    }
}
