/*
 * Shows an onboarding dialog whose layout is inflated, checked view by view and wrapped in a
 * binding that keeps the scroll root, the next button and the privacy button. onCreateView builds
 * the binding, clears the window background and fetches an activity-scoped auth view model.
 * onViewCreated then wires both buttons to static handlers that forward to that model, and
 * onDestroyView drops the binding. The companion also keeps a character table that is built on
 * first use, shared by all instances and used to decode strings by xor.
 */
package com.netflix.mediaclient.ui.auth.welcome

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings
import com.netflix.mediaclient.ui.auth.SdkAuthViewModel
import com.netflix.mediaclient.ui.auth.SdkAuthViewModelFactory
import com.netflix.mediaclient.ui.widget.NetflixDialogFragment
import com.netflix.mediaclient.ui.widget.NetflixImageView
import com.netflix.mediaclient.ui.widget.NetflixTextButton
import com.netflix.mediaclient.ui.widget.NetflixTextView
import com.netflix.nfgsdk.R
import w4.WelcomeDialogBinding

/**
 * Fragment that allows games onboarding.
 */
class WelcomeDialogFragment : NetflixDialogFragment() {

    companion object {
        /**
         * Null until the first decodeString call builds it; every later call and every instance
         * reuse the same table.
         */
        private var charTable: CharArray? = null

        val TAG: String = decodeString("")

        @JvmStatic
        fun onWelcomeCtaClicked(welcomeDialogFragment: WelcomeDialogFragment, view: View) {
            // When no activity was attached during onCreateView, the view model is null and this
            // call does nothing, but the dialog is still dismissed.
            welcomeDialogFragment.viewModel?.handleWelcomeCta()
            welcomeDialogFragment.dismiss()
        }

        @JvmStatic
        fun onPrivacyClicked(welcomeDialogFragment: WelcomeDialogFragment, view: View) {
            // Unlike the call-to-action handler, this one leaves the dialog open.
            welcomeDialogFragment.viewModel?.handlePrivacy()
        }

        // Decodes a string by xor-ing each character with a lazily generated character table.
        @JvmStatic
        fun decodeString(s: String): String {
            var table = charTable
            if (table == null) {
                // The table has one entry per character position, so a character is xor-ed with
                // the entry at its own index in the input.
                table = CharArray(32767)
                var value = 3
                for (i in 0 until 32767) {
                    // Each entry depends on the previous value and on its index. The sum is never
                    // negative, so the modulo keeps every entry between 0 and 62.
                    value = (value + (value xor i) + 32) % 63
                    table[i] = value.toChar()
                }
                charTable = table
            }
            val chars = s.toCharArray()
            val decoded = CharArray(s.length)
            for (i in s.indices) {
                // Xor with the same entry is its own inverse, so decoding an already decoded
                // string gives back the input.
                decoded[i] = (chars[i].code xor table[i].code).toChar()
            }
            return String(decoded)
        }
    }

    private var binding: WelcomeDialogBinding? = null

    private var viewModel: SdkAuthViewModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.welcome_games_layout, container, false)
        // Every view of the layout must be present before the binding is created.
        var id = R.id.content
        // id always holds the last id looked up, so when a check fails, the exception below names
        // the view that was missing.
        if (ViewBindings.findChildViewById<ConstraintLayout>(view, id) != null) {
            id = R.id.header
            if (ViewBindings.findChildViewById<NetflixTextView>(view, id) != null) {
                id = R.id.logo
                if (ViewBindings.findChildViewById<NetflixImageView>(view, id) != null) {
                    id = R.id.next_button
                    val nextButton = ViewBindings.findChildViewById<NetflixTextButton>(view, id)
                    if (nextButton != null) {
                        id = R.id.privacy
                        val privacy = ViewBindings.findChildViewById<NetflixTextButton>(view, id)
                        if (privacy != null) {
                            id = R.id.sub_header
                            if (ViewBindings.findChildViewById<NetflixTextView>(view, id) != null) {
                                // Only the scroll root and the two buttons are stored; the other
                                // views are checked but not kept.
                                binding = WelcomeDialogBinding(view as NestedScrollView, nextButton, privacy)
                                // This step is needed to get rid of the view background.
                                dialog?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
                                activity?.let {
                                    // Scoping the model to the activity means this dialog shares
                                    // one instance with anything else in that activity that
                                    // requests the same class.
                                    viewModel = ViewModelProvider(it, SdkAuthViewModelFactory(it)).get(SdkAuthViewModel::class.java)
                                }
                                return binding!!.root
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        // Reached only when a required view is missing; the message is a decoded prefix followed
        // by the full resource name of that view.
        throw NullPointerException(decodeString("") + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, any binding!! use before the next onCreateView throws.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Relies on onCreateView having returned normally, because it throws instead of leaving
        // binding null.
        binding!!.nextButton.setOnClickListener {
            onWelcomeCtaClicked(this, it)
        }
        binding!!.privacy.setOnClickListener {
            onPrivacyClicked(this, it)
        }
    }
}
