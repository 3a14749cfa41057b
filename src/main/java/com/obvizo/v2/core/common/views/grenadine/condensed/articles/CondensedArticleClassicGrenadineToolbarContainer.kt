/*
 * An image view that, once initialised, takes the action icon tint, turns visible and, on every
 * tap, builds a new CondensedClassicGrenadineToolbar with the section's shape, colours and
 * direction.
 */
package com.obvizo.v2.core.common.views.grenadine.condensed.articles

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.core.view.isVisible
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.grenadine.condensed.CondensedClassicGrenadineToolbar
import com.obvizo.v2.core.data.models.settings.GBSettingsShape

/** The action icon of an article cell; a tap opens the condensed toolbar at the icon. */
class CondensedArticleClassicGrenadineToolbarContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : GBImageView(context, attrs, defStyleAttr) {

    /**
     * Only actionIconColor is used by this view; the other arguments pass straight to the toolbar.
     */
    fun initUI(sectionId: String, shape: GBSettingsShape, backgroundColor: Int, normalIconColor: Int,
               selectedIconColor: Int, isRTL: Boolean, actionIconColor: Int) {
        setColorFilter(actionIconColor)
        isVisible = true
        setOnClickListener {
            val location = IntArray(2)
            // Read on each tap, so the position follows scrolling; it goes to showAtLocation as x
            // and y with NO_GRAVITY.
            getLocationInWindow(location)
            CondensedClassicGrenadineToolbar(context).apply {
                initUI(sectionId, shape, backgroundColor, normalIconColor, selectedIconColor, isRTL)
                showAtLocation(this@CondensedArticleClassicGrenadineToolbarContainer, Gravity.NO_GRAVITY, location[0], location[1])
            }
        }
    }
}
