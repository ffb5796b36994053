/*
 * Builds a ripple drawable for a button from one NetflixButtonAttributes. The companion helpers
 * turn the attributes into three parts: a single ripple color, a filled rounded background and a
 * rounded mask. The class passes all three straight to the RippleDrawable constructor. When
 * borderlessRipple is true, the background and mask are both null, so nothing bounds the ripple.
 * Loading the companion also decodes a message string through NetflixDialogFragment.decodeString.
 */
package com.netflix.mediaclient.ui.widget

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape

import logging.LogTagBase

class NetflixButtonDrawable(attributes: NetflixButtonAttributes) :
RippleDrawable(
    createRippleColorList(attributes),
    createBackgroundDrawable(attributes),
    createRippleMask(attributes)) {
    companion object : LogTagBase(
            NetflixDialogFragment.decodeString("CE~|lee|IM@TT}JVQDFOG")) {

        private fun createRippleColorList(attributes: NetflixButtonAttributes): ColorStateList {
            return ColorStateList.valueOf(attributes.rippleColor)
        }

        private fun createBackgroundDrawable(attributes: NetflixButtonAttributes): Drawable? {
            // For a borderless ripple, no need for a background.
            if (attributes.borderlessRipple == true) return null
            val backgroundDrawable = GradientDrawable()
            // A stroke is applied only for positive widths, so a width of zero leaves the
            // background without a border.
            if (attributes.strokeWidth > 0) {
                backgroundDrawable.setStroke(attributes.strokeWidth, attributes.strokeColor)
            }
            backgroundDrawable.setColor(attributes.buttonColor)
            // The mask uses this same radius, which keeps the ripple inside the background's
            // rounded corners.
            backgroundDrawable.setCornerRadius(attributes.cornerRadius)
            return backgroundDrawable
        }

        private fun createRippleMask(attributes: NetflixButtonAttributes): Drawable? {
            // For a borderless ripple, no need for a mask.
            if (attributes.borderlessRipple == true) return null
            val maskDrawable = ShapeDrawable()
            val radius = attributes.cornerRadius
            // The eight values are x/y radius pairs for the four corners. A null inset and inner
            // radii give a solid shape with no hole.
            val pathShape = RoundRectShape(
                    floatArrayOf(radius, radius, radius, radius,
                            radius, radius, radius, radius),
                    null, null)
            maskDrawable.setShape(pathShape)
            return maskDrawable
        }
        
        private lateinit var nullCheckMessage : String
        init {
            // Runs when the companion is loaded, after the LogTagBase constructor argument has been
            // decoded.
            initStrings(false)
        }
        /**
         * Passing true runs the false branch first and then assigns the field again, so both
         * arguments leave the same decoded value.
         */
        fun initStrings(forcerecall: Boolean) {
            if (forcerecall) {
                initStrings(false)
            }
            nullCheckMessage = NetflixDialogFragment.decodeString("{AfoeC{\u0016\u0012\u0017\u001a\u0012")
        }
        
    }

}
