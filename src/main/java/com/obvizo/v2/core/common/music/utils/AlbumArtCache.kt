/*
 * Loads images on one background thread, one job per URL at a time, and keeps at most 12 bitmaps,
 * evicting the least recently used first.
 */
package com.obvizo.v2.core.common.music.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.util.LruCache
import java.io.IOException
import java.net.URL
import java.util.Collections
import java.util.concurrent.Executors

/** Album art by URL, kept in memory. A miss answers null and loads the image for a later call. */
class AlbumArtCache private constructor() {

    /**
     * LruCache counts entries here, as sizeOf is not overridden: 12 bitmaps whatever their size.
     */
    private val mCache = LruCache<String, Bitmap>(MAX_IMAGES)
    private val mLoading = Collections.synchronizedSet(HashSet<String>())
    private val mExecutor = Executors.newSingleThreadExecutor()

    fun getBigImage(url: String): Bitmap? {
        mCache.get(url)?.let { return it }
        // add is false while the URL is already queued or loading, so repeated misses start one
        // download.
        if (mLoading.add(url)) {
            mExecutor.execute {
                try {
                    URL(url).openStream().use { BitmapFactory.decodeStream(it) }?.let { mCache.put(url, it) }
                } catch (e: IOException) {
                    Log.w("AlbumArtCache", "Cannot load $url", e)
                } finally {
                    // Removed after the put, so a success is cached when the URL leaves the set
                    // and a failure may be retried.
                    mLoading.remove(url)
                }
            }
        }
        return null
    }

    companion object {
        private const val MAX_IMAGES = 12

        @JvmStatic
        val instance = AlbumArtCache()
    }
}
