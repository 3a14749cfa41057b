package com.obvizo.v2

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.obvizo.v2.core.articles.list.views.ArticleListCondensedCell
import com.obvizo.v2.core.common.activities.SplashscreenActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Starts the app in its host, Robolectric, as the launcher does, or from the deep link given as
 * -Dlink=..., and prints the cells on the screen: mvn test -Dtest=StartApp [-Dlink='obvizo://#!section=sport&item=s1']
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        for (cell in launch(System.getProperty("link"))) {
            val thumb = when {
                cell.mCellThumbBackgroundLeft.visibility == View.VISIBLE -> "left"
                cell.mCellThumbBackgroundRight.visibility == View.VISIBLE -> "right"
                else -> "none"
            }
            println("title: ${cell.mTitleView.text} | infos: ${shown(cell.mInfoTopView)} | author: " +
                "${shown(cell.mAuthorAndInfoBottom2View)} | thumb: $thumb | toolbar: ${cell.mToolbarContainerView.visibility == View.VISIBLE}")
        }
    }

    private fun shown(view: TextView) = if (view.visibility == View.VISIBLE) view.text else "(hidden)"

    companion object {
        /** The launcher's intent, or the link's. */
        fun intent(link: String?): Intent = link?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)) }
            ?: RuntimeEnvironment.getApplication().run { packageManager.getLaunchIntentForPackage(packageName)!! }

        /** The cells that the activity shows. */
        fun cells(activity: Activity): List<ArticleListCondensedCell> {
            val list = (activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
            return list.children.map { it as ArticleListCondensedCell }.toList()
        }

        /** Launches SplashscreenActivity from the launcher, or from the link, and answers its cells. */
        fun launch(link: String?) = cells(Robolectric.buildActivity(SplashscreenActivity::class.java, intent(link)).setup().get())

        fun launchSection(sectionId: String) = launch("obvizo://#!section=$sectionId&item=0")
    }
}
