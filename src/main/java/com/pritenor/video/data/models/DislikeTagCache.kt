/*
 * Returns the dislike tags saved as JSON through SpManager, or the default tag resource when
 * nothing is saved; save stores the given text unchanged for later get calls.
 */
package com.pritenor.video.data.models

import android.content.Context
import android.text.TextUtils
import com.pritenor.video.R
import com.pritenor.video.manager.SpManager
import org.json.JSONObject

/**
 * 不喜欢标签 缓存类
 */
class DislikeTagCache(val context: Context) {
    private val spUtil: SpManager = SpManager(context)
    fun get(): List<String> {
        val json = spUtil.getDislikeTagJson()
        val objects: MutableList<String> = ArrayList()
        if (TextUtils.isEmpty(json)) {
            val defCats = context.resources.getStringArray(R.array.dislike_default_tags)
            defCats.forEach {
                objects.add(it)
            }
        } else {
            // Expects an object whose data array holds only strings; malformed JSON or a
            // non-string element throws instead of falling back to defaults.
            val jo = JSONObject(json)
            val ja = jo.getJSONArray("data")
            (0 until ja.length()).forEach {
                objects.add(ja[it] as String)
            }
        }
        return objects
    }

    fun save(jsonData: String): Boolean {
        spUtil.saveDislikeTagJson(jsonData)
        return true
    }
}
