/*
 * Adjusts a pair of measure specs so that a view keeps a given width-to-height ratio. The
 * dimension whose layout param is zero or wrap-content is derived from the other one. The height
 * is checked first, so when both dimensions qualify only the height is derived.
 */
package com.netflix.mediaclient.ui.widget

import android.view.View
import android.view.ViewGroup

object AspectRatioMeasure {

    /**
     * Updates [spec] based on [aspectRatio] and [layoutParams].
     */
    fun updateMeasureSpec(
        spec: Spec,
        aspectRatio: Float?,
        layoutParams: ViewGroup.LayoutParams?,
        widthPadding: Int,
        heightPadding: Int
    ) {
        // Do nothing if the aspect ratio is null/non-positive, or the layoutParams is null.
        if (aspectRatio == null || aspectRatio <= 0 || layoutParams == null) {
            return
        }
        // Example: width spec size 300, widthPadding 20, heightPadding 10 and ratio 1.4 give a
        // content width of 280 and a height of 280 / 1.4 + 10 = 210.
        if (layoutParams.height == 0 || layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Padding is taken off before applying the ratio and added back afterwards, so the
            // ratio applies to the content area only.
            val width = View.MeasureSpec.getSize(spec.width) - widthPadding
            val height = (width / aspectRatio + heightPadding).toInt()
            // resolveSize clamps the wanted size against the incoming spec's mode and size, and
            // the result is always wrapped as EXACTLY.
            spec.height = View.MeasureSpec.makeMeasureSpec(
                View.resolveSize(height, spec.height),
                View.MeasureSpec.EXACTLY
            )
        } else if (layoutParams.width == 0 || layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            val height = View.MeasureSpec.getSize(spec.height) - heightPadding
            val width = (height * aspectRatio + widthPadding).toInt()
            spec.width = View.MeasureSpec.makeMeasureSpec(
                View.resolveSize(width, spec.width),
                View.MeasureSpec.EXACTLY
            )
        }
    }

    /**
     * Helper class holding the width and height measure specs.
     */
    class Spec {
        /**
         * Both fields hold packed MeasureSpec ints: the caller fills them in, calls
         * updateMeasureSpec, then reads them back.
         */
        var width: Int = 0
        var height: Int = 0
    }
}
