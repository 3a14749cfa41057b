/*
 * Groups the enums that name the thumbnail format and side, the toolbar buttons and the module
 * kinds.
 */
package com.obvizo.v2.data

object SettingsConstants {
    enum class ThumbFormat { RATIO_43, GOLDEN_RATIO, SQUARE }
    enum class ThumbPosition { LEFT, RIGHT, HIDDEN }
    enum class ToolbarButtonType { COMMENT, SHARE, FAVORITE }
    enum class ModuleType { ARTICLES, BOOKMARK, LIVE, AUDIO }
}
