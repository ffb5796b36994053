/*
 * Shows the login configuration's countries in a dialog list, and writes the country the user taps
 * into the shared sign-in view model before the dialog closes. The view model comes from the host
 * activity's ViewModelProvider with the same factory the sign-in screens use, so the list and the
 * chosen country belong to the activity's instance, not the dialog's. The current country id
 * travels in the arguments and only marks its row as the current location; rows keep the
 * configuration's order.
 */
package com.netflix.mediaclient.ui.auth.login.phone

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netflix.mediaclient.ui.auth.SdkAuthViewModel
import com.netflix.mediaclient.ui.auth.SdkAuthViewModelFactory
import com.netflix.mediaclient.ui.widget.NetflixDialogFragment
import com.netflix.nfgsdk.R

/**
 * The country list of the phone sign-in: the countries of the login configuration, the current one
 * first; choosing one makes it the sign-in's country code.
 */
class CountrySelectorTakeoverDialogFragment : NetflixDialogFragment() {

    interface OnCountrySelectedListener {
        fun onCountrySelected(phoneCode: PhoneCode)
    }

    private var viewModel: SdkAuthViewModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.country_selector_takeover, container, false)
        val current = arguments?.getString(ARG_CURRENT_COUNTRY)
        // Starts empty; rows arrive through swapData each time the countries LiveData emits,
        // starting with its initial empty list.
        val adapter = CountryAdapter(onCountrySelected, emptyList())
        view.findViewById<RecyclerView>(R.id.country_list).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        val activity = requireActivity()
        // Scoped to the activity, so the selection reaches the sign-in screen that observes
        // currentCountryCode on the same instance.
        viewModel = ViewModelProvider(activity, SdkAuthViewModelFactory(activity))[SdkAuthViewModel::class.java].also {
            it.countries.observe(viewLifecycleOwner) { countries ->
                adapter.swapData(countries.mapNotNull { country ->
                    val id = country.countryId() ?: return@mapNotNull null
                    // Countries without an id are dropped; a missing name falls back to the id,
                    // and a missing dialing code to an empty code, which formats as "+" alone. The
                    // id match ignores case, so a current id of "us" marks the row "US".
                    PhoneCodeListWrapper(
                        PhoneCode(id, country.displayName() ?: id, country.dialingCode()?.value() ?: ""),
                        id.equals(current, true)
                    )
                })
            }
        }
        return view
    }

    /**
     * Property initializers run when the fragment is constructed, so this listener exists before
     * onCreateView builds the adapter; viewModel is read only when a row is tapped.
     */
    private val onCountrySelected = object : OnCountrySelectedListener {
        override fun onCountrySelected(phoneCode: PhoneCode) {
            viewModel?.selectCountry(phoneCode)
            dismiss()
        }
    }

    companion object {
        private const val ARG_CURRENT_COUNTRY = "currentCountry"

        @JvmStatic
        fun newInstance(currentCountryId: String?) = CountrySelectorTakeoverDialogFragment().apply {
            // A null id is stored as null, so no row is marked as the current location.
            arguments = bundleOf(ARG_CURRENT_COUNTRY to currentCountryId)
        }
    }
}
