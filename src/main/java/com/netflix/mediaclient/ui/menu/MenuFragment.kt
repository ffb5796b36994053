/*
 * Builds the in-game menu screen by inflating a layout and resolving each required child view into
 * binding objects. It then wires an activity-scoped view model's live data (profiles, about-game
 * info, achievement counts) to the binders in the companion, and routes clicks to a lazily created
 * action handler. The binding and view model are lateinit, so both must be assigned in
 * onCreateView before any observer, click handler or callback reads them. The lazy handler also
 * reads viewModel when first touched. Loading is shown by dimming and disabling the layout, and
 * network state gates sign-out and profile switching both at creation and on change.
 */
package com.netflix.mediaclient.ui.menu

import android.animation.LayoutTransition
import android.icu.text.MessageFormat
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings
import com.google.android.material.card.MaterialCardView
import com.netflix.games.discovery.cl.DiscoveryClImpl
import com.netflix.games.progression.achievements.uiInfra.api.AchievementsRepo
import com.netflix.games.progression.achievements.uiInfra.api.models.AchievementCount
import com.netflix.imageloader.ImageRepository
import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.mediaclient.ui.AccessibilityUtils
import com.netflix.mediaclient.ui.NetflixActivity
import com.netflix.mediaclient.ui.NetflixFragment
import com.netflix.mediaclient.ui.profiles_gate.ProfileView
import com.netflix.mediaclient.ui.widget.NetflixImageView
import com.netflix.mediaclient.ui.widget.NetflixTextButton
import com.netflix.mediaclient.ui.widget.NetflixTextView
import com.netflix.mediaclient.util.IconUtils
import com.netflix.mediaclient.util.NetworkChecker
import com.netflix.nfgsdk.R
import databinding.AboutDeviceBinding
import databinding.AchievementCountGroupBinding
import databinding.MenuFragmentBinding
import features.AchievementsFeature
import gamepage.GameDiscoveryPage
import images.ProvideImageRepository
import app.locale.AppContextProvider
import logging.LogTagBase
import settings.SettingsRepoProvider
import strings.StringResourceFormatter
import sync.AchievementSyncerProvider
import unnamed.ProfileRepoProvider

class MenuFragment : NetflixFragment(), MenuActivityCallbacks {
  /**
   * Lazy, so the provider is asked only on first use, which is when the view model factory is
   * built in onCreateView.
   */
  private val achievementsRepo: AchievementsRepo by lazy { getAchievementsRepo() }
  private val profileRepo = ProfileRepoProvider.get()
  private val settingsRepo = SettingsRepoProvider.get()
  private val gamePlayCl = MenuCL(NetflixPlatformProvider.gamePlaySessionId)
  private val discoveryCl = DiscoveryClImpl()

  /**
   * Lazy because requireActivity throws while the fragment is detached; it is first read inside
   * the compose content set in onCreateView.
   */
  private val imageRepository: ImageRepository by lazy { createImageRepository(this) }
  /**
   * Lazy because it captures viewModel and the activity at first access. That happens in
   * onCreateView only after the ViewModelProvider block, so moving its first use earlier would
   * read an unassigned lateinit.
   */
  internal val menuActionHandler: MenuActionHandler by lazy { createMenuActionHandler(this) }

  /**
   * Assigned in onCreateView only when an activity is present; every other member assumes it is
   * set.
   */
  private lateinit var viewModel: MenuSettingsViewModel
  /**
   * Nullable and looked up with plain findViewById rather than the checked lookups, so the loading
   * toggles use safe calls.
   */
  private var loadingView: ProgressBar? = null

  private lateinit var binding: MenuFragmentBinding

  /**
   * Set on pause so that onResume refetches profiles only when returning from a real pause, not on
   * the first resume after creation.
   */
  private var paused = false

