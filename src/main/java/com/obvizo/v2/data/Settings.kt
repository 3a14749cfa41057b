/*
 * Answers typed settings values from a JSON asset. Section getters go through value, which takes
 * the section's own key or else the sectionDefaults entry, and then cast and convert it with
 * color, flag, pixels or font, so a key of the wrong JSON type throws. Dimensions given in dp come
 * back in pixels for the system density, unless borderSize is asked in dp.
 */
package com.obvizo.v2.data

import android.content.res.Resources
import android.graphics.Color
import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.data.models.settings.GBSettingsGutter
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow
import com.obvizo.v2.core.data.models.settings.GBSettingsShape
import com.obvizo.v2.data.SettingsConstants.ModuleType
import com.obvizo.v2.data.SettingsConstants.ThumbFormat
import com.obvizo.v2.data.SettingsConstants.ThumbPosition
import com.obvizo.v2.data.SettingsConstants.ToolbarButtonType
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's settings, read from assets/settings.json: app values, a default section style, and the
 * sections by id, in their display order, each with its type, the style values it changes and its
 * items.
 */
object Settings {

    /**
     * Read and parsed on first use by any getter, which needs the application context set; later
     * calls reuse the parsed tree.
     */
    private val mSettings by lazy {
        JSONObject(GBApplication.getAppContext().assets.open("settings.json").bufferedReader().use { it.readText() })
    }
    /**
     * A getter: every access looks up "sections" again in the parsed tree.
     */
    private val mSections get() = mSettings.getJSONObject("sections")

    /**
     * A section's own key wins, else the sectionDefaults entry: a section setting dividerColor to
     * "#FF0000" gets red, one without it gets the default; an unknown section id or a key absent
     * from both throws.
     */
    private fun value(sectionId: String, key: String): Any =
        mSections.getJSONObject(sectionId).opt(key) ?: mSettings.getJSONObject("sectionDefaults").get(key)

    /**
     * parseColor throws IllegalArgumentException for a string it cannot read as a colour.
     */
    private fun color(sectionId: String, key: String) = Color.parseColor(value(sectionId, key) as String)

    private fun flag(sectionId: String, key: String) = value(sectionId, key) as Boolean

    /**
     * dp to pixels at the system display density: 8 dp at density 3 gives 24.
     */
    private fun px(dp: Number) = dp.toFloat() * Resources.getSystem().displayMetrics.density

    private fun pixels(sectionId: String, key: String) = px(value(sectionId, key) as Number)

    /**
     * size and color are required in a font object; bold defaults to false and lineHeight to 1.
     */
    private fun font(sectionId: String, key: String) = (value(sectionId, key) as JSONObject).run {
        GBSettingsFont(getDouble("size").toFloat(), Color.parseColor(getString("color")),
            optBoolean("bold"), optDouble("lineHeight", 1.0).toFloat())
    }

    private fun toolbarButtons(sectionId: String) = value(sectionId, "toolbarButtons") as JSONArray

    fun getGbsettingsGutter() = GBSettingsGutter(mSettings.getInt("gutter"))

    /**
     * Only the exact value "rtl" means right-to-left; any other value means left-to-right, and a
     * missing key throws.
     */
    fun getGbsettingsIsRtl() = mSettings.getString("layoutDirection") == "rtl"

    fun getGbsettingsSectionsIds(): List<String> = mSections.keys().asSequence().toList()

    fun getGbsettingsSectionsItems(sectionId: String): JSONArray = mSections.getJSONObject(sectionId).getJSONArray("items")

    /**
     * Answers null for an unknown section id, where the other section getters throw; valueOf
     * throws for a type name that is no ModuleType constant.
     */
    @JvmStatic
    fun getGbsettingsSectionsType(sectionId: String) =
        mSections.optJSONObject(sectionId)?.let { ModuleType.valueOf(it.getString("type")) }

    /**
     * Reads the type of every section on each call.
     */
    fun isModulePresent(moduleType: ModuleType) = getGbsettingsSectionsIds().any { getGbsettingsSectionsType(it) == moduleType }

    @JvmStatic
    fun getGbsettingsSectionsDisablenotificationplayer(sectionId: String) = flag(sectionId, "disableNotificationPlayer")

