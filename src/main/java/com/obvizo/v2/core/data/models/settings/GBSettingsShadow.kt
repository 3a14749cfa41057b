package com.obvizo.v2.core.data.models.settings

import android.graphics.Color

/** Radius and vertical offset in pixels. */
data class GBSettingsShadow(val color: Int = Color.TRANSPARENT, val radius: Float = 0f, val offsetY: Float = 0f)
