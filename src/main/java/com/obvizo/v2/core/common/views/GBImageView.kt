/*
 * An ImageView adding no behaviour, with overloaded constructors for creation from code or XML.
 */
package com.obvizo.v2.core.common.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

open class GBImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr)
