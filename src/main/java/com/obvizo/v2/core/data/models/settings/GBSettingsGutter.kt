package com.obvizo.v2.core.data.models.settings

/** The app's spacing unit, in dp. */
data class GBSettingsGutter(val size: Int = 0)
