/*
 * A horizontal view holding a flag image, which accessibility services announce as a button with a
 * country-code description. updateFlag loads the image for a country code through Glide, using the
 * URL built by CountryFlagUtils.
 */
package com.netflix.mediaclient.ui.auth.login.phone

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.netflix.mediaclient.ui.widget.NetflixImageView
import com.netflix.nfgsdk.R
import w4.CountryFlagPickerBinding

class CountryFlagPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0) : LinearLayout(context, attrs, defStyle, defStyleRes) {
    private val flagImage: NetflixImageView

    init {
        val binding = CountryFlagPickerBinding.inflate(LayoutInflater.from(context), this)
        flagImage = binding.flagImage

        orientation = HORIZONTAL

        // These wrap-content params are replaced if a parent supplies its own when adding the
        // view.
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        setContentDescription(context.getString(R.string.accessibility_country_code))
    }

    /**
     * Reporting Button's class name makes screen readers present this layout as a button.
     */
    override fun getAccessibilityClassName(): CharSequence {
        return Button::class.java.name
    }

    /**
     * Each call starts a Glide request into the same image view, and Glide replaces any earlier
     * request for that view.
     */
    fun updateFlag(countryCode: String) {
        Glide.with(context)
            .load(CountryFlagUtils.getCountryFlagAssetUrl(countryCode))
            .into(flagImage)
    }
}
