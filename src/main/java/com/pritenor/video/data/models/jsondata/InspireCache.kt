package com.pritenor.video.data.models.jsondata

import android.content.Context
import android.text.TextUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.pritenor.video.SchedulerHub.RxSchedulers
import com.pritenor.video.manager.SpManager
import b.a.c
import rx.Observable
import rx.Subscriber
import java.io.File

class InspireCache(val context: Context) {
    private val spUtil = SpManager(context)

    fun cache(signBgUrl: String) {
        // Glide's get() blocks until the download finishes and throws if it fails, so the throw
        // ends up in onError below.
        Observable.create(Observable.OnSubscribe<Boolean> { subscriber ->
            val cacheFile = Glide.with(context)
                    .load(signBgUrl)
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get()
            c.c("cacheFile path=${cacheFile.absolutePath}  cacheFile exist=${cacheFile.exists()}")
            // 保存 path 到 sp
            spUtil.put(CACHE_PATH, FILE_PREFIX + cacheFile.absolutePath)
            spUtil.put(CACHE_URL, signBgUrl)

            subscriber.onNext(true)
            subscriber.onCompleted()
        }).compose(RxSchedulers.transformer()).subscribe(object : Subscriber<Boolean>() {
            override fun onNext(t: Boolean?) {
                c.c("cache is success:$t")
            }

            override fun onCompleted() {
            }

            override fun onError(e: Throwable?) {
                c.e(e)
                // Both keys are cleared, including values left by an earlier successful cache, so
                // get() and getSignUrl() then return empty.
                spUtil.remove(CACHE_PATH)
                spUtil.remove(CACHE_URL)
            }
        })
    }

    // 读取 path
    fun get(): String {
        val cachePath = spUtil.getString(CACHE_PATH, "")
        if (TextUtils.isEmpty(cachePath)) return ""
        return if (File(cachePath.replace(FILE_PREFIX, "")).exists()) cachePath else ""
    }

    // 读取 url
    fun getSignUrl(): String {
        return spUtil.getString(CACHE_URL, "")
    }

    companion object {
        private val CACHE_PATH = "sign_bg_path"
        private val CACHE_URL = "sign_bg_url"
        private val FILE_PREFIX = "file://"
    }
}
