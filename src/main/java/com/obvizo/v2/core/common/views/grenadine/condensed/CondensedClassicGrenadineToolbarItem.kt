/*
 * A horizontal row of icon then title. initUI resolves the drawable names and stores both colour
 * and text pairs, and every later change, whether selection, text colour mode or new settings,
 * ends in showState, which redraws icon, tint, text colour and text from those fields. Visibility
 * is set only by setShouldBeEnabled, never by selection.
 */
package com.obvizo.v2.core.common.views.grenadine.condensed

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.core.view.isVisible
import com.obvizo.v2.core.common.utils.ui.setIsRtl
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView

/**
 * An icon and its title. The selected state switches icon, icon colour and text between their off
 * and on values; the item stays hidden until it is enabled.
 */
class CondensedClassicGrenadineToolbarItem @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val mIconView = GBImageView(context)
    val mItemTitle = GBTextView(context)

    private var mIconResourceOff = 0
    private var mIconResourceOn = 0
    private var mIconColorOff = 0
    private var mIconColorOn = 0
    private var mTextOff = ""
    private var mTextOn: String? = null
    private var mTextColorFollowsState = false

    var shouldBeEnabled = false
        private set

    init {
        gravity = Gravity.CENTER_VERTICAL
        addView(mIconView)
        addView(mItemTitle)
        isVisible = false
    }

    fun initUI(iconRessourceOff: String, iconRessourceOn: String, iconColorOff: Int, iconColorOn: Int,
               isRTL: Boolean, textOff: String, textOn: String? = null) {
        // getIdentifier gives 0 for a name with no drawable.
        mIconResourceOff = resources.getIdentifier(iconRessourceOff, "drawable", context.packageName)
        mIconResourceOn = resources.getIdentifier(iconRessourceOn, "drawable", context.packageName)
        mIconColorOff = iconColorOff
        mIconColorOn = iconColorOn
        mTextOff = textOff
        mTextOn = textOn
        // In a horizontal LinearLayout, RTL puts the icon on the right of the title.
        setIsRtl(isRTL)
        showState()
    }

    /** Lets the text colour follow the selected state too, as the icon's does. */
    fun setEnableTextColorState(shouldBeEnabled: Boolean) {
        mTextColorFollowsState = shouldBeEnabled
        showState()
    }

    fun setShouldBeEnabled(shouldBeEnabled: Boolean) {
        this.shouldBeEnabled = shouldBeEnabled
        isVisible = shouldBeEnabled
    }

    /**
     * super first, so isSelected holds the new value when showState reads it.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        showState()
    }

    private fun showState() {
        mIconView.setImageResource(if (isSelected) mIconResourceOn else mIconResourceOff)
        mIconView.setColorFilter(if (isSelected) mIconColorOn else mIconColorOff)
        // The title takes the on colour only when selected with the text colour mode on; otherwise
        // it takes the off icon colour, selected or not.
        mItemTitle.setTextColor(if (isSelected && mTextColorFollowsState) mIconColorOn else mIconColorOff)
        // With no on text, the off text stays when selected.
        mItemTitle.text = if (isSelected) mTextOn ?: mTextOff else mTextOff
    }
}
