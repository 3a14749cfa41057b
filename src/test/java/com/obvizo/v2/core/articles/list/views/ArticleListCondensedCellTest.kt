/*
 * Robolectric tests for ArticleListCondensedCell. Each test opens the app through the StartApp
 * helpers, from the launcher or from a deep link to one section, and reads the cells in the first
 * list. It then checks their visible texts, thumb side and size, toolbar anchor, shadows and
 * separator against the ArticleListCondensedCellUIParameters generated for the same section id.
 * Some tests call initUI on a cell that is already styled, passing another section's parameters,
 * to check that the new style undoes the old one. The last test runs at xhdpi and checks the raw
 * values that the parameters return.
 */
package com.obvizo.v2.core.articles.list.views

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.obvizo.v2.StartApp.Companion.cells
import com.obvizo.v2.StartApp.Companion.intent
import com.obvizo.v2.StartApp.Companion.launchSection
import com.obvizo.v2.core.articles.list.views.ArticleListCondensedCell.ArticleListCondensedCellUIParameters
import com.obvizo.v2.core.common.activities.SplashscreenActivity
import com.obvizo.v2.core.common.utils.ui.GutterType
import com.obvizo.v2.core.common.utils.ui.getDynamicGutter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ArticleListCondensedCellTest {

    /**
     * Builds a new parameter object on each call, so every comparison uses the settings of the
     * same section id as the launched cell.
     */
    private fun params(sectionId: String) = ArticleListCondensedCellUIParameters().generateParameters(sectionId)

    /**
     * Lists the info, title and author views in that order. A view that is not VISIBLE gives null,
     * so a hidden field is told apart from an empty text.
     */
    private val ArticleListCondensedCell.texts
        get() = listOf(mInfoTopView, mTitleView, mAuthorAndInfoBottom2View).map { if (it.visibility == View.VISIBLE) it.text.toString() else null }

    @Test
    fun launcherShowsTheFirstArticlesSectionAndADeepLinkItsOwn() {
        // Keeps the controller, not only the activity, so that newIntent can later deliver a
        // second intent to this same activity.
        val activity = Robolectric.buildActivity(SplashscreenActivity::class.java, intent(null)).setup()
        val cells = cells(activity.get())
        // Cells are the list's children in screen order, so index 0 is the top cell.
        assertEquals(listOf("2 h ago", "Harbour bridge reopens after repairs", "Lena Ortiz"), cells[0].texts)
        assertEquals(listOf("5 h ago", "City council votes on new bus lines", "Tom Brandt"), cells[1].texts)
        // getVisibleThumbView needs the section's parameters to choose the side. Its drawable must
        // be a bitmap whose top-left pixel has the given color.
        val thumb = cells[0].getVisibleThumbView(params("news")).drawable as BitmapDrawable
        assertEquals(Color.parseColor("#90A4AE"), thumb.bitmap.getPixel(0, 0))

        // The notification's link reaches the screen already shown.
        activity.newIntent(intent("obvizo://#!section=sport&item=s1"))
        // The same activity now lists the sport section. The author entries are null because sport
        // hides the author, as the mShowAuthor check further down confirms.
        assertEquals(listOf(listOf("Football", "Late goal sends the home side through", null),
            listOf("Athletics", "Marathon record falls in the rain", null)), cells(activity.get()).map { it.texts })
    }

    /**
     * Each row is a List<Any?> split into four parts, which is why the section is cast to String
     * and the flag is compared with == true.
     */
    @Test
    fun thumbSideFormatAndToolbarAnchorFollowTheSection() {
        // section, visible thumb (left, right or none), its size in dp, toolbar pinned to the title
        for ((section, side, size, pinnedToTitle) in listOf(
            listOf("news", "left", 96 to 72, true),
            listOf("sport", "right", 110 to 68, false),
            listOf("culture", "left", 72 to 72, true),
            listOf("radio", "none", null, true))) {
            // launchSection opens the section's deep link with item=0, and the first cell is
            // taken.
            val cell = launchSection(section as String)[0]
            val params = params(section)
            val left = cell.mCellThumbBackgroundLeft
            val right = cell.mCellThumbBackgroundRight
            // when(View.VISIBLE) takes the first branch whose visibility equals VISIBLE. Left is
            // tested before right, so if both were visible the result would be "left". The section
            // name serves as the assertion message.
            assertEquals(section, side, when (View.VISIBLE) { left.visibility -> "left"; right.visibility -> "right"; else -> "none" })
            if (side != "none") {
                // assertSame requires the very view instance on the visible side, not an equal
                // one.
                assertSame(if (side == "left") left else right, cell.getVisibleThumbBackgroundView(params))
                val thumb = cell.getVisibleThumbView(params)
                // The thumb image must be a direct child of that background view.
                assertSame(thumb.parent, cell.getVisibleThumbBackgroundView(params))
                // The table's numbers are compared with the stored layout width and height, as a
                // pair.
                assertEquals(section, size, thumb.layoutParams.width to thumb.layoutParams.height)
            }
            // The toolbar's topToTop holds the title view's id when the toolbar is pinned to the
            // title, and PARENT_ID otherwise.
            val toolbarTop = (cell.mToolbarContainerView.layoutParams as ConstraintLayout.LayoutParams).topToTop
            assertEquals(section, if (pinnedToTitle == true) cell.mTitleView.id else ConstraintLayout.LayoutParams.PARENT_ID, toolbarTop)
        }
        // A cell that showed a thumb, restyled for a section without thumbs
        val recycled = launchSection("news")[0]
        // A cell styled for news gets the radio parameters. Both thumb backgrounds must end up
        // GONE, so no thumb is left over from the first style.
        recycled.initUI(params("radio"))
        assertEquals(listOf(View.GONE, View.GONE), listOf(recycled.mCellThumbBackgroundLeft.visibility, recycled.mCellThumbBackgroundRight.visibility))
    }

    @Test
    fun cardsCarryTheShadowUnlessTransparentAndDividersPutItOnTheThumbs() {
        // News is a card section: the shadow sits on the cell itself, the thumb background has
        // none, and the separator has no background.
        val card = launchSection("news")[0]
        val news = params("news")
        // The cell's shape and border come from the section's background shape settings.
        assertEquals(news.mBackgroundShape, card.settingsShape)
        assertEquals(Color.parseColor("#DDDDDD"), card.borderColor)
        assertEquals(news.mShadow, card.mShadow)
        assertNull(card.mCellThumbBackgroundLeft.mShadow)
        assertNull(card.mCellSeparator.background)

        // Culture cards are transparent, so the section's shadow moves from the cell onto the left
        // thumb background.
        val transparentCard = launchSection("culture")[0]
        assertNull(transparentCard.mShadow)
        assertEquals(news.mShadow, transparentCard.mCellThumbBackgroundLeft.mShadow)

        // A card cell restyled for a divider section
        val sport = params("sport")
        // Asserts first that sport has no horizontal margins, so the restyle below exercises the
        // divider case.
        assertFalse(sport.hasHorizontalMargins())
        // Restyles the same card cell object. Its shadow must be removed, the right thumb must
        // take the shadow, and the separator must get a color.
        card.initUI(sport)
        assertNull(card.mShadow)
        assertEquals(sport.mShadow, card.mCellThumbBackgroundRight.mShadow)
        assertEquals(Color.parseColor("#CCCCCC"), (card.mCellSeparator.background as ColorDrawable).color)
    }

    /**
     * Runs at xhdpi density.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    fun settingsSizesAreInDpAndSectionsOverrideTheDefaults() {
        val sport = params("sport")
        assertEquals(2, sport.mBorderSize)
        // The half gutter is exactly half of the full gutter, 12 against 24.
        assertEquals(24, sport.mCommonGutter.getDynamicGutter())
        assertEquals(12, sport.mCommonGutter.getDynamicGutter(GutterType.HALF))
        assertEquals(Color.WHITE, sport.mCellBackgroundColor)
        assertFalse(sport.mShowAuthor)
        // News shows the toolbar and culture does not, which matches the culture cell's GONE
        // toolbar container in the toolbar test.
        assertEquals(listOf(true, false), listOf(params("news").mShowToolbar, params("culture").mShowToolbar))
    }
}
