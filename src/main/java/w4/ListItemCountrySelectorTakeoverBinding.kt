/*
 * Binds one country row of the selector to its name text and current-location text.
 */
package w4

import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.netflix.nfgsdk.R

/** View binding of layout/list_item_country_selector_takeover.xml (one country row). */
class ListItemCountrySelectorTakeoverBinding private constructor(
    private val rootView: View,
    @JvmField val countryName: TextView,
    @JvmField val currentLocation: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        /**
         * bind inflates nothing: it takes an already inflated row view as root and looks up both
         * texts within that view.
         */
        @JvmStatic
        fun bind(view: View) = ListItemCountrySelectorTakeoverBinding(view, view.findViewById(R.id.country_name), view.findViewById(R.id.current_location))
    }
}