  /**
   * Helpers here are static and take the fragment explicitly, so the listeners set in onCreateView
   * pass `this` into them.
   */
  companion object : LogTagBase(decryptString("")) {
    const val TAG = ""

    fun newInstance(): MenuFragment = MenuFragment()

    private fun getAchievementsRepo(): AchievementsRepo = AchievementSyncerProvider.provide()

    private fun createImageRepository(fragment: MenuFragment): ImageRepository =
      ImageRepository.from(fragment.requireActivity())

    /**
     * The cast throws if the host activity is not a NetflixActivity.
     */
    private fun createMenuActionHandler(fragment: MenuFragment): MenuActionHandler =
      MenuActionHandler(fragment.viewModel, fragment.requireActivity() as NetflixActivity)

    // Error for a required view that the inflated layout lacks.
    private fun missingViewException(parent: View, id: Int): NullPointerException =
      NullPointerException(decryptString("") + parent.resources.getResourceName(id))

    /**
     * Each text is built from a format string resource with the game's value inserted. The build
     * version line is written only when that value is non-null, so otherwise it keeps whatever
     * text it already had.
     */
    private fun bindAboutGame(fragment: MenuFragment, game: MenuAboutGame) {
      fragment.binding.aboutDevice.deviceEsn.text = fragment.getString(R.string.label_help_esn, game.esn)
      fragment.binding.aboutDevice.ngpUserVer.text =
        fragment.getString(R.string.label_help_sdk_version, game.sdkVersion)
      fragment.binding.aboutDevice.gameAppVersion.text =
        fragment.getString(R.string.label_help_game_app_version, game.gameVersion)

      game.gameBuildVersion?.let {
        fragment.binding.aboutDevice.gameAppBuildVersion.text =
          fragment.getString(
            R.string.label_help_game_build_version,
            game.gameBuildVersion
          )
      }
    }

    /**
     * Binds from viewModel.currentProfile, not from the list items. The list only serves as a
     * signal that profiles have arrived: a null list skips all binding.
     */
    private fun bindProfiles(fragment: MenuFragment, profiles: List<*>?) {
      profiles?.let {
        val resources = AppContextProvider
          .getAppContext(fragment.binding.root.context)
          .resources
        fragment.viewModel.currentProfile?.let { profile ->
          fragment.binding.profileView.avatar.showImage(
            profile.avatarUrl,
            renderListener = ProfileListRenderListener(fragment)
          )
          // With a non-empty handle, the controller icon is shown and the handle row is always
          // visible. With a null or empty handle, a hint and the edit icon are shown, and the row
          // appears only when handleConfiguration marks a handle as required.
          if (!profile.fullHandle.isNullOrEmpty()) {
            fragment.binding.profileView.setContentDescription(
              resources.getString(
                R.string.accessibility_select_profile_with_handle_formatter,
                profile.profileName,
                profile.fullHandle
              )
            )
            fragment.binding.profileView.profileHandle.text = profile.fullHandle
            fragment.binding.profileView.profileHandleIcon.setImageDrawable(
              (ResourcesCompat.getDrawable(
                fragment.binding.profileView.resources,
                R.drawable.ic_icon_game_controller,
                null
              ))
            )
            fragment.binding.profileView.profileHandleContainer.visibility = View.VISIBLE
          } else {
            fragment.binding.profileView.setContentDescription(
              resources.getString(
                R.string.accessibility_select_profile_formatter,
                profile.profileName
              )
            )
            fragment.binding.profileView.profileHandle.text = fragment.getText(R.string.game_handle_hint)
            fragment.binding.profileView.profileHandleIcon.setImageDrawable(
              (ResourcesCompat.getDrawable(
                fragment.binding.profileView.resources,
                R.drawable.ic_icon_edit,
                null
              ))
            )
            fragment.binding.profileView.profileHandleContainer.visibility =
              if (profile.handleConfiguration?.isHandleRequired == true) View.VISIBLE else View.GONE
          }
          fragment.binding.profileView.profileName.text = profile.profileName
          // Excluded from accessibility because the profile view's content description set above
          // already speaks the name.
          fragment.binding.profileView.profileName.importantForAccessibility =
            View.IMPORTANT_FOR_ACCESSIBILITY_NO
          fragment.binding.profileView.pinLock.visibility =
            if (profile.isProfilePinLocked) View.VISIBLE else View.GONE
          // The same handle check chooses between the manage and create labels on the button.
          fragment.binding.manageGameHandleButton.text =
            if (!profile.fullHandle.isNullOrEmpty()) fragment.getText(R.string.menu_manage_game_handle_button) else
              fragment.getText(R.string.menu_create_game_handle_button)
        }
      }
      // Outside both lets, so the loading overlay is cleared even when the list or the current
      // profile is null.
      fragment.hideLoadingScreen()
    }

    private fun bindAchievementCount(
      binding: AchievementCountGroupBinding,
      fragment: MenuFragment,
      achievementCount: AchievementCount
    ) {
      // For example, 3 unlocked of 10 total makes the group visible with both counts filled in,
      // while a total of 0 hides the whole group whatever the unlocked count.
      if (achievementCount.totalCount > 0) {
        binding.achievementCountGroup.visibility = View.VISIBLE
        // MessageFormat fills named arguments from the map, giving screen readers a sentence
        // rather than the compact on-screen text.
        binding.achievementCountGroup.contentDescription =
          MessageFormat.format(
            fragment.getString(R.string.achievement_count_label_with_count_a11y),
            mapOf(
              decryptString("") to achievementCount.unlockedCount,
              decryptString("") to achievementCount.totalCount
            )
          )
        // The on-screen text uses the project's formatter with the same two counts passed as
        // strings.
        binding.achievementCount.text = StringResourceFormatter.stringFormatter.format(
          R.string.achievement_count_unlock_over_total,
          fragment.requireContext(),
          decryptString("") to achievementCount.unlockedCount.toString(),
          decryptString("") to achievementCount.totalCount.toString()
        )
      } else {
        binding.achievementCountGroup.visibility = View.GONE
      }
    }

    private fun onGameIdentityClick(fragment: MenuFragment, view: View) {
      fragment.menuActionHandler.openGameIdentity()
    }

    private fun onCommunityGuidelinesClick(fragment: MenuFragment, view: View) {
      fragment.menuActionHandler.openCommunityGuidelines()
    }

    private fun onAccountSettingsClick(fragment: MenuFragment, view: View) {
      fragment.menuActionHandler.openAccountSetting(fragment)
    }

    private fun onHelpClick(fragment: MenuFragment, view: View) {
      fragment.menuActionHandler.openHelp()
    }

    private fun onSignOutClick(fragment: MenuFragment, view: View) {
      fragment.menuActionHandler.openSignOut()
    }

    // Reveals the hidden build and device details.
    private fun onLongClickShowDetails(fragment: MenuFragment, view: View): Boolean {
      fragment.binding.aboutDevice.gameAppVersion.visibility = View.VISIBLE
      fragment.binding.aboutDevice.gameAppBuildVersion.visibility = View.VISIBLE
      fragment.binding.aboutDevice.deviceEsn.visibility = View.VISIBLE
      // Returning true consumes the long press, so no click is dispatched after it.
      return true
    }

    private fun onAchievementsClick(fragment: MenuFragment, view: View) {
      fragment.menuActionHandler.openAchievements(fragment.gamePlayCl)
    }

    private fun onCloseClick(fragment: MenuFragment, view: View) {
      fragment.menuActionHandler.closeMenu()
    }

    private fun onSwitchProfileClick(fragment: MenuFragment, view: View) {
      fragment.menuActionHandler.openProfileSelector()
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    // Not attached to the container here; the fragment machinery attaches the returned root.
    val rootView = inflater.inflate(R.layout.menu_fragment, container, false)

    // Every required view is resolved this way: a missing id throws with the parent's resource
    // name of that id, so a layout mismatch fails at inflation instead of later.
    val aboutDeviceView = ViewBindings.findChildViewById<View>(rootView, R.id.aboutDevice)
      ?: throw missingViewException(rootView, R.id.aboutDevice)
    val deviceEsn = ViewBindings.findChildViewById<NetflixTextView>(aboutDeviceView, R.id.deviceEsn)
      ?: throw missingViewException(aboutDeviceView, R.id.deviceEsn)
    val gameAppBuildVersion =
      ViewBindings.findChildViewById<NetflixTextView>(aboutDeviceView, R.id.game_app_build_version)
        ?: throw missingViewException(aboutDeviceView, R.id.game_app_build_version)
    val gameAppVersion = ViewBindings.findChildViewById<NetflixTextView>(aboutDeviceView, R.id.gameAppVersion)
      ?: throw missingViewException(aboutDeviceView, R.id.gameAppVersion)
    val ngpUserVer = ViewBindings.findChildViewById<NetflixTextView>(aboutDeviceView, R.id.ngpUserVer)
      ?: throw missingViewException(aboutDeviceView, R.id.ngpUserVer)
    val aboutDevice = AboutDeviceBinding(
      aboutDeviceView as ConstraintLayout,
      deviceEsn,
      gameAppBuildVersion,
      gameAppVersion,
      ngpUserVer
    )

    val accountSettings = ViewBindings.findChildViewById<NetflixTextButton>(rootView, R.id.account_settings)
      ?: throw missingViewException(rootView, R.id.account_settings)
    val achievementCountGroupView = ViewBindings.findChildViewById<View>(rootView, R.id.achievement_count_group)
      ?: throw missingViewException(rootView, R.id.achievement_count_group)
    val achievementCount =
      ViewBindings.findChildViewById<NetflixTextView>(achievementCountGroupView, R.id.achievement_count)
        ?: throw missingViewException(achievementCountGroupView, R.id.achievement_count)
    // The group view is used as the card itself, filling both the root and group slots of its
    // binding.
    val achievementCountCard = achievementCountGroupView as MaterialCardView
    val achievementCountGroup =
      AchievementCountGroupBinding(achievementCountCard, achievementCount, achievementCountCard)

    ViewBindings.findChildViewById<Guideline>(rootView, R.id.centerGuideline)
    val closeButton = ViewBindings.findChildViewById<NetflixImageView>(rootView, R.id.closeButton)
      ?: throw missingViewException(rootView, R.id.closeButton)
    val communityGuidelinesSettings =
      ViewBindings.findChildViewById<NetflixTextButton>(rootView, R.id.community_guidelines_settings)
        ?: throw missingViewException(rootView, R.id.community_guidelines_settings)
    val gameDiscoveryPage = ViewBindings.findChildViewById<ComposeView>(rootView, R.id.game_discovery_page)
      ?: throw missingViewException(rootView, R.id.game_discovery_page)
    val helpSettings = ViewBindings.findChildViewById<NetflixTextButton>(rootView, R.id.help_settings)
      ?: throw missingViewException(rootView, R.id.help_settings)
    val manageGameHandleButton =
      ViewBindings.findChildViewById<NetflixTextButton>(rootView, R.id.manage_game_handle_button)
        ?: throw missingViewException(rootView, R.id.manage_game_handle_button)
    val menuItemsContainer = ViewBindings.findChildViewById<ConstraintLayout>(rootView, R.id.menu_items_container)
      ?: throw missingViewException(rootView, R.id.menu_items_container)
    ViewBindings.findChildViewById<NetflixImageView>(rootView, R.id.netflix_logo)
      ?: throw missingViewException(rootView, R.id.netflix_logo)
    val profileView = ViewBindings.findChildViewById<ProfileView>(rootView, R.id.profile_view)
      ?: throw missingViewException(rootView, R.id.profile_view)
    ViewBindings.findChildViewById<NestedScrollView>(rootView, R.id.scrollView)
    val signOutSetting = ViewBindings.findChildViewById<NetflixTextButton>(rootView, R.id.signOutSetting)
      ?: throw missingViewException(rootView, R.id.signOutSetting)
    val switchProfileButton =
      ViewBindings.findChildViewById<NetflixTextButton>(rootView, R.id.switch_profile_button)
        ?: throw missingViewException(rootView, R.id.switch_profile_button)

    // The root view fills two slots of this binding.
    binding = MenuFragmentBinding(
      rootView,
      aboutDevice,
      accountSettings,
      achievementCountGroup,
      closeButton,
      communityGuidelinesSettings,
      gameDiscoveryPage,
      helpSettings,
      manageGameHandleButton,
      rootView,
      menuItemsContainer,
      profileView,
      signOutSetting,
      switchProfileButton
    )
    loadingView = rootView.findViewById(R.id.loading_view)
    // Scoped to the activity, so the same view model instance survives view recreation and is
    // shared with anything else using that activity's provider.
    activity?.let {
      viewModel =
        ViewModelProvider(
          it, MenuSettingsViewModelFactory(
            achievementsRepo,
            profileRepo,
            discoveryCl,
            settingsRepo
          )
        ).get(
          MenuSettingsViewModel::class.java
        )
    }

    // Must run after viewModel is assigned above; it registers the profile observer and triggers
    // the first fetches.
    observeProfiles()
    // Passes the show and hide functions by reference, so the handler can toggle the overlay
    // around the view model events it reacts to.
    menuActionHandler.observeMenuSettingsViewModelEvents(
      this,
      gamePlayCl,
      ::showLoadingScreen,
      ::hideLoadingScreen
    )

    setupCloseButton()

    binding.manageGameHandleButton.setOnClickListener { onGameIdentityClick(this, it) }
    binding.communityGuidelinesSettings.setOnClickListener { onCommunityGuidelinesClick(this, it) }
    binding.accountSettings.setOnClickListener { onAccountSettingsClick(this, it) }
    binding.helpSettings.setOnClickListener { onHelpClick(this, it) }
    binding.signOutSetting.setOnClickListener { onSignOutClick(this, it) }

    observeAboutGame()
    observeAchievementCount()

    // Animates size changes inside the container, such as the about-device rows appearing after a
    // long press.
    binding.menuItemsContainer.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)

    // The discovery page is composed here with the image repository supplied to its content.
    binding.gameDiscoveryPage.setContent {
      ProvideImageRepository(imageRepository) { GameDiscoveryPage(viewModel, true) }
    }

    // Fetches only while the page is still in its initial state, so recreating the view reuses an
    // already loaded or loading page.
    if (viewModel.gamePageState.value.pageLoadingState
      == LoadingState.INITIAL
    ) {
      viewModel.fetchGamePage()
    }
    // Sign-out and profile switching need a connection.
    val isNetworkAvailable: Boolean = NetworkChecker.isConnected(activity)
    binding.signOutSetting.isEnabled = isNetworkAvailable
    binding.switchProfileButton.isEnabled = isNetworkAvailable
    return binding.root
  }

