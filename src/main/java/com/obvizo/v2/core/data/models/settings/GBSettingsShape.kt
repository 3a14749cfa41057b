package com.obvizo.v2.core.data.models.settings

/** A rounded rectangle; the radius in pixels. */
data class GBSettingsShape(val cornerRadius: Float = 0f)
