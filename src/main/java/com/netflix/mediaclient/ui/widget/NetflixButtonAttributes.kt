package com.netflix.mediaclient.ui.widget

import androidx.annotation.ColorInt

/** How a button's background looks: fill, border, corner radius and ripple. */
data class NetflixButtonAttributes(
    @ColorInt val buttonColor: Int,
    @ColorInt val rippleColor: Int,
    @ColorInt val strokeColor: Int = 0,
    val strokeWidth: Int = 0,
    val cornerRadius: Float = 0f,
    val borderlessRipple: Boolean? = false,
)
