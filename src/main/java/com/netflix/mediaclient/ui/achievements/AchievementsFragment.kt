/*
 * Builds the achievements screen from the inflated layout, with an all-achievements list, unlocked
 * and locked horizontal sublists, a count label and an offline banner. `onCreateView` first builds
 * the binding by hand and fails if a required view is missing. It then takes an
 * `AchievementsViewModel` scoped to the host activity and attaches `LiveData` observers. Each list
 * observer passes its `AchievementsState` to an `AchievementsEpoxyController` and then to
 * `updateSectionVisibility`, which hides empty sections and dims titles when offline. `binding`
 * and `viewModel` must be assigned before any setup helper runs, because every helper and
 * companion function reads them.
 */
package com.netflix.mediaclient.ui.achievements

import logging.LogTagBase
import android.icu.text.MessageFormat
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import bindings.AchievementsFragmentBinding
import bindings.TitleItemBinding
import com.airbnb.epoxy.EpoxyRecyclerView
import com.netflix.games.progression.achievements.uiInfra.api.models.AchievementCount
import com.netflix.mediaclient.ui.NetflixFragment
import com.netflix.mediaclient.ui.widget.NetflixImageView
import com.netflix.mediaclient.ui.widget.NetflixTextView
import com.netflix.mediaclient.util.NetworkChecker
import com.netflix.nfgsdk.R
import com.netflix.mediaclient.ui.achievements.epoxy_models.decryptString
import sync.AchievementSyncerProvider

class AchievementsFragment : NetflixFragment() {
    /**
     * Handed to the view model factory; `ViewModelProvider` only uses the factory when the
     * activity has no existing `AchievementsViewModel`.
     */
    private val repository = AchievementSyncerProvider.provide()
    /**
     * Assigned in `onCreateView`; the companion helpers read it through `fragment.binding`, so
     * they only work after view creation.
     */
    private lateinit var binding: AchievementsFragmentBinding
    /**
     * Assigned only when the fragment has an activity; every observer setup below dereferences it.
     */
    lateinit var viewModel: AchievementsViewModel

    private var loadingView: ProgressBar? = null
    /**
     * Lazy, so the resource is read the first time `updateSectionVisibility` sees an offline
     * state, after view creation.
     */
    private val offlineOpacity: Float by lazy { loadOfflineOpacity(this) }
    /**
     * Comes from the fragment arguments; passed to the all-list and unlocked controllers, but not
     * to the locked one.
     */
    private var recentIds: HashSet<String>? = null

    /**
     * Each count emission re-formats the label, or hides it when the total is zero.
     */
    private fun observeAchievementCount() {
        viewModel.achievementCount.observe(viewLifecycleOwner) { count ->
            updateCountLabel(this, count)
        }
    }

    /**
     * Returns early when the layout has no all-achievements list, because that view is optional in
     * the binding.
     */
    private fun setupAllAchievementsList() {
        val recyclerView = binding.allAchievementsList ?: return
        // The trailing `true` is passed only here, which sets this controller apart from the
        // sublist controllers.
        val epoxyController = AchievementsEpoxyController(requireContext(), recentIds, true)

        recyclerView.adapter = epoxyController.adapter
        recyclerView.addItemDecoration(GlowShadowItemDecoration(requireContext()))

        val titlesView = binding.sublistTitles
        if (titlesView != null) {
            // The titles controller gets both the titles container and this list's controller,
            // then attaches to the recycler view.
            val titlesController = SublistTitlesController(titlesView, epoxyController)
            titlesController.attach(recyclerView)
        }

        // Every state emission re-renders the list and shows or hides the sublist titles container
        // to match.
        viewModel.allAchievements.observe(viewLifecycleOwner) { state ->
            renderAchievements(epoxyController, this, recyclerView, state)
        }
    }

