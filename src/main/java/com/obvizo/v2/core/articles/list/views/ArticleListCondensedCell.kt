/*
 * Renders one condensed article row by inflating a layout into itself and caching its child views
 * once at construction. initUI then styles those views from an
 * ArticleListCondensedCellUIParameters object, which generateParameters(sectionId) fills from
 * per-section Settings, so parameters must be generated before initUI is called. initUI sets
 * margins, fonts, visibility and RTL, places the thumbnail on the left or right, re-anchors the
 * toolbar through a ConstraintSet, and picks shadow, border and separator styling based on whether
 * the cell has horizontal margins. The getVisible* helpers hand out the thumbnail views that match
 * the configured thumb position.
 */
package com.obvizo.v2.core.articles.list.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.v2.R
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.GutterType
import com.obvizo.v2.core.common.utils.ui.SettingsRulesUtils
import com.obvizo.v2.core.common.utils.ui.getDynamicGutter
import com.obvizo.v2.core.common.utils.ui.setEndMargin
import com.obvizo.v2.core.common.utils.ui.setGoneMarginEnd
import com.obvizo.v2.core.common.utils.ui.setIsRtl
import com.obvizo.v2.core.common.utils.ui.setStartMargin
import com.obvizo.v2.core.common.utils.ui.setTopMargin
import com.obvizo.v2.core.common.viewgroups.GBConstraintLayout
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.ItemTitleView
import com.obvizo.v2.core.common.views.background.GBBackgroundViewV2
import com.obvizo.v2.core.common.views.grenadine.condensed.articles.CondensedArticleClassicGrenadineToolbarContainer
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.ThumbFormat
import com.obvizo.v2.data.SettingsConstants.ThumbPosition

class ArticleListCondensedCell @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : GBBackgroundViewV2(context, attrs, defStyleAttr) {

    /**
     * Inflated with this cell as parent and attachToRoot true, so the layout's views become direct
     * descendants that findViews can look up.
     */
    private val LAYOUT_ID = R.layout.article_list_condensed_cell

    /**
     * All lateinit views are assigned by findViews during init, so they are set once the
     * constructor returns; a missing id in the layout would fail there rather than later.
     */
    lateinit var mToolbarContainerView: CondensedArticleClassicGrenadineToolbarContainer
    lateinit var mTitleView: ItemTitleView
    lateinit var mAuthorAndInfoBottom2View: GBTextView
    lateinit var mInfoTopView: GBTextView

    lateinit var mCellThumbBackgroundLeft: GBBackgroundViewV2
    lateinit var mCellThumbLeft: GBImageView

    lateinit var mCellThumbBackgroundRight: GBBackgroundViewV2
    lateinit var mCellThumbRight: GBImageView

    lateinit var mCellContent: GBConstraintLayout
    lateinit var mCellSeparator: View

    /**
     * Inflation must come before findViews, because findViewById only searches views that have
     * already been inflated into this cell.
     */
    init {
        LayoutInflater.from(context).inflate(LAYOUT_ID, this, true)

        // Fills the parent's width and wraps the content height, so the row's height follows its
        // text and thumbnail.
        layoutParams = ViewGroup.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )

        shouldDrawOnChild = true

