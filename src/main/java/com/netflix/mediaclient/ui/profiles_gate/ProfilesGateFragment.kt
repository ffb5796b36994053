/*
 * Shows a screen that lists user profiles as tappable cards. onCreateView inflates the layout,
 * checks that the required child views exist, builds the binding, gets an activity-scoped view
 * model, observes its profile list, starts a fetch and shows the progress bar. Each list the
 * observer receives goes to handleResponse, which hides the progress bar and rebuilds one
 * ProfileView per profile inside the constraint layout, handing their ids to a Flow helper that
 * positions them. A tap records a select-profile event and passes the profile to the view model.
 * The binding exists only between onCreateView and onDestroyView, so handleResponse and
 * showProgress must run inside that window.
 */
package com.netflix.mediaclient.ui.profiles_gate

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings
import com.netflix.cl.Logger
import com.netflix.cl.model.event.session.command.SelectProfileCommand
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.service.user.ProfileIdRepository
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile
import com.netflix.mediaclient.ui.AccessibilityUtils
import com.netflix.mediaclient.ui.NetflixFragment
import com.netflix.mediaclient.ui.widget.NetflixTextView
import com.netflix.nfgsdk.R
import com.netflix.nfgsdk.internal.qoe.api.navigation.RenderCompletionListener
import com.netflix.nfgsdk.internal.qoe.api.navigation.RenderCompletionReason
import databinding.ProfilesGateLayoutBinding
import localization.MessageFormatter
import qoe.RenderCompletionReporter

class ProfilesGateFragment: NetflixFragment() {

    companion object {
        const val TAG = ""
        /**
         * The fragment takes no arguments; everything it shows comes from the view model after the
         * view is created.
         */
        fun newInstance() = ProfilesGateFragment()
    }

    /**
     * Set in onCreateView only when every required child view is found, and cleared in
     * onDestroyView; every use dereferences it with !!, so calling handleResponse or showProgress
     * outside the view lifecycle throws.
     */
    private var binding: ProfilesGateLayoutBinding? = null
    /**
     * Taken from the hosting activity's ViewModelProvider, so it outlives this fragment's view and
     * is shared within that activity scope; it stays null if no activity is attached during
     * onCreateView, and then no fetch or selection happens.
     */
    private var viewModel: ProfilesGateViewModel? = null
    /**
     * Looked up by id outside the binding, so it may be null and is only touched through safe
     * calls.
     */
    private var progressBar: ProgressBar? = null

    /**
     * Handle updates to the profiles list.
     *
     * @param profiles The list of user profiles, or null.
     */
    private fun onProfilesChanged(profiles: List<UserProfile>?) {
        // Every emission, including null, goes straight to handleResponse.
        handleResponse(profiles)
    }

    /**
     * Handle profile click events.
     *
     * @param profile  The [UserProfile] that was clicked.
     * @param view  The [View] that was clicked.
     */
    private fun onProfileClicked(profile: UserProfile, view: View) {
        // Logs the tapped profile's name together with its pin-lock flag before anything else
        // happens.
        Log.debug(
            ProfilesGateRepositoryImpl.decodeString(""),
            "${ProfilesGateRepositoryImpl.decodeString("")}${profile.profileName}:${profile.isProfilePinLocked}"
        )
        val command = SelectProfileCommand()
        // The session is started and ended at once, so the selection is recorded as a single
        // logged event before the view model acts on it.
        Logger.endSession(Logger.startSession(command))
        viewModel?.selectProfile(profile)
    }

