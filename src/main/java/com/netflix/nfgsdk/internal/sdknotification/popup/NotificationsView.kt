package com.netflix.nfgsdk.internal.sdknotification.popup

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.LinearLayout

/** A rounded, coloured bar shown over the game (the menu button, notifications). */
abstract class NotificationsView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    LinearLayout(context, attrs, defStyleAttr) {
    init {
        background = GradientDrawable().apply {
            cornerRadius = 24 * resources.displayMetrics.density
            setColor(getBackgroundColor())
        }
    }

    abstract fun getBackgroundColor(): Int
}
