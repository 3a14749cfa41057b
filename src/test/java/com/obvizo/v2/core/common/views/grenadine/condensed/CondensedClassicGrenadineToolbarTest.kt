/*
 * Robolectric tests for the popup toolbar that opens from a cell's action icon. open() launches a
 * section, clicks the first cell's toolbar container and takes the most recent popup window as the
 * toolbar. Which of the comment, share and bookmark items show depends on the section. The popup
 * fades in and out, so its end state is only visible after idle() advances the main looper. The
 * second test calls the toolbar's setters directly and checks the labels, descriptions, colors and
 * visibility they switch.
 */
package com.obvizo.v2.core.common.views.grenadine.condensed

import android.graphics.Color
import android.os.Looper
import android.view.View
import com.obvizo.v2.StartApp.Companion.launchSection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CondensedClassicGrenadineToolbarTest {

    /** Taps the action icon of the section's first cell, and answers the toolbar it opens. */
    private fun open(sectionId: String): CondensedClassicGrenadineToolbar {
        launchSection(sectionId)[0].mToolbarContainerView.performClick()
        // Casts the latest popup, so the test fails with ClassCastException if another popup was
        // shown last.
        return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow as CondensedClassicGrenadineToolbar
    }

    /**
     * 200 ms is enough for both the fade-in and the fade-out checked below.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    /**
     * Comment, share and bookmark, in that order; true only for VISIBLE.
     */
    private val CondensedClassicGrenadineToolbar.shownItems
        get() = listOf(mCommentItemView, mShareItemView, mBookmarkItemView).map { it.visibility == View.VISIBLE }

    @Test
    fun actionIconOpensTheSectionsButtonsFadingInAndDismissFadesOut() {
        val toolbar = open("news")
        assertTrue(toolbar.isShowing)
        // The background starts fully transparent right after the popup is shown.
        assertEquals(0f, toolbar.mBackgroundView.alpha)
        idle()
        assertEquals(1f, toolbar.mBackgroundView.alpha)
        assertEquals(listOf(true, true, true), toolbar.shownItems)
        assertEquals("Comment", toolbar.mCommentItemView.mItemTitle.text.toString())

        toolbar.dismiss()
        // dismiss() does not close the popup at once: it stays showing until the fade-out has run.
        assertTrue(toolbar.isShowing)
        idle()
        assertFalse(toolbar.isShowing)

        // Sport shows only the share item.
        assertEquals(listOf(false, true, false), open("sport").shownItems)
        // Culture has no toolbar, so its container is GONE and there is nothing to tap.
        assertEquals(View.GONE, launchSection("culture")[0].mToolbarContainerView.visibility)
    }

    @Test
    fun stateCallsSwitchTheBookmarkTheCommentCountAndTheCommentButton() {
        val toolbar = open("news")
        val bookmark = toolbar.mBookmarkItemView
        // Selecting the bookmark switches its description, label and color, and deselecting
        // restores all three.
        toolbar.setIsBookmarkSelected(true)
        assertEquals("Remove this article from bookmarks", bookmark.contentDescription)
        assertEquals("Remove", bookmark.mItemTitle.text.toString())
        assertEquals(Color.parseColor("#D81B60"), bookmark.mItemTitle.currentTextColor)
        toolbar.setIsBookmarkSelected(false)
        assertEquals("Add this article to bookmarks", bookmark.contentDescription)
        assertEquals("Save", bookmark.mItemTitle.text.toString())
        assertEquals(Color.parseColor("#455A64"), bookmark.mItemTitle.currentTextColor)

        // A count above zero is appended in parentheses, and zero gives the bare label.
        toolbar.setCommentsNumber(3)
        assertEquals("Comment (3)", toolbar.mCommentItemView.mItemTitle.text.toString())
        toolbar.setCommentsNumber(0)
        assertEquals("Comment", toolbar.mCommentItemView.mItemTitle.text.toString())

        // Hides or shows the comment item only where the section allows it.
        toolbar.setCommentsEnabled(false)
        assertFalse(toolbar.shownItems[0])
        toolbar.setCommentsEnabled(true)
        assertTrue(toolbar.shownItems[0])
        // A section without the comment button keeps it hidden.
        assertFalse(open("sport").apply { setCommentsEnabled(true) }.shownItems[0])
    }
}