        findViews()
    }

    private fun findViews() {
        mCellContent = findViewById(R.id.cell_content_container)

        mTitleView = findViewById(R.id.cell_title)
        mInfoTopView = findViewById(R.id.cell_infosTop)
        mAuthorAndInfoBottom2View = findViewById(R.id.cell_author_and_infosBottom2)

        mCellThumbBackgroundLeft = findViewById(R.id.cell_thumb_shadow_left)
        mCellThumbLeft = findViewById(R.id.cell_thumb_left)
        mCellThumbBackgroundRight = findViewById(R.id.cell_thumb_shadow_right)
        mCellThumbRight = findViewById(R.id.cell_thumb_right)


        mToolbarContainerView = findViewById(R.id.cell_toolbar_container)

        mCellSeparator = findViewById(R.id.cell_separator)
    }

    /**
     * Runs at attach time, because only then is the cell inside its final parent chain for the
     * clipping change to reach.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        GBUiUtils.setAllParentsClips(mCellContent, false)
    }

    /**
     * Every value comes from params, so it should come from generateParameters for the same
     * section. The toolbar is configured only when mShowToolbar is true, and its visibility is not
     * changed here.
     */
    fun initUI(params: ArticleListCondensedCellUIParameters) {

        bgColor = params.mCellBackgroundColor

        mCellContent.setIsRtl(params.mIsRtl)

        // The same gutter pads all four sides of the content container, and the text views below
        // reuse it as their margins.
        val gutter = params.mCommonGutter.getDynamicGutter()
        mCellContent.setPadding(gutter, gutter, gutter, gutter)

        if (params.mShowToolbar) {
            mToolbarContainerView.initUI(
                params.mSectionId,
                params.mBackgroundShape,
                params.mToolbarBackgroundColor,
                params.mToolbarIconsNormalColor,
                params.mToolbarIconsSelectedColor,
                params.mIsRtl,
                params.mActionIconColor
            )
        }

        mInfoTopView.apply {
            setStartMargin(params.mCommonGutter.getDynamicGutter())
            setEndMargin(params.mCommonGutter.getDynamicGutter())
            setGoneMarginEnd(params.mCommonGutter.getDynamicGutter())

            setGBSettingsFont(params.mInfosFont)

            visibility = if (params.mShowInfosTop) View.VISIBLE else View.GONE

            setIsRtl(params.mIsRtl)
        }

        mTitleView.apply {
            setStartMargin(params.mCommonGutter.getDynamicGutter())
            // Only the title's top margin uses the HALF gutter type; every other margin in this
            // method uses the full gutter.
            setTopMargin(params.mCommonGutter.getDynamicGutter(GutterType.HALF))
            setEndMargin(params.mCommonGutter.getDynamicGutter())
            setGoneMarginEnd(params.mCommonGutter.getDynamicGutter())

            setIsRtl(params.mIsRtl)

            setGBSettingsFont(params.mTitleFont)
        }

        mAuthorAndInfoBottom2View.apply {
            setStartMargin(params.mCommonGutter.getDynamicGutter())
            setTopMargin(params.mCommonGutter.getDynamicGutter())
            setEndMargin(params.mCommonGutter.getDynamicGutter())
            setGoneMarginEnd(params.mCommonGutter.getDynamicGutter())

            setGBSettingsFont(params.mAuthorFont)
            disableLineHeightManagement = true

            // The combined author and bottom-info line is hidden only when both flags are false.
            visibility =
                if (params.mShowAuthor || params.mShowInfosBottom2) View.VISIBLE else View.GONE

            setIsRtl(params.mIsRtl)
        }

        mCellThumbRight.apply {
            setEndMargin(params.mCommonGutter.getDynamicGutter())
        }


        // When a thumbnail is shown, at most one side is visible. A position other than LEFT or
        // RIGHT hides both and leaves the toolbar's constraints as they were. A right thumbnail
        // also skips the toolbar re-anchoring.
        if(params.mShowThumb){
            val showLeft = params.mThumbPosition == ThumbPosition.LEFT
            mCellThumbBackgroundLeft.apply {
                if(showLeft) {
                    // Sizes the image inside the left background, not the background view itself.
                    applyThumbFormat(params, mCellThumbLeft)
                    alignToolbarWithTitle()
                }
                visibility = if (showLeft) VISIBLE else GONE
            }

            val showRight = params.mThumbPosition == ThumbPosition.RIGHT
            mCellThumbBackgroundRight.apply {
                if(showRight) {
                    applyThumbFormat(params, mCellThumbRight)
                }
                visibility = if (showRight) VISIBLE else GONE
            }

        }else{
            mCellThumbBackgroundLeft.visibility = GONE
            mCellThumbBackgroundRight.visibility = GONE
            alignToolbarWithTitle()
        }

        // Thumb shape and child clipping are set on both backgrounds whatever their visibility, so
        // a side that becomes visible later already has the right shape.
        mCellThumbBackgroundLeft.apply {
            shouldClipOnChild = true
            settingsShape = params.mThumbShape
        }

        mCellThumbBackgroundRight.apply {
            setEndMargin(params.mCommonGutter.getDynamicGutter())

            shouldClipOnChild = true
            settingsShape = params.mThumbShape
        }

        // With horizontal margins the cell gets its own shape and border. Without them, the cell's
        // shadow is reset and a divider is drawn instead.
        if (params.hasHorizontalMargins()){
            settingsShape = params.mBackgroundShape

            borderColor = params.mBorderColor
            borderSize = params.mBorderSize

            // Without a visible cell background or border, the shadow goes on the thumbnails instead
            if(params.mCellBackgroundColor == Color.TRANSPARENT &&  params.mBorderColor == Color.TRANSPARENT){
                mCellThumbBackgroundLeft.setSettingsShadow(params.mShadow, params.mThumbShape)
                mCellThumbBackgroundRight.setSettingsShadow(params.mShadow, params.mThumbShape)
            }else{
                setSettingsShadow(params.mShadow, params.mBackgroundShape)
            }
        }else{
            // In the margin-less branch the thumbnails always carry the shadow, because the cell's
            // own shadow is cleared just after.
            mCellThumbBackgroundLeft.setSettingsShadow(params.mShadow, params.mThumbShape)
            mCellThumbBackgroundRight.setSettingsShadow(params.mShadow, params.mThumbShape)

            resetShadow()

            mCellSeparator.apply {
                setTopMargin(params.mCommonGutter.getDynamicGutter())

                setBackgroundColor(params.mDividerColor)
                // Setting y places the divider's visual top at the gutter offset inside its parent
                // by adjusting its translation from its laid-out position.
                y = params.mCommonGutter.getDynamicGutter().toFloat()
            }
        }

    }

    /**
     * Zeroes the other three paddings. For example, cellSpacing 8 gives padding (0, 8, 0, 0),
     * which puts the spacing above the row.
     */
    fun applyCellSpacing(cellSpacing: Int){
        setPadding(0, cellSpacing, 0, 0)
    }

    /**
     * Any position other than LEFT returns the right-side view, even when the thumbnail is hidden.
     */
    fun getVisibleThumbView(params: ArticleListCondensedCellUIParameters) =
        when(params.mThumbPosition){
            ThumbPosition.LEFT -> mCellThumbLeft
            else -> mCellThumbRight
        }

    fun getVisibleThumbBackgroundView(params: ArticleListCondensedCellUIParameters) =
        when(params.mThumbPosition){
            ThumbPosition.LEFT -> mCellThumbBackgroundLeft
            else -> mCellThumbBackgroundRight
        }


    /**
     * Changes the view's existing layout params, so the view must already have them, as inflated
     * views do. Formats other than RATIO_43 and GOLDEN_RATIO fall back to the square size for both
     * width and height.
     */
    private fun applyThumbFormat(params: ArticleListCondensedCellUIParameters, view: View) {
        val imgParams = view.layoutParams

        when (params.mThumbFormat) {
            ThumbFormat.RATIO_43 -> {
                imgParams.width = resources.getDimensionPixelSize(R.dimen.article_list_condensed_thumb_4_3_width)
                imgParams.height = resources.getDimensionPixelSize(R.dimen.article_list_condensed_thumb_4_3_height)
            }
            ThumbFormat.GOLDEN_RATIO -> {
                imgParams.width = resources.getDimensionPixelSize(R.dimen.article_list_condensed_thumb_golden_width)
                imgParams.height = resources.getDimensionPixelSize(R.dimen.article_list_condensed_thumb_golden_height)
            }
            else -> {
                imgParams.width = resources.getDimensionPixelSize(R.dimen.article_list_condensed_thumb_1_1_size)
                imgParams.height = resources.getDimensionPixelSize(R.dimen.article_list_condensed_thumb_1_1_size)
            }
        }

        // Reassigning the params makes the view request a new layout; changing the fields alone
        // would not.
        view.layoutParams = imgParams
    }

    // Pins the toolbar's top to the title's top
    private fun alignToolbarWithTitle(){
        // clone copies the container's current child constraints. Clearing TOP first drops the
        // toolbar's earlier top anchor so the new connection replaces it rather than conflicting
        // with it. applyTo writes the result back, and this needs the toolbar and title to have
        // ids.
        val constraintSet = ConstraintSet()
        constraintSet.clone(mCellContent)
        constraintSet.clear(mToolbarContainerView.id, ConstraintSet.TOP)
        constraintSet.connect(mToolbarContainerView.id,
            ConstraintSet.TOP,
            mTitleView.id,
            ConstraintSet.TOP)
        constraintSet.applyTo(mCellContent)
    }

    /**
     * The setters are private, so outside code can only fill these fields through
     * generateParameters. Before that, colors are 0 and the display flags are true.
     */
    class ArticleListCondensedCellUIParameters : CommonListCellBaseUIParameters(){

        var mToolbarBackgroundColor : Int = 0
            private set
        var mToolbarIconsNormalColor : Int = 0
            private set
        var mToolbarIconsSelectedColor : Int = 0
            private set

        var mActionIconColor: Int = 0
            private set

        var mShowAuthor  = true
            private set
        var mShowInfosTop  = true
            private set
        var mShowInfosBottom2  = true
            private set

        var mInfosFont: GBSettingsFont = GBSettingsFont()
            private set
        var mAuthorFont: GBSettingsFont = GBSettingsFont()
            private set

        var mShowToolbar : Boolean = true
            private set

        /**
         * super runs first so the base fields are filled. The section values assigned afterwards,
         * including thumb format and border, override whatever the base set for the same fields.
         * Returning this lets callers chain the result straight into initUI.
         */
        override fun generateParameters(sectionId: String): ArticleListCondensedCellUIParameters {
            super.generateParameters(sectionId)

            mShowToolbar = Settings.getGbsettingsSectionsShowToolbar(sectionId)

            mShowAuthor = Settings.getGbsettingsSectionsShowauthor(sectionId)
            mShowInfosTop = Settings.getGbsettingsSectionsInfostopEnabled(sectionId)
            mShowInfosBottom2 = Settings.getGbsettingsSectionsInfosBottom2enabled(sectionId)

            mInfosFont = Settings.getGbsettingsSectionsInfosfont(sectionId)
            mAuthorFont = Settings.getGbsettingsSectionsAuthorfont(sectionId)

            mActionIconColor = Settings.getGbsettingsSectionsActionIconColor(sectionId)
            mToolbarBackgroundColor = Settings.getGbsettingsSectionToolbarBackgroundcolor(sectionId)
            mToolbarIconsNormalColor = Settings.getGbsettingsSectionToolbarIconsNormalcolor(sectionId)
            mToolbarIconsSelectedColor = Settings.getGbsettingsSectionToolbarIconsSelectedcolor(sectionId)

            // The placeholder thumbnail bitmap is built from the section's thumb background
            // setting.
            mDefaultBitmap = SettingsRulesUtils.generateDefaultThumb(Settings.getGbsettingsSectionsThumbBackground(sectionId))

            mThumbFormat = Settings.getGbsettingsSectionsThumbFormat(sectionId)

            mBorderColor = Settings.getGbsettingsSectionsBorderColor(sectionId)
            mBorderSize = Settings.getGbsettingsSectionsBorderSize(sectionId, true)

            return this
        }
    }

}
