/*
 * Supplies the three pages of the interstitial pager: a handles card, a profile card built from
 * the avatar URL and profile name given to the adapter, and a games catalog card. Its companion
 * fills its error text once, when the class loads, through
 * InterstitialDialogFragment.decodeString, so the strings are ready before any page is built.
 */
package com.netflix.mediaclient.ui.identity.interstitial

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class HandleInterstitialPagerAdapter(
    fragment: InterstitialDialogFragment,
    val avatarUrl: String?,
    val profileName: String?
) : FragmentStateAdapter(fragment) {

    /**
     * Must match the positions that createFragment handles and that the dialog's button logic
     * handles, which both stop at 2.
     */
    override fun getItemCount(): Int = 3

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> {
                InterstitialHandlesCardFragment()
            }
            1 -> {
                InterstitialProfileCardFragment.newInstance(avatarUrl, profileName)
            }
            2 -> {
                InterstitialGamesCatalogCardFragment()
            }
            else -> {
                // Any position outside 0 to 2 fails here, with the position placed between the two
                // decoded pieces of text.
                throw Exception(errorPrefix + position + errorSuffix)
            }
        }
    }

    companion object {
        @JvmStatic
        private lateinit var fragmentArgName: String
        @JvmStatic
        private lateinit var errorPrefix: String
        @JvmStatic
        private lateinit var errorSuffix: String

        init {
            initStrings(false)
        }

        @JvmStatic
        fun initStrings(recurse: Boolean) {
            if (recurse) {
                initStrings(false)
            }
            errorPrefix = InterstitialDialogFragment.decodeString("")
            errorSuffix = InterstitialDialogFragment.decodeString("")
            fragmentArgName = InterstitialDialogFragment.decodeString("")
        }
    }
}
