package com.obvizo.v2

object CommonConstants {
    /** The scheme that the manifest routes to SplashscreenActivity. */
    const val DEEP_LINKING_CUSTOM_SCHEME = "obvizo://"
}
