/*
 * Binds the flag image of a merge layout; inflate adds the layout's views straight into the given
 * parent.
 */
package w4

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.netflix.mediaclient.ui.widget.NetflixImageView
import com.netflix.nfgsdk.R

/** View binding of layout/country_flag_picker.xml (a merge layout). */
class CountryFlagPickerBinding private constructor(private val rootView: ViewGroup, @JvmField val flagImage: NetflixImageView) :
    ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): CountryFlagPickerBinding {
            // A merge layout has no root of its own, so the parent becomes the binding's root and
            // the image is looked up inside it.
            inflater.inflate(R.layout.country_flag_picker, parent)
            return CountryFlagPickerBinding(parent, parent.findViewById(R.id.flag_image))
        }
    }
}
