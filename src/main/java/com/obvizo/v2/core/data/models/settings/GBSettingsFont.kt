package com.obvizo.v2.core.data.models.settings

import android.graphics.Color

/** Size in sp; lineHeight is a multiple of the font's own line height. */
data class GBSettingsFont(
    val size: Float = 14f,
    val color: Int = Color.BLACK,
    val bold: Boolean = false,
    val lineHeight: Float = 1f
)
