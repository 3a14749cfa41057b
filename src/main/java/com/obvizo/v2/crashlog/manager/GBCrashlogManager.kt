/*
 * Logs at debug level the current epoch milliseconds followed by the tag.
 */
package com.obvizo.v2.crashlog.manager

import android.util.Log

object GBCrashlogManager {

    fun logTimestamp(tag: String) {
        Log.d("GBCrashlog", "${System.currentTimeMillis()} $tag")
    }
}
