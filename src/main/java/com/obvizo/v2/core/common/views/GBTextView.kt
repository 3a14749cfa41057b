/*
 * A TextView that applies a GBSettingsFont's size, colour, weight and line height, keeping the
 * font so that toggling disableLineHeightManagement reapplies or drops the line height alone.
 */
package com.obvizo.v2.core.common.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

open class GBTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    private var mFont = GBSettingsFont()

    /** When true the font's line height is not applied: the text keeps its natural line spacing. */
    var disableLineHeightManagement = false
        set(value) {
            field = value
            applyLineHeight()
        }

    fun setGBSettingsFont(font: GBSettingsFont) {
        mFont = font
        // The textSize setter takes sp, the font's unit.
        textSize = font.size
        setTextColor(font.color)
        setTypeface(Typeface.DEFAULT, if (font.bold) Typeface.BOLD else Typeface.NORMAL)
        applyLineHeight()
    }

    /**
     * A lineHeight of 1.5 spaces lines at 1.5 times normal unless disabled.
     */
    private fun applyLineHeight() = setLineSpacing(0f, if (disableLineHeightManagement) 1f else mFont.lineHeight)
}