  /**
   * Repeats the creation-time check whenever connectivity changes.
   */
  override fun onNetworkChange() {
    val isNetworkAvailable: Boolean = NetworkChecker.isConnected(activity)
    binding.signOutSetting.isEnabled = isNetworkAvailable
    binding.switchProfileButton.isEnabled = isNetworkAvailable
  }

  override fun onPause() {
    super.onPause()
    paused = true
  }

  override fun onResume() {
    super.onResume()
    // False on the first resume after creation, since onCreateView has already fetched the
    // profiles.
    if (paused) {
      fetchProfilesList()
    }
  }

  override fun fetchProfilesList() {
    viewModel.fetchProfilesList()
  }

  override fun hideLoadingScreen() {
    // Restores full opacity and input. showLoadingScreen dims to 0.4 and disables the layout while
    // the loading view is shown over it.
    binding.menuLayout.alpha = 1.0f
    binding.menuLayout.isEnabled = true
    loadingView?.visibility = View.GONE
  }

  override fun showLoadingScreen() {
    binding.menuLayout.alpha = 0.4f
    binding.menuLayout.isEnabled = false
    loadingView?.visibility = View.VISIBLE
  }

  override fun refreshProfilesList() {
    viewModel.refreshProfilesList()
  }

  /**
   * Delegates to the action handler, which decides whether a forced handle-creation flow will
   * begin.
   */
  override fun willStartHandleCreationFlow(): Boolean =
    menuActionHandler.checkForceHandleCreation()