    /**
     * Navigation events only drive the loading overlay; see `updateLoadingState`.
     */
    private fun observeNavigation() {
        viewModel.navigateTo.observe(viewLifecycleOwner) {
            updateLoadingState(this, it)
        }
    }

    private fun setupSublists() {
        val offlineGroup = binding.offlineGroup
        if (offlineGroup != null) {
            // A second observer on the same `allAchievements` data, used only for its offline
            // flag.
            viewModel.allAchievements.observe(viewLifecycleOwner) { state ->
                applyOfflineVisibility(offlineGroup, state)
            }
        }

        // Inside `apply`, `text` and `contentDescription` belong to the title's text view, while
        // `getString` resolves through the fragment.
        binding.unlockedTitle?.text?.apply {
            text = getString(R.string.achievement_list_title_unlocked)
            contentDescription = getString(R.string.achievement_list_title_unlocked_a11y)
        }
        binding.lockedTitle?.text?.apply {
            text = getString(R.string.achievement_list_title_locked)
            contentDescription = getString(R.string.achievement_list_title_locked_a11y)
        }

        val unlockedRecyclerView = binding.unlockedList
        if (unlockedRecyclerView != null) {
            // Both sublists scroll horizontally, unlike the all-achievements list, which keeps its
            // layout manager from the layout.
            unlockedRecyclerView.layoutManager =
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            val unlockedController = AchievementsEpoxyController(requireContext(), recentIds)
            unlockedRecyclerView.adapter = unlockedController.adapter
            unlockedRecyclerView.addItemDecoration(GlowShadowItemDecoration(requireContext()))
            viewModel.unlockedAchievements.observe(viewLifecycleOwner) { state ->
                renderUnlocked(unlockedController, this, unlockedRecyclerView, state)
            }
        }

        val lockedRecyclerView = binding.lockedList
        if (lockedRecyclerView != null) {
            lockedRecyclerView.layoutManager =
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // Built without recent ids and, unlike the unlocked list, given no glow decoration.
            val lockedController = AchievementsEpoxyController(requireContext())
            lockedRecyclerView.adapter = lockedController.adapter
            viewModel.lockedAchievements.observe(viewLifecycleOwner) { state ->
                renderLocked(lockedController, this, lockedRecyclerView, state)
            }
        }

    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Arguments must be set, as `newInstance` does; the cast fails when they are null.
        recentIds = getRecentIds(arguments as Bundle)?.toHashSet()
        val root = inflater.inflate(R.layout.achievements_fragment, container, false)

        // Required views are checked in order; the last id checked names the missing view
        var missingId = R.id.achievement_count
        // The `let` block returns null at the first required view that is absent, and the elvis
        // below throws with that view's resource name. For example, if `back_button` is missing,
        // `missingId` already holds `R.id.back_button`. Views fetched without `missingId` (the
        // lists, titles, offline group, titles container) are optional and may be null. The
        // trophy, body and logo are checked but not stored.
        binding = root.let {
            val countLabel = ViewBindings.findChildViewById<NetflixTextView>(it, missingId) ?: return@let null
            missingId = R.id.achievement_count_trophy
            ViewBindings.findChildViewById<NetflixImageView>(it, missingId) ?: return@let null
            val allAchievementsList =
                ViewBindings.findChildViewById<EpoxyRecyclerView>(it, R.id.all_achievements_recycler_view)
            missingId = R.id.back_button
            val backButton = ViewBindings.findChildViewById<NetflixImageView>(it, missingId) ?: return@let null
            missingId = R.id.body
            ViewBindings.findChildViewById<NetflixTextView>(it, missingId) ?: return@let null
            missingId = R.id.centered_logo
            ViewBindings.findChildViewById<NetflixImageView>(it, missingId) ?: return@let null
            // The root must be a `NestedScrollView`; each title binding wraps one text view as
            // both its root and its text.
            AchievementsFragmentBinding(
                it as NestedScrollView,
                countLabel,
                allAchievementsList,
                backButton,
                ViewBindings.findChildViewById<NetflixTextView>(it, R.id.list_title_locked)?.run { TitleItemBinding(this, this) },
                ViewBindings.findChildViewById<NetflixTextView>(it, R.id.list_title_unlocked)?.run { TitleItemBinding(this, this) },
                ViewBindings.findChildViewById<EpoxyRecyclerView>(it, R.id.locked_achievements_recycler_view),
                ViewBindings.findChildViewById<LinearLayout>(it, R.id.offline_group),
                ViewBindings.findChildViewById<FrameLayout>(it, R.id.sublist_titles_container),
                ViewBindings.findChildViewById<EpoxyRecyclerView>(it, R.id.unlocked_achievements_recycler_view)
            )
        } ?: throw NullPointerException(
            decryptString("") + root.resources.getResourceName(missingId)
        )

        // Looked up outside the binding, so it may be null; the loading handler uses safe calls.
        loadingView = binding.scrollRoot.findViewById(R.id.loading_view)

        val activity = activity
        if (activity != null) {
            // Activity scope means this instance is shared with anything else using that
            // activity's provider and outlives fragment recreation.
            viewModel = ViewModelProvider(activity, AchievementsViewModelFactory(repository))
                .get(AchievementsViewModel::class.java)
        }

        binding.backButton.setOnClickListener { onBackClicked(this, it) }
        observeNavigation()
        observeAchievementCount()
        setupAllAchievementsList()
        setupSublists()

        // Fetches only on a fresh creation; after recreation the activity-scoped view model still
        // holds earlier data.
        if (savedInstanceState == null) {
            viewModel.fetchAchievements()
        }

        // Runs after all observers exist, so the current connectivity reaches the view model and
        // the offline UI at once; public so it can be called again when the network changes.
        onNetworkChange()
        return binding.scrollRoot
    }

