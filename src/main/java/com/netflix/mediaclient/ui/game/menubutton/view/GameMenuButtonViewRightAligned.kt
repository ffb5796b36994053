/*
 * Concrete menu button with the avatar on the right, inflating the right-aligned binding into
 * itself and exposing its avatar and header views to the base class. Its companion also provides
 * decryptString, which the base view uses to produce its log tag and messages.
 */
package com.netflix.mediaclient.ui.game.menubutton.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import databinding.GameMenuButtonViewRightAlignedBinding

/**
 * Avatar is right aligned.
 */
internal class GameMenuButtonViewRightAligned @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : GameMenuButtonView(context, attrs, defStyleAttr) {
    override var avatar: ImageView
    override var headerText: TextView

    init {
        val binding = GameMenuButtonViewRightAlignedBinding
            .inflate(LayoutInflater.from(context), this)
        avatar = binding.avatar
        headerText = binding.headerText
    }

    companion object {
        // Key stream built on first use and shared by all decryptString calls
        @JvmField
        var keyStream: CharArray? = null

        /**
         * Decodes a string that was encoded with this class's key stream.
         */
        @JvmStatic
        fun decryptString(s: String): String {
            // The table is built once on the first call and reused. Each entry is key = (key +
            // (key xor i) + 46) % 63, so every value lies in 0..62.
            var table = keyStream
            if (table == null) {
                table = CharArray(32767)
                keyStream = table
                var key = 3
                for (i in 0 until 32767) {
                    key = (key + (key xor i) + 46) % 63
                    table[i] = key.toChar()
                }
            }
            val decoded = CharArray(s.length)
            val chars = s.toCharArray()
            // Each char is XORed with the table entry at the same index, so the output has the
            // input's length and empty input gives an empty string. XOR with the same entry undoes
            // itself.
            for (i in s.indices) {
                decoded[i] = (chars[i].code xor table[i].code).toChar()
            }
            return String(decoded)
        }
    }
}