    @JvmStatic
    fun getGbsettingsSectionsLivenobufferwhenstopped(sectionId: String) = flag(sectionId, "liveNoBufferWhenStopped")

    fun getGbsettingsSectionsCellBackgroundcolor(sectionId: String) = color(sectionId, "cellBackgroundColor")

    fun getGbsettingsSectionsBackgroundShape(sectionId: String) = GBSettingsShape(pixels(sectionId, "backgroundShape"))

    fun getGbsettingsSectionsBorderColor(sectionId: String) = color(sectionId, "borderColor")

    /** In pixels when asked, else in dp as the settings give it. */
    fun getGbsettingsSectionsBorderSize(sectionId: String, inPixels: Boolean) =
        (value(sectionId, "borderSize") as Number).let { if (inPixels) px(it).toInt() else it.toInt() }

    fun getGbsettingsSectionsShadow(sectionId: String) = (value(sectionId, "shadow") as JSONObject).let {
        // radius and dy are read as whole dp, so getInt drops any fraction before the conversion
        // to pixels.
        GBSettingsShadow(Color.parseColor(it.getString("color")), px(it.getInt("radius")), px(it.getInt("dy")))
    }

    fun getGbsettingsSectionsDividerColor(sectionId: String) = color(sectionId, "dividerColor")

    /**
     * 10 dp at density 2.625 is 26.25 px, truncated to 26.
     */
    fun getGbsettingsSectionsHorizontalMargin(sectionId: String) = pixels(sectionId, "horizontalMargin").toInt()

    fun getGbsettingsSectionsTitlefont(sectionId: String) = font(sectionId, "titleFont")

    fun getGbsettingsSectionsInfosfont(sectionId: String) = font(sectionId, "infosFont")

    fun getGbsettingsSectionsAuthorfont(sectionId: String) = font(sectionId, "authorFont")

    fun getGbsettingsSectionsThumbPosition(sectionId: String) = ThumbPosition.valueOf(value(sectionId, "thumbPosition") as String)

    fun getGbsettingsSectionsThumbFormat(sectionId: String) = ThumbFormat.valueOf(value(sectionId, "thumbFormat") as String)

    fun getGbsettingsSectionsThumbShape(sectionId: String) = GBSettingsShape(pixels(sectionId, "thumbShape"))

    fun getGbsettingsSectionsThumbBackground(sectionId: String) = color(sectionId, "thumbBackground")

    fun getGbsettingsSectionsShowauthor(sectionId: String) = flag(sectionId, "showAuthor")

    fun getGbsettingsSectionsInfostopEnabled(sectionId: String) = flag(sectionId, "infosTopEnabled")

    fun getGbsettingsSectionsInfosBottom2enabled(sectionId: String) = flag(sectionId, "infosBottom2Enabled")

    fun getGbsettingsSectionsShowToolbar(sectionId: String) = flag(sectionId, "showToolbar")

    fun getGbsettingsSectionsActionIconColor(sectionId: String) = color(sectionId, "actionIconColor")

    fun getGbsettingsSectionToolbarBackgroundcolor(sectionId: String) = color(sectionId, "toolbarBackgroundColor")

    fun getGbsettingsSectionToolbarIconsNormalcolor(sectionId: String) = color(sectionId, "toolbarIconsNormalColor")

    fun getGbsettingsSectionToolbarIconsSelectedcolor(sectionId: String) = color(sectionId, "toolbarIconsSelectedColor")

    /**
     * Indexes are into the whole toolbarButtons array: with buttons enabled, disabled, enabled the
     * result is [0, 2], the indexes getGbsettingsSectionDetailToolbarButtonType takes.
     */
    fun getGbsettingsSectionDetailToolbarButtonsEnabledIndexes(sectionId: String) =
        toolbarButtons(sectionId).let { buttons -> (0 until buttons.length()).filter { buttons.getJSONObject(it).getBoolean("enabled") } }

    fun getGbsettingsSectionDetailToolbarButtonType(sectionId: String, index: Int) =
        ToolbarButtonType.valueOf(toolbarButtons(sectionId).getJSONObject(index).getString("type"))
}