    fun onNetworkChange(){
        val isOffline = !NetworkChecker.isConnected(activity)
        viewModel.handleNetworkChange(isOffline)
    }

    companion object : LogTagBase(decryptString("")) {
        const val TAG = ""
        private val recentIdsKey = decryptString("")

        /**
         * A null list is stored as a null entry, so `getRecentIds` returns null and `recentIds`
         * stays null.
         */
        fun newInstance(
            recentAchievementIds: ArrayList<String>? = null
        ): AchievementsFragment {
            return AchievementsFragment().apply {
                arguments = Bundle().apply {
                    putStringArrayList(recentIdsKey, recentAchievementIds)
                }
            }
        }

        private fun getRecentIds(args: Bundle): ArrayList<String>? =
            args.getStringArrayList(recentIdsKey)

        /**
         * Goes through the dispatcher, so any registered back callbacks get the event before
         * default handling.
         */
        private fun onBackClicked(fragment: AchievementsFragment, view: View) {
            fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        /**
         * `Loading` dims every present list and the titles to 0.4 alpha, disables them and shows
         * the spinner. `Loaded` restores full alpha and enables them. Any other event leaves the
         * views unchanged.
         */
        private fun updateLoadingState(fragment: AchievementsFragment, event: AchievementsViewModel.Event) {
        val binding = fragment.binding
        when (event) {
            is AchievementsViewModel.Event.Loading -> {
                binding.allAchievementsList?.apply { alpha = 0.4f; isEnabled = false }
                binding.unlockedList?.apply { alpha = 0.4f; isEnabled = false }
                binding.lockedList?.apply { alpha = 0.4f; isEnabled = false }
                binding.sublistTitles?.apply { alpha = 0.4f; isEnabled = false }
                fragment.loadingView?.isVisible = true
            }
            is AchievementsViewModel.Event.Loaded -> {
                binding.allAchievementsList?.apply { alpha = 1f; isEnabled = true }
                binding.unlockedList?.apply { alpha = 1f; isEnabled = true }
                binding.lockedList?.apply { alpha = 1f; isEnabled = true }
                binding.sublistTitles?.apply { alpha = 1f; isEnabled = true }
                fragment.loadingView?.isVisible = false
            }
            else -> Unit
        }
    }
        /**
         * Pushes state to the unlocked controller, then hides the list and its title when the
         * state has no achievements.
         */
        private fun renderUnlocked(
        controller: AchievementsEpoxyController,
        fragment: AchievementsFragment,
        view: EpoxyRecyclerView,
        state: AchievementsState
        ) {
        controller.setData(state)
        fragment.updateSectionVisibility(state, view, fragment.binding.unlockedTitle?.text)
        }

    /**
     * Same as the unlocked path, but with the locked title.
     */
    private fun renderLocked(
        controller: AchievementsEpoxyController,
        fragment: AchievementsFragment,
        view: EpoxyRecyclerView,
        state: AchievementsState
    ) {
        controller.setData(state)
        fragment.updateSectionVisibility(state, view, fragment.binding.lockedTitle?.text)
    }
        /**
         * Uses the sublist titles container as the title view, so an empty all-achievements state
         * hides that whole container.
         */
        private fun renderAchievements(
        controller: AchievementsEpoxyController,
        fragment: AchievementsFragment,
        view: EpoxyRecyclerView,
        state: AchievementsState
    ) {
        controller.setData(state)
        fragment.updateSectionVisibility(state, view, fragment.binding.sublistTitles)
    }

    /**
     * Resolves references and reads the stored value as a float through `TypedValue`, even though
     * it lives under the integer resource type.
     */
    private fun loadOfflineOpacity(fragment: AchievementsFragment): Float {
        val outValue = TypedValue()
        fragment.resources.getValue(R.integer.achievement_card_offline_opacity, outValue, true)
        return outValue.float
    }

    /**
     * With a total of 10 and 3 unlocked, both counts go into the named-argument patterns and the
     * label is shown. A total of 0 or less hides the label without changing its text.
     */
    private fun updateCountLabel(fragment: AchievementsFragment, count: AchievementCount) {
        val label = fragment.binding.countLabel

        if (count.totalCount > 0) {
            label.visibility = View.VISIBLE
            label.text = MessageFormat.format(
                fragment.getString(R.string.achievement_count_unlock_over_total),
                mapOf(
                    decryptString("") to count.unlockedCount,
                    decryptString("") to count.totalCount
                )
            )
            // The accessibility description uses the same two arguments with its own pattern.
            label.contentDescription = MessageFormat.format(
                fragment.getString(R.string.achievement_count_unlock_over_total_a11y),
                mapOf(
                    decryptString("") to count.unlockedCount,
                    decryptString("") to count.totalCount
                )
            )
        } else {
            label.visibility = View.GONE
        }
        }

        private fun applyOfflineVisibility(offlineGroup: LinearLayout, state: AchievementsState) {
        // Driven only by the state's offline flag, regardless of whether any achievements are
        // present.
        offlineGroup.visibility = if (state.offline) View.VISIBLE else View.GONE
        }

        /**
         * List and title share one rule: both become `GONE` when `state.achievements` is empty. An
         * offline, empty state therefore hides both and sets the title alpha to `offlineOpacity`.
         * A null recycler view or title is skipped.
         */
        private fun AchievementsFragment.updateSectionVisibility(
        state: AchievementsState,
        recyclerView: RecyclerView?,
        titleButton: View?
         ) {
          val shouldHide = state.achievements.isEmpty()
          val boxVisibility = if (shouldHide) View.GONE else View.VISIBLE
          val titleVisibility = if (shouldHide) View.GONE else View.VISIBLE
          titleButton?.apply {
          visibility = titleVisibility
          alpha = if (state.offline) offlineOpacity else 1f
          }
          recyclerView?.visibility = boxVisibility
        }
    }
}
