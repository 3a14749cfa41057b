/*
 * A popup toolbar offering comment, share and bookmark actions, whose background fades in when
 * shown and fades out before the window closes. The constructor inflates the layout and keeps the
 * background, the container and the three item views. initUI must then be called to style the
 * items and enable the buttons the section's settings list. showAtLocation and dismiss each start
 * a new fade in one shared AnimatorSet, cancelling any fade still running first. The setters below
 * update bookmark state, comment count and comment visibility afterwards.
 */
package com.obvizo.v2.core.common.views.grenadine.condensed

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.core.view.isVisible
import com.obvizo.v2.R
import com.obvizo.v2.core.common.utils.ui.GutterType
import com.obvizo.v2.core.common.utils.ui.getDynamicGutter
import com.obvizo.v2.core.common.utils.ui.setPadding
import com.obvizo.v2.core.common.views.background.GBBackgroundViewV2
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsShape
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

class CondensedClassicGrenadineToolbar(context: Context) : PopupWindow(context) {

    /**
     * Length in milliseconds of both the show fade and the dismiss fade.
     */
    private val FADE_ANIMATION_DURATION = 100L

    val mBackgroundView: GBBackgroundViewV2
    private val mItemsContainer: LinearLayout

    val mCommentItemView: CondensedClassicGrenadineToolbarItem
    val mShareItemView: CondensedClassicGrenadineToolbarItem
    val mBookmarkItemView: CondensedClassicGrenadineToolbarItem

