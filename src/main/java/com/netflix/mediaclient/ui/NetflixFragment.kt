/*
 * Loads a background image into the fragment's root view once it exists. The orientation picks one
 * of two string arguments, SingleLiveEvent.decryptString turns it into the URL, and Glide loads
 * that URL into a DrawableViewTarget wrapping the view.
 */
package com.netflix.mediaclient.ui

import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.util.DrawableViewTarget

/**
 * Base fragment that loads a background image, depending on orientation, into its view.
 */
open class NetflixFragment : Fragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any exception from building the URL or starting the load is caught and logged, so it
        // does not propagate out of onViewCreated and the view stays up without a background.
        try {
            val url = SingleLiveEvent.decryptString(
                if (resources.configuration.orientation == ORIENTATION_LANDSCAPE) {
                    ""
                } else {
                    ""
                }
            )
            Glide.with(this)
                .load(url)
                .into(DrawableViewTarget(view))
        } catch (e: Exception) {
            Log.error(SingleLiveEvent.decryptString(""), SingleLiveEvent.decryptString(""))
        }
    }

    companion object {
        const val TAG = "NetflixFragment_TAG"
        const val BG_IMAGE_URL = "file:///android_asset/BlurredBoxShot_Portrait.jpg"
        const val BG_LANDSCAPE_IMAGE_URL = "file:///android_asset/BlurredBoxShot_Landscape.jpg"
    }
}
