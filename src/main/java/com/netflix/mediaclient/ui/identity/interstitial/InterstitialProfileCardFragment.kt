/*
 * Shows a profile card (avatar and name) inside a scrolling layout, reading both values from the
 * fragment arguments that newInstance stores. onCreateView binds the views by hand: any required
 * view that is missing throws, and the subtitle and separator are only looked up. The binding
 * exists from onCreateView until onDestroyView. onResume relies on it to move accessibility focus
 * to the title. The companion fills its bundle keys in its initializer, so they are set before
 * newInstance runs.
 */
package com.netflix.mediaclient.ui.identity.interstitial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import com.netflix.mediaclient.ui.widget.NetflixImageView
import com.netflix.mediaclient.ui.widget.NetflixTextView
import com.netflix.nfgsdk.R
import databinding.InterstitialProfileCardBinding
import databinding.ProfileCardBinding

public class InterstitialProfileCardFragment : Fragment() {
    
    /**
     * Non-null only between onCreateView and onDestroyView; every use below dereferences it with
     * !!, so it must not be touched outside that window.
     */
    @JvmField
    public var binding: InterstitialProfileCardBinding? = null
    
    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = 
            inflater.inflate(R.layout.interstitial_profile_card, container, /* attachToRoot= */ false)
        // Each required lookup throws a NullPointerException whose message ends with the resource
        // name of the missing id, so layout mismatches fail at inflation rather than later.
        val profileView = ViewBindings.findChildViewById<View>(view, R.id.profile)
            ?: throw NullPointerException(
                InterstitialDialogFragment.decodeString("") + view.resources.getResourceName(R.id.profile)
            )
        val avatar = ViewBindings.findChildViewById<NetflixImageView>(profileView, R.id.avatar)
            ?: throw NullPointerException(
                InterstitialDialogFragment.decodeString("") + profileView.resources.getResourceName(R.id.avatar)
            )
        val profileNameView = ViewBindings.findChildViewById<NetflixTextView>(profileView, R.id.profile_name)
            ?: throw NullPointerException(
                InterstitialDialogFragment.decodeString("") +
                    profileView.resources.getResourceName(R.id.profile_name)
            )
        // The profile root must be a ConstraintLayout; any other view type fails this cast with a
        // ClassCastException.
        val profileCard = ProfileCardBinding(profileView as ConstraintLayout, avatar, profileNameView)
        // Optional views: looked up but not kept by the binding
        ViewBindings.findChildViewById<NetflixTextView>(view, R.id.profile_card_subtitle)
        val title = ViewBindings.findChildViewById<NetflixTextView>(view, R.id.profile_card_title)
            ?: throw NullPointerException(
                InterstitialDialogFragment.decodeString("") +
                    view.resources.getResourceName(R.id.profile_card_title)
            )
        ViewBindings.findChildViewById<Guideline>(view, R.id.separator)
        // The inflated root is cast to NestedScrollView, so the layout's top-level element must be
        // of that type.
        binding = InterstitialProfileCardBinding(view as NestedScrollView, profileCard, title)
        // With no arguments bundle, both values are null; the name then becomes empty text and the
        // URL is passed on as null.
        val avatarUrl = arguments?.getString(InterstitialDialogFragment.decodeString(""))
        val profileName = arguments?.getString(InterstitialDialogFragment.decodeString(""))
        // The image is requested only while attached to an activity, which supplies the context
        // for loading the drawable handed to showImage with the URL.
        activity?.let {
            binding!!.profileCard.avatar.showImage(
                avatarUrl, 
                AppCompatResources.getDrawable(it, R.drawable.super_gal)
            )
        }
        // A null name shows as an empty string rather than leaving earlier text in place.
        binding!!.profileCard.profileName.text = profileName ?: ""
        return binding!!.root
    }
    
    public override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the destroyed view hierarchy.
        binding = null
    }
    
    public override fun onResume() {
        super.onResume()
        // This runs on every resume, not only the first, so the title is focused again each time
        // the card returns.
        binding!!.title.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
    }
    public companion object {
    
        public const val TAG = ""
    
        private var PROFILE_NAME_KEY: String? = null
    
        private var AVATAR_URL_KEY: String? = null

        /**
         * Runs when the companion is first initialized, so the keys are set before newInstance can
         * store values under them.
         */
        init {
            initKeys(false)
        }

        // Decodes the bundle keys; a true flag runs the decoding once more first
        @JvmStatic
        public fun initKeys(reload: Boolean) {
            if (reload) {
                initKeys(false)
            }
            PROFILE_NAME_KEY = InterstitialDialogFragment.decodeString("")
            AVATAR_URL_KEY = InterstitialDialogFragment.decodeString("")
        }
    
        public fun newInstance(avatarUrl: String?, profileName: String?):
                InterstitialProfileCardFragment {
            return InterstitialProfileCardFragment().apply {
                arguments = Bundle().apply {
                    putString(AVATAR_URL_KEY, avatarUrl)
                    putString(PROFILE_NAME_KEY, profileName)
                }
            }
        }
    }
}
