/*
 * Converts the settings gutter from dp to pixels and adds one-value setters for margins, layout
 * direction and padding on any View.
 */
package com.obvizo.v2.core.common.utils.ui

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import com.obvizo.v2.core.data.models.settings.GBSettingsGutter

enum class GutterType { FULL, HALF }

/** The gutter in pixels for this screen's density; HALF is half of it. */
fun GBSettingsGutter.getDynamicGutter(type: GutterType = GutterType.FULL): Int {
    // Uses the system density and truncates before halving: 15 dp at density 1.5 is 22 px, and
    // HALF gives 11.
    val gutter = (size * Resources.getSystem().displayMetrics.density).toInt()
    return if (type == GutterType.HALF) gutter / 2 else gutter
}

/**
 * These margin setters need the view's layout params to be of the named type and reassign them,
 * which requests a new layout.
 */
fun View.setStartMargin(margin: Int) = updateLayoutParams<MarginLayoutParams> { marginStart = margin }

fun View.setEndMargin(margin: Int) = updateLayoutParams<MarginLayoutParams> { marginEnd = margin }

fun View.setTopMargin(margin: Int) = updateLayoutParams<MarginLayoutParams> { topMargin = margin }

fun View.setGoneMarginEnd(margin: Int) = updateLayoutParams<ConstraintLayout.LayoutParams> { goneEndMargin = margin }

fun View.setIsRtl(isRtl: Boolean) {
    layoutDirection = if (isRtl) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
}

fun View.setPadding(horizontal: Int, vertical: Int) = setPadding(horizontal, vertical, horizontal, vertical)
