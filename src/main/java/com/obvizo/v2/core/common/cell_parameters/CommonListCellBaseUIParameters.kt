/*
 * Collects a section's style values for list cells in one call, so a cell reads fields instead of
 * querying Settings itself. generateParameters overwrites them and returns the same instance,
 * allowing the construct-then-generate chain used in SplashscreenActivity. Before that call the
 * fields hold defaults such as transparent colours, zero sizes and a visible left thumb.
 * Subclasses may override generateParameters and assign fields through the protected setters.
 */
package com.obvizo.v2.core.common.cell_parameters

import android.graphics.Bitmap
import android.graphics.Color
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.data.models.settings.GBSettingsGutter
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow
import com.obvizo.v2.core.data.models.settings.GBSettingsShape
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.ThumbFormat
import com.obvizo.v2.data.SettingsConstants.ThumbPosition

/**
 * What every list cell reads. Values are readable anywhere but assigned only by generateParameters;
 * the thumb format, border and default thumb are left to the cell's own parameters.
 */
open class CommonListCellBaseUIParameters {

    var mSectionId = ""
        protected set
    var mIsRtl = false
        protected set
    var mCommonGutter = GBSettingsGutter()
        protected set
    var mHorizontalMargin = 0
        protected set

    var mCellBackgroundColor = Color.TRANSPARENT
        protected set
    var mBackgroundShape = GBSettingsShape()
        protected set
    var mBorderColor = Color.TRANSPARENT
        protected set
    var mBorderSize = 0
        protected set
    var mShadow = GBSettingsShadow()
        protected set
    var mDividerColor = Color.TRANSPARENT
        protected set

    var mTitleFont = GBSettingsFont()
        protected set

    var mShowThumb = true
        protected set
    var mThumbPosition = ThumbPosition.LEFT
        protected set
    var mThumbShape = GBSettingsShape()
        protected set
    var mThumbFormat = ThumbFormat.SQUARE
        protected set
    var mDefaultBitmap: Bitmap? = null
        protected set

    /**
     * Zero, the default until generateParameters runs, counts as no margin.
     */
    fun hasHorizontalMargins() = mHorizontalMargin > 0

    open fun generateParameters(sectionId: String): CommonListCellBaseUIParameters {
        mSectionId = sectionId
        // Direction and gutter are app-wide; every other value comes from the section, or from the
        // section defaults where it sets none.
        mIsRtl = Settings.getGbsettingsIsRtl()
        mCommonGutter = Settings.getGbsettingsGutter()
        mHorizontalMargin = Settings.getGbsettingsSectionsHorizontalMargin(sectionId)

        mCellBackgroundColor = Settings.getGbsettingsSectionsCellBackgroundcolor(sectionId)
        mBackgroundShape = Settings.getGbsettingsSectionsBackgroundShape(sectionId)
        mShadow = Settings.getGbsettingsSectionsShadow(sectionId)
        mDividerColor = Settings.getGbsettingsSectionsDividerColor(sectionId)

        mTitleFont = Settings.getGbsettingsSectionsTitlefont(sectionId)

        mThumbPosition = Settings.getGbsettingsSectionsThumbPosition(sectionId)
        // Derived rather than read: a HIDDEN position turns the thumb off, LEFT or any other
        // position keeps it on.
        mShowThumb = mThumbPosition != ThumbPosition.HIDDEN
        mThumbShape = Settings.getGbsettingsSectionsThumbShape(sectionId)

        return this
    }
}
