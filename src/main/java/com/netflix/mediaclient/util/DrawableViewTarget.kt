/*
 * A Glide target that sets each loaded drawable as the background of the wrapped view, instead of
 * an image source. The companion's init block runs loadStrings once, so its lateinit fields are
 * set before any other companion code runs.
 */
package com.netflix.mediaclient.util

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class DrawableViewTarget(private val view: View) : CustomTarget<Drawable>() {
    /**
     * Clearing the load leaves the current background in place, since this body does nothing.
     */
    override fun onLoadCleared(placeholder: Drawable?) {}

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        view.background = resource
    }

    companion object {
        private lateinit var resourceArgName: String
        private lateinit var viewArgName: String

        @JvmStatic
        fun loadStrings(reset: Boolean) {

            if (reset) {
                // With reset true, the assignments below run twice: once in this nested call and
                // once after it returns.
                loadStrings(false)
            }

            viewArgName = StringDecoder.decode("")
            resourceArgName = StringDecoder.decode("")
        }

        init {
            loadStrings(false)
        }
    }
}