  fun refreshProfilesListAsync() {
    viewModel.refreshProfilesListAsync()
  }

  private fun setupCloseButton() {
    // The close button shows the host app's icon, set only when an activity is present; the click
    // listener is set regardless.
    activity?.let {
      val appIconResId = IconUtils.getAppIconResId(it)
      binding.closeButton.setImageResource(appIconResId)
    }
    binding.closeButton.setOnClickListener { onCloseClick(this, it) }
  }

  private fun observeProfiles() {
    // Registered with the view lifecycle owner, so updates stop when the view is destroyed.
    viewModel.profiles.observe(viewLifecycleOwner) { profiles ->
      bindProfiles(
        this,
        profiles
      )
    }
    // A direct fetch is followed by an asynchronous refresh; both results arrive through the
    // observer above.
    fetchProfilesList()
    refreshProfilesListAsync()
    binding.switchProfileButton.setOnClickListener { onSwitchProfileClick(this, it) }
  }

  private fun observeAboutGame() {
    // Fetching before observing is harmless, since live data delivers its latest value to a new
    // observer.
    viewModel.fetchAboutGameInfo(requireContext())
    viewModel.aboutGame.observe(viewLifecycleOwner) { game -> bindAboutGame(this, game) }
    // A long press on the SDK version line reveals the rows that start hidden.
    binding.aboutDevice.ngpUserVer.setOnLongClickListener { view ->
      onLongClickShowDetails(this, view)
    }
  }

  private fun observeAchievementCount() {
    // When the feature is off, the group keeps its layout-defined visibility, gets no click
    // handling, and no count is fetched.
    if (AchievementsFeature.isEnabled()) {
      binding.achievementCountGroup.achievementCountGroup.let {
        AccessibilityUtils.setAccessibilityRoleDescription(
          it,
          AccessibilityUtils.RoleDescription.BUTTON
        )
        binding.achievementCountGroup.achievementCountGroup.setOnClickListener { view ->
          onAchievementsClick(this, view)
        }
      }
      val achievementCountGroup = binding.achievementCountGroup
      // distinctUntilChanged skips rebinding when an emitted count equals the previous one.
      viewModel.achievementCount.distinctUntilChanged().observe(
        viewLifecycleOwner
      ) { achievementCount ->
        bindAchievementCount(
          achievementCountGroup,
          this,
          achievementCount
        )
      }
      viewModel.fetchAchievementCount()
    }
  }
}
