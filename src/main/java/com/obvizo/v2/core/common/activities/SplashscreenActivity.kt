/*
 * Builds the screen in code: it picks a section id, reads that section's cell parameters and items
 * from Settings, and fills a vertical list of ArticleListCondensedCell rows inside a ScrollView.
 * onCreate and onNewIntent both run showSection, which replaces the whole content view each time.
 */
package com.obvizo.v2.core.common.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import com.obvizo.v2.core.articles.list.views.ArticleListCondensedCell
import com.obvizo.v2.core.articles.list.views.ArticleListCondensedCell.ArticleListCondensedCellUIParameters
import com.obvizo.v2.core.common.utils.ui.getDynamicGutter
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.ModuleType

/**
 * The launcher: shows the first articles section, or the one that a deep link
 * (CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=ID&item=ID") names, as a list of cells.
 */
class SplashscreenActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showSection()
    }

    /** The notification opens this screen with FLAG_ACTIVITY_SINGLE_TOP: a new link shows its own section. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent comes before showSection because showSection reads intent, which would
        // otherwise still hold the first link.
        setIntent(intent)
        showSection()
    }

    private fun showSection() {
        // For a fragment "!section=news&item=7" the regex yields "news" and the item part is
        // unused; with no link or no section key, the first section of type ARTICLES is taken, and
        // first throws if none exists.
        val sectionId = intent.data?.fragment?.let { Regex("section=([^&]+)").find(it)?.groupValues?.get(1) }
            ?: Settings.getGbsettingsSectionsIds().first { Settings.getGbsettingsSectionsType(it) == ModuleType.ARTICLES }

        val params = ArticleListCondensedCellUIParameters().generateParameters(sectionId)
        val list = LinearLayout(this)
        list.orientation = LinearLayout.VERTICAL
        list.setPadding(params.mHorizontalMargin, 0, params.mHorizontalMargin, 0)

        val items = Settings.getGbsettingsSectionsItems(sectionId)
        for (index in 0 until items.length()) {
            val item = items.getJSONObject(index)
            val cell = ArticleListCondensedCell(this)
            list.addView(cell)
            cell.initUI(params)
            cell.applyCellSpacing(params.mCommonGutter.getDynamicGutter())
            cell.mTitleView.text = item.getString("title")
            // optString leaves the text empty where an item lacks infos or author; a missing title
            // throws from getString.
            cell.mInfoTopView.text = item.optString("infos")
            cell.mAuthorAndInfoBottom2View.text = item.optString("author")
            cell.getVisibleThumbView(params).setImageBitmap(params.mDefaultBitmap)
        }
        setContentView(ScrollView(this).apply { addView(list) })
    }
}