    /**
     * Whether comments are allowed for this section. initUI sets it from settings and
     * setCommentsEnabled overrides it; the comment item is visible only when this and the item's
     * own shouldBeEnabled are both true.
     */
    private var mCommentEnabled: Boolean = false
    /**
     * The last fade started by showAtLocation or dismiss, kept so the next call can cancel it if
     * it is still running.
     */
    private var mAnimatorSet: AnimatorSet? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.condensed_classic_grenadine_toolbar, null)
        mBackgroundView = view.findViewById(R.id.toolbar_background)
        mItemsContainer = view.findViewById(R.id.toolbar_items_container)
        mCommentItemView = view.findViewById(R.id.toolbar_item_comment)
        mShareItemView = view.findViewById(R.id.toolbar_item_share)
        mBookmarkItemView = view.findViewById(R.id.toolbar_item_bookmark)
        contentView = view

        // For dismiss on back button or touch outside to work
        setBackgroundDrawable(null)
        isFocusable = true
        isOutsideTouchable = true
    }

    @SuppressLint("SetTextI18n", "CheckResult")
    fun initUI(sectionId: String, shape: GBSettingsShape, backgroundColor: Int, normalIconColor: Int, selectedIconColor: Int, isRTL: Boolean) {
        // Half the configured gutter, used as padding for the container and for each of the three
        // items.
        val gutter = Settings.getGbsettingsGutter().getDynamicGutter(GutterType.HALF)

        mBackgroundView.apply {
            settingsShape = shape
            bgColor = backgroundColor
        }

        mItemsContainer.setPadding(gutter, gutter)

        mCommentItemView.apply {
            setPadding(gutter, gutter)

            initUI(
                "comment",
                "comment",
                normalIconColor,
                selectedIconColor,
                isRTL,
                Languages.getCondensedToolbarComment()
            )
            contentDescription = Languages.getAccessibilityToolbarCommentButton()
        }

        mShareItemView.apply {
            setPadding(gutter, gutter)

            initUI(
                "share",
                "share",
                normalIconColor,
                selectedIconColor,
                isRTL,
                Languages.getCondensedToolbarShare()
            )
            contentDescription = Languages.getAccessibilityToolbarShareButton()
        }

        mBookmarkItemView.apply {
            setPadding(gutter, gutter)
            setEnableTextColorState(shouldBeEnabled = true)

            initUI(
                iconRessourceOff = "bookmark_add",
                iconRessourceOn = "bookmark_remove",
                iconColorOff = normalIconColor,
                iconColorOn = selectedIconColor,
                isRTL = isRTL,
                textOff = Languages.getCondensedToolbarSaveBookmark(),
                textOn = Languages.getCondensedToolbarDeleteBookmark()
            )
        }

        // Each enabled index is mapped to a button type, and the matching item is enabled. Types
        // other than these three are ignored. Items whose type is not listed are not touched here,
        // so they keep whatever enabled state they already had.
        Settings.getGbsettingsSectionDetailToolbarButtonsEnabledIndexes(sectionId).forEach { index ->
            when (Settings.getGbsettingsSectionDetailToolbarButtonType(sectionId, index)) {
                SettingsConstants.ToolbarButtonType.COMMENT -> {
                    mCommentItemView.setShouldBeEnabled(true)
                    mCommentEnabled = true
                }
                SettingsConstants.ToolbarButtonType.SHARE -> {
                    mShareItemView.setShouldBeEnabled(true)
                }
                SettingsConstants.ToolbarButtonType.FAVORITE -> {
                    // Listing a FAVORITE button is not enough: the bookmark item is enabled only
                    // when the bookmark module is also present.
                    mBookmarkItemView.setShouldBeEnabled(Settings.isModulePresent(SettingsConstants.ModuleType.BOOKMARK))
                }
                else -> {}
            }
        }
    }

    override fun dismiss() {
        // Stops a show fade that is still running, so two fades never drive the background alpha
        // at the same time.
        if (mAnimatorSet?.isRunning == true) {
            mAnimatorSet?.cancel()
        }

        // The fade always starts from fully opaque, whatever the current alpha is. For example, a
        // show fade cancelled at 0.4 first jumps to 1 and then fades to 0. Only the background
        // view is animated.
        val animator = ObjectAnimator.ofFloat(mBackgroundView, "alpha", 1f, 0f)
        val animatorSet = AnimatorSet()
        animatorSet.addListener(object: Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // The window itself is closed only from onAnimationEnd, so the popup stays on
                // screen until the fade has played out.
                super@CondensedClassicGrenadineToolbar.dismiss()
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}

        })
        animatorSet.duration = FADE_ANIMATION_DURATION
        animatorSet.play(animator)
        animatorSet.start()

        // Kept so that a later showAtLocation or dismiss can cancel this fade.
        mAnimatorSet = animatorSet
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        if (mAnimatorSet?.isRunning == true) {
            mAnimatorSet?.cancel()
        }

        // Fades the background from transparent to opaque, starting at 0 even if a cancelled
        // dismiss left it part-way.
        val animator = ObjectAnimator.ofFloat(mBackgroundView, "alpha", 0f, 1f)
        val animatorSet = AnimatorSet()
        animatorSet.addListener(object: Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {
                // The window is shown when the fade starts rather than before it, so the
                // background appears already at alpha 0.
                super@CondensedClassicGrenadineToolbar.showAtLocation(parent, gravity, x, y)
            }

        })
        animatorSet.duration = FADE_ANIMATION_DURATION
        animatorSet.play(animator)
        animatorSet.start()

        mAnimatorSet = animatorSet
    }

    fun setIsBookmarkSelected(isSelected: Boolean) {
        with (mBookmarkItemView) {
            // The accessibility label follows the state: when the item is selected it announces
            // removing the bookmark, and otherwise adding one.
            contentDescription = if (isSelected) {
                Languages.getAccessibilityToolbarRemoveFavesButton()
            }
            else {
                Languages.getAccessibilityToolbarAddFavesButton()
            }

            // this is required here because the parameter isSelected shadows the item's own
            // isSelected property inside with.
            this.isSelected = isSelected
        }
    }

    @SuppressLint("SetTextI18n")
    fun setCommentsNumber(nbComments: Int) {
        // A positive count is appended in parentheses, for example 3 gives the label followed by
        // "(3)". A count of 0 or less shows the bare label.
        mCommentItemView.mItemTitle.text = if (nbComments > 0)
            "${Languages.getCondensedToolbarComment()} ($nbComments)"
            else Languages.getCondensedToolbarComment()
    }

    fun setCommentsEnabled(enabled: Boolean) {
        mCommentEnabled = enabled
        // Both conditions must hold. setCommentsEnabled(true) cannot show the item if the
        // section's settings never enabled it, and setCommentsEnabled(false) hides it even when
        // they did.
        mCommentItemView.isVisible = mCommentItemView.shouldBeEnabled && mCommentEnabled
    }

}