    /**
     * Render the list of profiles on the UI.
     *
     * @param profiles The list of user profiles.
     */
    fun handleResponse(profiles: List<UserProfile>?) {
        // The progress bar is hidden for any response, even null, so the profile area becomes
        // visible whether or not a list arrived.
        showProgress(false)
        // A null list leaves the cards from the previous response on screen.
        if (profiles != null) {
            val constraintLayout = binding!!.constraintLayout
            // Remove previous views
            val oldItemsIds = binding!!.profilesFlow.referencedIds
            // Old cards are found through the Flow's referenced ids, so only views added by an
            // earlier call are removed; with three old ids and a new list of two, exactly two
            // cards remain.
            oldItemsIds.forEach {
                val oldView = constraintLayout.findViewById<ProfileView>(it)
                constraintLayout.removeView(oldView)
            }
            // Each slot is filled in list order and the array is assigned to the Flow after the
            // loop, so on-screen order follows the list order.
            val newItemsIds = IntArray(profiles.size)
            val manager = ProfileIdRepository.getInstance(binding!!.root.context)
            val context = binding!!.root.context
            val resolvedLocale = manager.resolveLocale().preferredLanguage
            val config = Configuration(resources.configuration).apply { setLocale(resolvedLocale) }
            // The configuration is copied before the locale is set, so the fragment's own
            // resources keep their locale; only the accessibility action phrase is read in the
            // repository's resolved language.
            val localizedResources = context.createConfigurationContext(config).resources
            // Update new ones
            for ((index, profile) in profiles.withIndex()) {
                // Create the profile view with a unique Id for each
                val profileView = ProfileView(binding!!.root.context).apply {
                    // generateViewId gives each card an id that is not already in use, which the
                    // Flow needs to reference each card separately.
                    id = View.generateViewId()
                }
                // Set image URL for the avatar
                profileView.avatar.showImage(
                    profile.avatarUrl,
                    renderListener = object : RenderCompletionListener {
                        // Each avatar reports when its rendering ends; the report is skipped if
                        // the fragment is no longer attached to an activity by then.
                        override fun onRenderEnded(reason: RenderCompletionReason) {
                            activity?.let {
                                RenderCompletionReporter.report(it, reason)
                            }
                        }
                    }
                )
                // The handle row appears only when fullHandle is neither null nor empty; GONE
                // removes it from the layout entirely.
                if (!profile.fullHandle.isNullOrEmpty()) {
                    profileView.profileHandle.text = profile.getFullHandle()
                    profileView.profileHandleIcon.setImageDrawable(profileView.resources.getDrawable(R.drawable.ic_icon_game_controller, null))
                    profileView.profileHandleContainer.visibility = View.VISIBLE
                } else {
                    profileView.profileHandleContainer.visibility = View.GONE
                }
                profileView.profileName.text = profile.profileName
                // The name text is hidden from accessibility because the whole card receives a
                // full content description below, which avoids announcing the name twice.
                profileView.profileName.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                // Show pin lock if needed
                if (profile.isProfilePinLocked) {
                    profileView.pinLock.visibility = View.VISIBLE
                } else {
                    // INVISIBLE rather than GONE keeps the lock's space, so locked and unlocked
                    // cards keep the same layout.
                    profileView.pinLock.visibility = View.INVISIBLE
                }
                // Store the ID of the created view
                newItemsIds[index] = profileView.id
                // The card is added to the constraint layout before the Flow references its id at
                // the end of the loop.
                constraintLayout.addView(profileView)
                // Click listener
                profileView.setOnClickListener {
                    onProfileClicked(profile, it)
                }
                with(AccessibilityUtils) {
                    // Replaces the spoken action phrase for the card's click with the localized
                    // phrase read above.
                    profileView.modifyAccessibilityPhrases(
                        customPhrase = localizedResources.getString(R.string.accessibility_profile_item_selection_action_phrase)
                    )
                }
                // One of six templates is chosen: a handle present gives the handle variant,
                // otherwise a required handle gives the create-handle variant, otherwise the plain
                // one, each with or without pin lock. The position is 1-based, so the third of
                // five profiles passes "3" and "5"; every template gets the same four named
                // values.
                profileView.contentDescription =
                    if (!profile.fullHandle.isNullOrEmpty()) {
                        if (profile.isProfilePinLocked) {
                            MessageFormatter.formatter.format(
                                R.string.accessibility_unselected_profile_item_with_handle_and_pinlock,
                                requireContext(),
                                ProfilesGateRepositoryImpl.decodeString("") to (index + 1).toString(),
                                ProfilesGateRepositoryImpl.decodeString("") to profiles.size.toString(),
                                ProfilesGateRepositoryImpl.decodeString("") to profile.profileName,
                                ProfilesGateRepositoryImpl.decodeString("") to profile.fullHandle
                            )
                        } else {
                            MessageFormatter.formatter.format(
                                R.string.accessibility_unselected_profile_item_with_handle,
                                requireContext(),
                                ProfilesGateRepositoryImpl.decodeString("") to (index + 1).toString(),
                                ProfilesGateRepositoryImpl.decodeString("") to profiles.size.toString(),
                                ProfilesGateRepositoryImpl.decodeString("") to profile.profileName,
                                ProfilesGateRepositoryImpl.decodeString("") to profile.fullHandle
                            )
                        }
                    } else {
                        val handleConfiguration = profile.handleConfiguration
                        // A null handle configuration counts as a handle not being required.
                        if (handleConfiguration != null && handleConfiguration.isHandleRequired) {
                            if (profile.isProfilePinLocked) {
                                MessageFormatter.formatter.format(
                                    R.string.accessibility_unselected_profile_item_with_create_handle_and_pinlock,
                                    requireContext(),
                                    ProfilesGateRepositoryImpl.decodeString("") to (index + 1).toString(),
                                    ProfilesGateRepositoryImpl.decodeString("") to profiles.size.toString(),
                                    ProfilesGateRepositoryImpl.decodeString("") to profile.profileName,
                                    ProfilesGateRepositoryImpl.decodeString("") to profile.fullHandle
                                )
                            } else {
                                MessageFormatter.formatter.format(
                                    R.string.accessibility_unselected_profile_item_with_create_handle,
                                    requireContext(),
                                    ProfilesGateRepositoryImpl.decodeString("") to (index + 1).toString(),
                                    ProfilesGateRepositoryImpl.decodeString("") to profiles.size.toString(),
                                    ProfilesGateRepositoryImpl.decodeString("") to profile.profileName,
                                    ProfilesGateRepositoryImpl.decodeString("") to profile.fullHandle
                                )
                            }
                        } else {
                            if (profile.isProfilePinLocked) {
                                MessageFormatter.formatter.format(
                                    R.string.accessibility_unselected_profile_item_with_pinlock,
                                    requireContext(),
                                    ProfilesGateRepositoryImpl.decodeString("") to (index + 1).toString(),
                                    ProfilesGateRepositoryImpl.decodeString("") to profiles.size.toString(),
                                    ProfilesGateRepositoryImpl.decodeString("") to profile.profileName,
                                    ProfilesGateRepositoryImpl.decodeString("") to profile.fullHandle
                                )
                            } else {
                                MessageFormatter.formatter.format(
                                    R.string.accessibility_unselected_profile_item,
                                    requireContext(),
                                    ProfilesGateRepositoryImpl.decodeString("") to (index + 1).toString(),
                                    ProfilesGateRepositoryImpl.decodeString("") to profiles.size.toString(),
                                    ProfilesGateRepositoryImpl.decodeString("") to profile.profileName,
                                    ProfilesGateRepositoryImpl.decodeString("") to profile.fullHandle
                                )
                            }
                        }
                    }
            }

            // Reference the new views in the flow
            binding!!.profilesFlow.referencedIds = newItemsIds
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.profiles_gate_layout, container, false)

        // Look up the required child views; the last id looked up is reported if one is missing
        var id = R.id.constraintLayoutRoot
        // id always holds the view currently being looked up, so the failure path below can name
        // the view that was missing.
        val constraintLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, id)
        if (constraintLayout != null) {
            // The layout's root must be a NestedScrollView, otherwise this cast throws
            // ClassCastException.
            val root = view as NestedScrollView
            id = R.id.profilesFlow
            val profilesFlow = ViewBindings.findChildViewById<Flow>(view, id)
            if (profilesFlow != null) {
                id = R.id.textView2
                // This text view is only checked for presence; it is not stored in the binding.
                if (ViewBindings.findChildViewById<NetflixTextView>(view, id) != null) {
                    this.binding = ProfilesGateLayoutBinding(
                        root,
                        constraintLayout,
                        profilesFlow
                    )

                    progressBar = root.findViewById(R.id.loading_view)
                    activity?.let {
                        // Scoping to the activity returns the same view model instance when the
                        // view is recreated.
                        viewModel = ViewModelProvider(it, ProfilesGateViewModelFactory())
                            .get(ProfilesGateViewModel::class.java)
                    }

                    // Observing with the view's lifecycle owner ties the subscription to this view
                    // instance rather than to the fragment.
                    viewModel?.profiles?.let {
                        it.observe(viewLifecycleOwner) { profilesList ->
                            onProfilesChanged(profilesList)
                        }
                    }

                    // Starts loading; the result arrives through the observer registered above.
                    viewModel?.fetchProfilesList()

                    // this will render the progress.
                    showProgress(true)

                    return binding!!.root
                }
            }
        }
        // Reached when any lookup fails; the full resource name of that id is appended to the
        // exception message.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException(ProfilesGateRepositoryImpl.decodeString("") + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the binding is released; the view model and progressBar fields are left as they
        // are.
        binding = null
    }

    fun showProgress(showProgress: Boolean) {
        // Content and spinner are toggled in opposite directions: true hides the profile area and
        // shows the spinner, false does the reverse.
        binding!!.constraintLayout.visibility = if (showProgress) View.GONE else View.VISIBLE
        progressBar?.visibility = if (showProgress) View.VISIBLE else View.GONE
    }
}
