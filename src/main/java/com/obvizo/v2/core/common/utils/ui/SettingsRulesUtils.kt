package com.obvizo.v2.core.common.utils.ui

import android.graphics.Bitmap

object SettingsRulesUtils {

    /** The thumb shown while an item has no image of its own: the section's thumb background. */
    fun generateDefaultThumb(thumbBackground: Int): Bitmap =
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).apply { eraseColor(thumbBackground) }
}
