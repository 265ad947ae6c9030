/*
 * Builds the report reasons as ReportModel id and tag pairs, taken from JSON saved through
 * SpManager or, when none is saved, from two parallel string-array resources.
 */
package com.pritenor.video.data.models

import android.content.Context
import android.text.TextUtils
import com.pritenor.video.R
import com.pritenor.video.manager.SpManager
import org.json.JSONObject

class ReportListCache(val context: Context) {
    private val spUtil: SpManager = SpManager(context)
    fun get(): List<ReportModel> {
        val json = spUtil.getReportListJson()
        val objects: MutableList<ReportModel> = ArrayList()
        if (TextUtils.isEmpty(json)) {
            val defCats = context.resources.getStringArray(R.array.video_report_default_items)
            val defIds = context.resources.getStringArray(R.array.video_report_default_items_ids)
            // Pairs entries by index, so the ids array must be at least as long as the names
            // array.
            for (i in defCats.indices) objects.add(ReportModel(defIds[i], defCats[i]))
        } else {
            val jo = JSONObject(json)
            val ja = jo.getJSONArray("data")
            (0 until ja.length()).forEach {
                // Each element must be an object with id and tag keys, or getString throws.
                val jo1 = ja[it] as JSONObject
                val id = jo1.getString("id")
                val tag = jo1.getString("tag")
                objects.add(ReportModel(id, tag))
            }
        }
        return objects
    }

    fun save(json: String) {
        spUtil.saveReportListJson(json)
    }
}
