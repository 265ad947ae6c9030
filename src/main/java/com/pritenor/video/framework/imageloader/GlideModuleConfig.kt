/*
 * Configures Glide's caches and default decode format for the app, and lets the format be switched
 * at runtime. Glide calls applyOptions while building its instance; it sets RGB_565 as the default
 * and sizes the memory cache and bitmap pool from MemorySizeCalculator. setDecodeFormat later
 * stores the chosen format in a shared volatile field and reapplies it to the running Glide
 * instance's default request options.
 */
package com.pritenor.video.framework.imageloader

import android.content.Context
import android.os.StatFs
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator
import com.bumptech.glide.module.GlideModule
import com.bumptech.glide.request.RequestOptions

class GlideModuleConfig : GlideModule {

    companion object {
        private val PATH_GLIDE = "glide"
        /**
         * Sizes are in bytes; for example, 13 * 1024 * 1024 is 13 MiB.
         */
        private val BITMAP_CACHE_SIZE = 13 * 1024 * 1024
        private val MIN_DISK_CACHE_SIZE = 10 * 1024 * 1024
        private val MEMORY_CACHE_SIZE = 50 * 1024 * 1024
        private val MAX_DISK_CACHE_SIZE = 100 * 1024 * 1024

        // The format chosen last; ImgUtils applies it to each of its loads.
        @Volatile
        @JvmStatic
        var decodeFormat = DecodeFormat.PREFER_RGB_565
            private set

        // Switches the decode format of the app's Glide requests (the application's and ImgUtils'
        // loads); 1 selects ARGB_8888.
        @JvmStatic
        fun setDecodeFormat(context: Context, quality: Int) {
            // Any quality other than 1 selects RGB_565, which uses 2 bytes per pixel against 4 for
            // ARGB_8888.
            decodeFormat = if (quality == 1)
                DecodeFormat.PREFER_ARGB_8888
            else
                DecodeFormat.PREFER_RGB_565
            // The field is updated before this call, so it keeps the new format even if applying
            // it to Glide throws.
            try {
                Glide.with(context.applicationContext).applyDefaultRequestOptions(RequestOptions().format(decodeFormat))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }


    override fun applyOptions(context: Context, glideBuilder: GlideBuilder) {
        val calculator = MemorySizeCalculator.Builder(context).build()
        val defaultFormat = DecodeFormat.PREFER_RGB_565
        glideBuilder.setDefaultRequestOptions(RequestOptions().format(defaultFormat))
        // Both sizes come from the calculator's device-based defaults, not from the size constants
        // above.
        glideBuilder.setMemoryCache(LruResourceCache(calculator.memoryCacheSize.toLong()))
        glideBuilder.setBitmapPool(LruBitmapPool(calculator.bitmapPoolSize.toLong()))
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
    }

    // A fiftieth of the total storage at dir, kept within the cache size bounds.
    private fun calculateDiskCacheSize(dir: String): Int {
        // Starts at the 50 MiB floor, so a bad path that makes StatFs throw still yields a usable
        // size.
        var size = MEMORY_CACHE_SIZE
        try {
            val statFs = StatFs(dir)
            // Block count times block size is the volume's total capacity, not its free space.
            val available = statFs.blockCount.toLong() * statFs.blockSize.toLong()
            size = Math.min(available / 50, MAX_DISK_CACHE_SIZE.toLong()).toInt()
        } catch (ignored: IllegalArgumentException) {
        }

        // Clamps the result to 50–100 MiB: 1 GiB of storage gives about 20 MiB, which is raised to
        // 50 MiB, while 10 GiB gives about 205 MiB, which is capped at 100 MiB.
        return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MEMORY_CACHE_SIZE)
    }
}
