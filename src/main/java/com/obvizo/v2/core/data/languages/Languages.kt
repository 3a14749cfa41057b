/*
 * Looks up the condensed toolbar labels and accessibility descriptions as string resources of the
 * application context, so a call needs GBApplication to have been created.
 */
package com.obvizo.v2.core.data.languages

import com.obvizo.v2.GBApplication
import com.obvizo.v2.R

object Languages {

    /**
     * Nothing is cached: each getter resolves its string on every call.
     */
    private fun text(id: Int) = GBApplication.getAppContext().getString(id)

    fun getCondensedToolbarComment() = text(R.string.condensed_toolbar_comment)

    fun getCondensedToolbarShare() = text(R.string.condensed_toolbar_share)

    fun getCondensedToolbarSaveBookmark() = text(R.string.condensed_toolbar_save_bookmark)

    fun getCondensedToolbarDeleteBookmark() = text(R.string.condensed_toolbar_delete_bookmark)

    fun getAccessibilityToolbarCommentButton() = text(R.string.accessibility_toolbar_comment_button)

    fun getAccessibilityToolbarShareButton() = text(R.string.accessibility_toolbar_share_button)

    fun getAccessibilityToolbarAddFavesButton() = text(R.string.accessibility_toolbar_add_faves_button)

    fun getAccessibilityToolbarRemoveFavesButton() = text(R.string.accessibility_toolbar_remove_faves_button)
}
