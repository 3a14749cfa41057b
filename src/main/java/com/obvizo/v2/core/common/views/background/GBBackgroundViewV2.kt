/*
 * Draws in dispatchDraw in a fixed order: an optional shadow, the rounded fill, the children,
 * clipped to the shape if asked, and last the border, over the children. Each style property
 * redraws when assigned, and the shadow has its own setter as it carries its own corner shape.
 */
package com.obvizo.v2.core.common.views.background

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow
import com.obvizo.v2.core.data.models.settings.GBSettingsShape
import kotlin.properties.Delegates

/**
 * A frame that draws its settings background: colour, shape, border and shadow, under its children.
 */
open class GBBackgroundViewV2 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var bgColor by redrawing(Color.TRANSPARENT)
    var settingsShape by redrawing(GBSettingsShape())
    var borderColor by redrawing(Color.TRANSPARENT)
    var borderSize by redrawing(0)

    /** Draws on the first child's bounds rather than the whole view, so the padding stays clear. */
    var shouldDrawOnChild by redrawing(false)

    /** Clips the children to the shape. */
    var shouldClipOnChild by redrawing(false)

    var mShadow: GBSettingsShadow? = null
        private set
    private var mShadowShape = GBSettingsShape()

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mRect = RectF()
    private val mPath = Path()

    /**
     * Observable delegates invalidate on every assignment, even of an unchanged value.
     */
    private fun <T> redrawing(initial: T) = Delegates.observable(initial) { _, _, _ -> invalidate() }

    fun setSettingsShadow(shadow: GBSettingsShadow, shape: GBSettingsShape) {
        mShadow = shadow
        mShadowShape = shape
        invalidate()
    }

    fun resetShadow() {
        mShadow = null
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        val child = getChildAt(0)
        // With no child the full bounds are used even when shouldDrawOnChild is set; child bounds
        // are in this view's coordinates.
        if (shouldDrawOnChild && child != null) {
            mRect.set(child.left.toFloat(), child.top.toFloat(), child.right.toFloat(), child.bottom.toFloat())
        } else {
            mRect.set(0f, 0f, width.toFloat(), height.toFloat())
        }
        mPaint.style = Paint.Style.FILL
        mShadow?.let {
            mPaint.color = it.color
            // The fill drawn next covers this rect, so only the offset blur shows, unless bgColor
            // is transparent; the shadow rect uses its own corner radius.
            mPaint.setShadowLayer(it.radius, 0f, it.offsetY, it.color)
            canvas.drawRoundRect(mRect, mShadowShape.cornerRadius, mShadowShape.cornerRadius, mPaint)
            mPaint.clearShadowLayer()
        }
        val radius = settingsShape.cornerRadius
        mPaint.color = bgColor
        canvas.drawRoundRect(mRect, radius, radius, mPaint)

        // save and restore limit the clip to the children, so the border drawn after them is never
        // clipped.
        canvas.save()
        if (shouldClipOnChild) {
            mPath.reset()
            mPath.addRoundRect(mRect, radius, radius, Path.Direction.CW)
            canvas.clipPath(mPath)
        }
        super.dispatchDraw(canvas)
        canvas.restore()

        if (borderSize > 0) {
            mPaint.style = Paint.Style.STROKE
            mPaint.strokeWidth = borderSize.toFloat()
            mPaint.color = borderColor
            // A stroke is centred on its path, so insetting by half keeps it inside: a 4 px border
            // spans the outer 4 px. mRect is set again at the next draw, so the inset does not
            // build up.
            mRect.inset(borderSize / 2f, borderSize / 2f)
            canvas.drawRoundRect(mRect, radius, radius, mPaint)
        }
    }
}
