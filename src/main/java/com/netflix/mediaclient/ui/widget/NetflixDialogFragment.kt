/*
 * A dialog fragment base with two extensions that size the dialog's window, plus a companion
 * string decoder that other widgets call. The sizing extensions do nothing until getDialog()
 * returns a dialog with a window. decodeString builds a shared key table on first use and XORs
 * each input char with the table entry at the same index. The companion init uses it to fill a
 * field.
 */
package com.netflix.mediaclient.ui.widget

import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.DialogFragment

open public class NetflixDialogFragment() : AppCompatDialogFragment() {

    fun DialogFragment.setFullScreen() {
        this.getDialog()?.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Sets the dialog width to |percentage| percent of the screen width.
     */
    fun DialogFragment.setWidthPercent(percentage : Int) {
        // These bounds come from the system display metrics, so they cover the whole screen rather
        // than the app's window.
        val window: android.graphics.Rect = android.graphics.Rect(0, 0,
                android.content.res.Resources.getSystem().displayMetrics.widthPixels,
                android.content.res.Resources.getSystem().displayMetrics.heightPixels);
                
        // For example, a width of 1080 at 80 percent gives 864f, which is set as 864 px.
        val percentWidth: Float =
                window.width() * (percentage.toFloat() / 100)
                
        this.getDialog()?.window?.setLayout(
                percentWidth.toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT)
    }
    
    companion object {
        
        @JvmField
        var xorKeyTable : CharArray? = null
        @JvmStatic
        fun decodeString(input : String) : String {
            // The table is built only once and then reused by every later call.
            if (xorKeyTable == null) {
                xorKeyTable = CharArray(32767)
                var acc : Int = 3
                for (i in 0..(32767 - 1)) {
                    // Each entry depends on the running acc from the entry before it, so the table
                    // comes out the same on every build.
                    acc += (acc xor ((i) and 0xFFFF))
                    acc = (7 + acc) % 63
                    xorKeyTable!![i] = acc.toChar()
                }
            }
            val inputChars = input.toCharArray()
            val buff = CharArray(input.length)
            for (i in 0..(input.length - 1)) {
                // Because XOR undoes itself, encoding a string this way and decoding it again
                // returns the original text.
                buff[i] = ((inputChars[i].toInt() xor xorKeyTable!![i].toInt()) and 0xFFFF).toChar()
            }
            return String(buff)
        }
        
        
        private lateinit var nullCheckParam : String
        init {
            initStrings(false)
        }
        @JvmStatic
        fun initStrings(forcerecall: Boolean) {
            if (forcerecall) {
                initStrings(false)
            }
            nullCheckParam = decodeString("1Tbss2")
        }
        
    }

}
