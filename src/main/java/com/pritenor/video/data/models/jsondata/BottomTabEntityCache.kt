/*
 * Stores a BottomTabEntity in SpManager preferences as JSON, after swapping each tab's remote icon
 * and checked-icon URLs for local files fetched through Glide. cache does all its work inside one
 * Rx Observable composed with RxSchedulers.mainThread(), and it changes the entity it is given.
 * SpManager holds two kinds of entries: the JSON under CACHE_KEY, and one entry per remote icon
 * URL that maps to its downloaded local path. get reads the JSON back and keeps it only while
 * every tab's icon files still exist.
 */
package com.pritenor.video.data.models.jsondata

import android.content.Context
import android.text.TextUtils

import log.util.Logger

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.google.gson.Gson
import com.pritenor.video.SchedulerHub.RxSchedulers
import com.pritenor.video.manager.SpManager

import java.io.File

import rx.Observable
import rx.Subscriber

class BottomTabEntityCache(val context: Context) {

    companion object {
        private val CACHE_KEY = "bottom_tab_cache"
    }

    private val spUtil = SpManager(context)

    private val gson = Gson()

    // Downloads the tab icons to local files, then stores the entity as JSON
    fun cache(entity: BottomTabEntity) {
        // Glide's downloadOnly(...).get() blocks until each file arrives, so the body runs tabs
        // and icons strictly one after another before it emits.
        Observable.create(Observable.OnSubscribe<Boolean> { subscriber ->
            entity.data?.let { list ->

                list.forEach { tabEntity ->
                    val spIconPath = spUtil.getString(tabEntity.icon!!, "")
                    val netIcon = tabEntity.icon
                    if (!TextUtils.isEmpty(spIconPath) && File(spIconPath).exists()) {
                        Logger.d("already cached icon:${tabEntity._id}")
                        tabEntity.icon = spIconPath
                    } else {
                        val cacheFile = Glide.with(context).load(netIcon).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get()
                        Logger.d("${tabEntity._id} cacheFile path=${cacheFile.absolutePath}  cacheFile exist=${cacheFile.exists()}")
                        val localPath = "file://${cacheFile.absolutePath}"
                        // The key is the remote URL, so later calls with the same URL look up this
                        // stored path.
                        spUtil.putString(tabEntity.icon!!, localPath)
                        // This replaces the caller's field in place, so the caller's entity points
                        // at the local file afterward.
                        tabEntity.icon = localPath
                    }
                    val spCheckedIconPath = spUtil.getString(tabEntity.icon_checked!!, "")
                    val netCheckedIcon = tabEntity.icon_checked
                    if (!TextUtils.isEmpty(spCheckedIconPath) && File(spCheckedIconPath).exists()) {
                        tabEntity.icon_checked = spCheckedIconPath
                        Logger.d("already cached check icon ${tabEntity._id}")
                    } else {
                        val checkedCacheFile = Glide.with(context).load(netCheckedIcon).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get()
                        Logger.d("${tabEntity._id} checked cacheFile path= ${checkedCacheFile.absolutePath} cacheFile exist=  ${checkedCacheFile.exists()}")
                        val checkedLocalPath = "file://${checkedCacheFile.absolutePath}"
                        spUtil.putString(tabEntity.icon_checked!!, checkedLocalPath)
                        tabEntity.icon_checked = checkedLocalPath
                    }
                }
            }
            // Serialization happens after the URLs are replaced, so the stored JSON holds local
            // paths and not remote ones.
            val cache = gson.toJson(entity)
            spUtil.putString(CACHE_KEY, cache)
            subscriber.onNext(true)
            subscriber.onCompleted()
        }).compose(RxSchedulers.mainThread())
                .subscribe(object : Subscriber<Boolean>() {
                    override fun onNext(result: Boolean?) {
                        Logger.d("cache is success:$result")
                    }

                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable?) {
                        Logger.e(e)
                        // Dropping the stored JSON means a failed attempt leaves no earlier or
                        // partial entity for get to return.
                        spUtil.remove(CACHE_KEY)
                    }

                })
    }

    /**
     * Returns null when nothing is stored, when parsing throws (the exception is swallowed), or
     * when any tab has lost an icon file.
     */
    fun get(): BottomTabEntity? {
        val cache = spUtil.getString(CACHE_KEY, "")
        var bottomTabEntity: BottomTabEntity? = null
        try {
            bottomTabEntity = gson.fromJson(cache, BottomTabEntity::class.java)
            bottomTabEntity?.data?.let { list ->
                // A missing local icon file invalidates the cached entity
                for (item in list) {
                    // The prefix added in cache is removed so that File gets a plain filesystem
                    // path.
                    val path = item.icon?.replace("file://", "")
                    val checkPath = item.icon_checked?.replace("file://", "")
                    // Once one tab fails the check the result stays null, because later tabs keep
                    // null. For example, with three tabs and the second tab's file gone, the
                    // second tab sets null and the third keeps it.
                    bottomTabEntity = if (File(path).exists() && File(checkPath).exists()) bottomTabEntity else null
                }
            }
        } catch (ex: Throwable) {
        }
        return bottomTabEntity
    }
}
