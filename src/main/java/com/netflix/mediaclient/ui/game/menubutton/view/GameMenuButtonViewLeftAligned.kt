/*
 * Concrete menu button with the avatar on the left, built by inflating the left-aligned binding
 * into this view and handing its avatar and header views to the abstract properties the base class
 * loads into.
 */
package com.netflix.mediaclient.ui.game.menubutton.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import databinding.GameMenuButtonViewLeftAlignedBinding

/**
 * Avatar is left aligned.
 */
internal class GameMenuButtonViewLeftAligned @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : GameMenuButtonView(context, attrs, defStyleAttr) {
    override var avatar: ImageView
    override var headerText: TextView

    init {
        // Passing this as parent attaches the inflated views directly to this view.
        val binding = GameMenuButtonViewLeftAlignedBinding
            .inflate(LayoutInflater.from(context), this)
        avatar = binding.avatar
        headerText = binding.headerText
    }
}
