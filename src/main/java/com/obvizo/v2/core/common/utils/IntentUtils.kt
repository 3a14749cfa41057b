package com.obvizo.v2.core.common.utils

import android.app.PendingIntent

object IntentUtils {

    /** PendingIntents must state their mutability from Android 12 on. */
    @JvmStatic
    fun getPendingIntentFlags(flags: Int) = flags or PendingIntent.FLAG_IMMUTABLE
}
