/*
 * Shows the handles page of the interstitial pager as a scrolling card with gold, silver and
 * bronze leaderboard examples, and keeps only its title in a binding. onCreateView checks the
 * required children in order and fails by naming the first one that is absent. onResume then uses
 * the title for accessibility focus.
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
import com.netflix.mediaclient.ui.widget.NetflixTextView
import com.netflix.nfgsdk.R
import w4.InterstitialHandlesCardBinding

class InterstitialHandlesCardFragment : Fragment() {

    private var binding: InterstitialHandlesCardBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.interstitial_handles_card, container, false)
        // Each required view is looked up in turn; the id of the first missing one is reported.
        var missingId = R.id.example_leaderboard_bronze
        // The three leaderboard labels must all exist but are not kept in the binding; bronze is
        // checked first, then gold, then silver.
        if (ViewBindings.findChildViewById<NetflixTextView>(view, missingId) != null) {
            missingId = R.id.example_leaderboard_gold
            if (ViewBindings.findChildViewById<NetflixTextView>(view, missingId) != null) {
                missingId = R.id.example_leaderboard_silver
                if (ViewBindings.findChildViewById<NetflixTextView>(view, missingId) != null) {
                    missingId = R.id.handle_education_card_title
                    val handleEducationCardTitle = ViewBindings.findChildViewById<NetflixTextView>(view, missingId)
                    if (handleEducationCardTitle != null) {
                        // The subtitle is optional and not required for the card.
                        ViewBindings.findChildViewById<NetflixTextView>(view, R.id.leaderboard_card_subtitle)
                        // The root must be a NestedScrollView for this cast to hold.
                        val root = view as NestedScrollView
                        val binding = InterstitialHandlesCardBinding(root, handleEducationCardTitle)
                        this.binding = binding
                        
                        return root
                    }
                }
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
        
        // FragmentStateAdapter resumes only the current page's fragment, so this runs when the
        // handles card is shown, and the focus event lets accessibility services announce its
        // title.
        binding!!.handleEducationCardTitle.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
    }

    companion object {
        /**
         * Set once, when the companion loads.
         */
        val TAG = InterstitialDialogFragment.decodeString("")
    }
}
