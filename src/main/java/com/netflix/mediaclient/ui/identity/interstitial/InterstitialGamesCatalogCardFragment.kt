/*
 * Shows the games catalog page of the interstitial pager as a scrolling card and keeps only its
 * title in a binding. onCreateView checks the view for its required children, and onResume uses
 * the title again to move accessibility focus to it.
 */
package com.netflix.mediaclient.ui.identity.interstitial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import com.netflix.mediaclient.ui.widget.NetflixImageView
import com.netflix.mediaclient.ui.widget.NetflixTextView
import com.netflix.nfgsdk.R
import w4.InterstitialGamesCatalogCardBinding

class InterstitialGamesCatalogCardFragment : Fragment() {

    private var binding: InterstitialGamesCatalogCardBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.interstitial_games_catalog_card, container, false)
        // Each required view is looked up in turn; the id of the first missing one is reported.
        var missingId = R.id.games_catalog_card_subtitle
        // The subtitle must exist but is not kept in the binding.
        if (ViewBindings.findChildViewById<NetflixTextView>(view, missingId) != null) {
            missingId = R.id.games_catalog_card_title
            val gamesCatalogCardTitle = ViewBindings.findChildViewById<NetflixTextView>(view, missingId)
            if (gamesCatalogCardTitle != null) {
                // The illustration is optional and not required for the card.
                ViewBindings.findChildViewById<NetflixImageView>(view, R.id.games_illustration)
                // The layout's root must be a NestedScrollView for this cast to hold.
                val root = view as NestedScrollView
                val binding = InterstitialGamesCatalogCardBinding(root, gamesCatalogCardTitle)
                this.binding = binding
                
                return root
            }
        }
        // missingId still holds the id of the lookup that returned null, so the message names that
        // view.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException(InterstitialDialogFragment.decodeString("") + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        
        // FragmentStateAdapter resumes only the fragment of the current page, so this runs when
        // the card comes into view, and the focus event lets accessibility services announce the
        // title.
        binding!!.gamesCatalogCardTitle.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
    }

    companion object {
        /**
         * Decoded once, when the companion loads.
         */
        val TAG = InterstitialDialogFragment.decodeString("")
    }
}
