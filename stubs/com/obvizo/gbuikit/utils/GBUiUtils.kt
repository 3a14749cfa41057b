// Stand-in for the maker's UI kit (com.obvizo.gbuikit), which no registry serves: only the member
// that the app calls, written from its callers.
package com.obvizo.gbuikit.utils

import android.view.View
import android.view.ViewGroup

object GBUiUtils {

    /**
     * Sets clipChildren and clipToPadding on every parent of the view, up to the root, so the
     * view may draw outside them (shadows, separators).
     */
    fun setAllParentsClips(view: View, enabled: Boolean) {
        var parent = view.parent
        while (parent is ViewGroup) {
            parent.clipChildren = enabled
            parent.clipToPadding = enabled
            parent = parent.parent
        }
    }
}
