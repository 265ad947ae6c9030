package com.pritenor.video

import android.content.Context
import android.os.StatFs
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator
import com.bumptech.glide.module.GlideModule

class GlideModuleConfig : GlideModule {

    companion object {
        private val PATH_GLIDE = "glide"
        private val BITMAP_CACHE_SIZE = 13 * 1024 * 1024
        private val MIN_DISK_CACHE_SIZE = 10 * 1024 * 1024
        private val MEMORY_CACHE_SIZE = 50 * 1024 * 1024
        private val MAX_DISK_CACHE_SIZE = 100 * 1024 * 1024

        // Switches the decode format of the running Glide instance by reflection; 1 selects ARGB_8888.
        fun setDecodeFormat(context: Context, quality: Int) {
            try {
                val declaredField = Glide::class.java.getDeclaredField("h")
                declaredField.setAccessible(true)
                declaredField.set(Glide.get(context),
                        if (quality == 1)
                            DecodeFormat.PREFER_ARGB_8888
                        else
                            DecodeFormat.PREFER_RGB_565)
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }


    override fun applyOptions(context: Context, glideBuilder: GlideBuilder) {
        val calculator = MemorySizeCalculator(context)
        val defaultFormat = DecodeFormat.PREFER_RGB_565
        glideBuilder.setDecodeFormat(defaultFormat)
        glideBuilder.setMemoryCache(LruResourceCache(calculator.memoryCacheSize))
        glideBuilder.setBitmapPool(LruBitmapPool(calculator.bitmapPoolSize))
    }

    override fun registerComponents(context: Context, glide: Glide) {
    }

    // A fiftieth of the total storage at dir, kept within the cache size bounds.
    private fun calculateDiskCacheSize(dir: String): Int {
        var size = MEMORY_CACHE_SIZE
        try {
            val statFs = StatFs(dir)
            val available = statFs.blockCount.toLong() * statFs.blockSize.toLong()
            size = Math.min(available / 50, MAX_DISK_CACHE_SIZE.toLong()).toInt()
        } catch (ignored: IllegalArgumentException) {
        }

        return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MEMORY_CACHE_SIZE)
    }
}
