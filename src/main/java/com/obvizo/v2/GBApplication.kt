/*
 * Keeps the application context from onCreate for getAppContext; reading it earlier throws, as the
 * field is lateinit.
 */
package com.obvizo.v2

import android.app.Application
import android.content.Context

class GBApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        sAppContext = applicationContext
    }

    companion object {
        private lateinit var sAppContext: Context

        @JvmStatic
        fun getAppContext(): Context = sAppContext
    }
}
