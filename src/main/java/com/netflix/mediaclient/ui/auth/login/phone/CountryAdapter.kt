/*
 * A RecyclerView adapter that lists phone country codes. Each row shows the country name with its
 * code, and the entry marked as the current location also gets a label and a highlighted
 * background. Data given to the constructor or to swapData passes through sortData before it is
 * stored, so rows are always in sorted order. Tapping a row hands its phone code to the listener
 * given at construction, which may be null.
 */
package com.netflix.mediaclient.ui.auth.login.phone

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netflix.nfgsdk.R
import w4.ListItemCountrySelectorTakeoverBinding

class CountryAdapter(private val countrySelectedListener: CountrySelectorTakeoverDialogFragment.OnCountrySelectedListener?, listData: List<PhoneCodeListWrapper>?) : RecyclerView.Adapter<CountryAdapter.ViewHolder>() {
    /**
     * Null when null data was given; getItemCount then reports zero rows.
     */
    private var phoneCodes: List<PhoneCodeListWrapper>?

    init {
        this.phoneCodes = sortData(listData)
    }

    override fun getItemCount(): Int {
        return phoneCodes?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val wrapper = phoneCodes?.get(position)
        // A null wrapper or phone code leaves the holder's views and click listener as they were.
        if (wrapper?.phoneCode != null) {
            val countryName = wrapper.phoneCode.name
            val countryPhoneCode = wrapper.phoneCode.code

            holder.textView.text = holder.itemView.context?.getString(
                R.string.country_name_and_phone_code, countryName, countryPhoneCode
            )
            holder.itemView.setOnClickListener(View.OnClickListener {
                countrySelectedListener?.onCountrySelected(wrapper.phoneCode)
            })

            // Both branches are set because holders are reused: a holder that showed the current
            // location must have its label and background cleared for other rows.
            if (wrapper.currentLocation) {
                holder.currentLocationLabel.setVisibility(View.VISIBLE)
                holder.itemView.setBackgroundResource(R.drawable.selected_country_background)
            } else {
                holder.currentLocationLabel.setVisibility(View.GONE)
                holder.itemView.setBackground(null)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_country_selector_takeover, parent, false)
        return ViewHolder(v)
    }

    fun swapData(newData: List<PhoneCodeListWrapper>?) {
        phoneCodes = sortData(newData)
        // A full refresh is signalled because sorting may move entries to any position.
        notifyDataSetChanged()
    }

    // Current location first, then by country name
    fun sortData(list: List<PhoneCodeListWrapper>?): List<PhoneCodeListWrapper>? {
        // Sorting false before true makes negated currentLocation put current entries first. For
        // example, Spain (current), Brazil and Argentina come out as Spain, Argentina, Brazil.
        // Null input returns null.
        return list?.sortedWith(compareBy<PhoneCodeListWrapper>(
            { !it.currentLocation },
            { it.phoneCode.name }
        ))
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Binds to the row view already inflated in onCreateViewHolder instead of inflating again.
         */
        private val binding = ListItemCountrySelectorTakeoverBinding.bind(itemView)
        val textView: TextView
        val currentLocationLabel: TextView

        init {
            textView = binding.countryName
            currentLocationLabel = binding.currentLocation
        }
    }
}
