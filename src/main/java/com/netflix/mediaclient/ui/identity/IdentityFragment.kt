/*
 * Runs the screen where a player creates a new game handle or edits an existing one. onCreateView
 * binds the layout, takes an IdentityViewModel scoped to the host activity and subscribes to its
 * LiveData. Once a profile arrives, onProfileChanged fills the form and attaches the text watcher.
 * Each edit goes through validateHandle: length and pattern errors are shown locally, and other
 * input goes to the view model's availability check. That result returns through uiEvents to
 * handleHandleAvailabilityResult; saving follows the same path through setHandle and
 * handleSetHandleResult. The flags validating, isCreateMode and isFirstLoad, plus the delayed
 * handleCheckJob, carry state between these callbacks.
 */
package com.netflix.mediaclient.ui.identity

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.text.Html
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatImageButton
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.netflix.android.widgetry.utils.compose.ComposeViewOverlayManager
import com.netflix.cl.Logger
import com.netflix.cl.model.AppView
import com.netflix.cl.model.CommandValue
import com.netflix.cl.model.ErrorDetails
import com.netflix.cl.model.event.discrete.Selected
import com.netflix.cl.model.event.discrete.game.ErrorOccurred
import com.netflix.cl.model.game.ErrorType
import com.netflix.hawkins.consumer.tokens.Theme
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile
import com.netflix.mediaclient.ui.NetflixActivity
import com.netflix.mediaclient.ui.NetflixFragment
import com.netflix.mediaclient.ui.identity.IdentityViewModel.HandleCheckError
import com.netflix.mediaclient.ui.identity.interstitial.InterstitialDialogFragment
import com.netflix.mediaclient.ui.widget.tooltip.HawkinsTooltip
import com.netflix.mediaclient.ui.widget.tooltip.showTooltip
import com.netflix.mediaclient.util.NetworkChecker
import com.netflix.mediaclient.util.StringUtils
import com.netflix.nfgsdk.R
import com.netflix.nfgsdk.databinding.IdentityFragmentBinding
import com.netflix.nfgsdk.internal.graphql.data.fragment.AlertFields
import com.netflix.nfgsdk.internal.playeridentity.network.CheckHandleAvailabilityRequest
import com.netflix.nfgsdk.internal.playeridentity.network.SetHandleRequest
import com.netflix.nfgsdk.internal.qoe.api.navigation.RenderCompletionReason
import resultcode.ResultCode
import kotlin.NoWhenBranchMatchedException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.status.StatusCodes
import reporting.ErrorEventSink
import reporting.ErrorReporter
import qoe.RenderCompletionReporter

class IdentityFragment : NetflixFragment() {

    /**
     * Set in onCreateView and used by nearly every method, so calling any of them before the view
     * is created throws UninitializedPropertyAccessException.
     */
    lateinit var binding: IdentityFragmentBinding
    /**
     * Obtained with the activity as owner, so it outlives view recreation and keeps suggestions,
     * profile and pending requests across rotation.
     */
    lateinit var viewModel: IdentityViewModel
    lateinit var overlayManager: ComposeViewOverlayManager
    /**
     * True from the moment the delayed loading indicator appears until the next validateHandle
     * call; onNetworkChange re-runs validation only while it is true.
     */
    var validating = false
    /**
     * Delayed job that shows the loading indicator; cancelled by a new validation or by an
     * availability result, so quick answers never show the spinner.
     */
    var handleCheckJob: Job? = null

    /**
     * Grace period before the loading indicator appears during an availability check.
     */
    val delayDuration = 1.toDuration(DurationUnit.SECONDS)

    /**
     * True when the profile had no handle at first load; it picks the suggestion mode, the logged
     * app view and the setHandle mode.
     */
    var isCreateMode = false
    /**
     * Cleared on configuration changes so that an arriving profile does not overwrite text the
     * user already typed.
     */
    var isFirstLoad = true

    var userProfile: UserProfile? = null

    val eventLogger: ErrorEventSink = ErrorEventSink()
    /**
     * Reports failures through the sink created just above it.
     */
    val errorLogger: ErrorReporter = ErrorReporter(eventLogger)

    companion object {
        const val TAG = ""

        @JvmStatic
        fun newInstance() = IdentityFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.identity_fragment, container, false)
        binding = IdentityFragmentBinding.bind(view)

        val owner = requireActivity()
        val factory = IdentityViewModelFactory()
        // The key is the activity, so every fragment instance in that activity shares the same
        // view model.
        viewModel = ViewModelProvider(owner, factory)[IdentityViewModel::class.java]

        overlayManager = ComposeViewOverlayManager(owner)

        // first load, is not reconfiguration change
        isFirstLoad = savedInstanceState == null

        // Observers are tied to the view lifecycle, so callbacks stop when the view is destroyed
        // and never touch a stale binding.
        viewModel.uiEvents.observe(viewLifecycleOwner) { event -> handleUiEvent(event) }
        viewModel.profile.observe(viewLifecycleOwner, ::onProfileChanged)
        // The observers are registered before the fetch is requested, so the profile result
        // reaches onProfileChanged.
        viewModel.fetchProfilesList()

        viewModel.suggestedHandle.observe(viewLifecycleOwner, ::onHandleTextChanged)
        viewModel.showSuggestHandleTooltip.observe(viewLifecycleOwner, ::onShowTooltipChanged)

        binding.handleToolbar.setNavigationOnClickListener(::onNavigateBack)
        binding.handleCreationButton.setOnClickListener(::onSaveClicked)

        // The on-screen counter limit uses the same maximum that validateHandle enforces.
        binding.handleTextInputLayout.counterMaxLength = viewModel.maxLength
        val btnSuggestHandle = binding.suggestHandleButton
        viewModel.suggestHandleState.observe(viewLifecycleOwner) { state ->
            applySuggestHandleState(btnSuggestHandle, state)
        }
        btnSuggestHandle.setOnClickListener(::onSuggestClicked)

        return binding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Hands the current text to the view model before the framework saves state; with
        // isFirstLoad false after recreation, the profile does not refill the field.
        viewModel.updateEditTextFieldForStateRestore(binding.handleInputField.text.toString())
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Render success is reported only while the fragment is attached to a context.
        context?.run { RenderCompletionReporter.report(this, RenderCompletionReason.Success) }
    }

    /**
     * On a connectivity change, retries validation of the current text only if a check had got far
     * enough to show the loading indicator.
     */
    fun onNetworkChange() {
        if (validating) {
            validateHandle(binding.handleInputField.text.toString())
        }
    }

    /**
     * Sends each view-model event to its handler; a null payload in either event is ignored by the
     * handler.
     */
    fun handleUiEvent(event: IdentityViewModel.Event) {
        when (event) {
            is IdentityViewModel.Event.HandleAvailabilityResult ->
                handleHandleAvailabilityResult(event.status)
            is IdentityViewModel.Event.SetHandleResult ->
                handleSetHandleResult(event.status)
        }
    }

    /**
     * Maps a finished availability check to UI state. Taken, profane and reserved become
     * NOT_AVAILABLE; network, unknown and server failures become HIDE_ERROR, which shows no
     * message; ValidationError becomes INVALID_CHAR. Any other non-Ok code throws.
     */
    fun handleHandleAvailabilityResult(status: CheckHandleAvailabilityRequest.Result?) {
        // The answer has arrived, so the pending delayed spinner must not appear now.
        handleCheckJob?.cancel()
        status?.let {
            if (status.resultCode() != ResultCode.Ok) {
                // the error shown for each failure of the check
                val error = when (status.resultCode()) {
                    ResultCode.HandleTaken, ResultCode.HandleProfane, ResultCode.HandleReserved ->
                        HandleCheckError.NOT_AVAILABLE
                    ResultCode.NetworkError, ResultCode.UnknownError, ResultCode.ServerError ->
                        HandleCheckError.HIDE_ERROR
                    ResultCode.ValidationError ->
                        HandleCheckError.INVALID_CHAR
                    else -> throw NoWhenBranchMatchedException()
                }
                showHandleError(status, error)
            } else {
                showHandleAvailable()
            }
        }
    }

    /**
     * Handles the outcome of a save and undoes the busy state that onSaveClicked applied: the
     * button is enabled again, the spinner hidden and the label unsquashed.
     */
    fun handleSetHandleResult(status: SetHandleRequest.Result?) {

        binding.handleCreationButton.isEnabled = true
        binding.loadingIndicator.visibility = View.GONE
        // onSaveClicked sets the scale to 0 to hide the label behind the spinner; 1 restores it.
        binding.handleCreationButton.textScaleX = 1f

        status?.let {
            // success, no network, a failure of unknown cause, or the server's alert
            when (it.resultCode()) {
                ResultCode.Ok -> {
                    val resultIntent = Intent()
                    // On success the activity returns RESULT_OK to its caller and closes.
                    activity?.setResult(Activity.RESULT_OK, resultIntent)
                    activity?.finish()
                }
                ResultCode.NetworkError -> {
                    showErrorDialog(getString(R.string.error_no_network_title), getString(R.string.error_no_network_message))
                    // The dialog is shown first and the failure is reported afterwards, so both
                    // happen for every offline save, including the one onSaveClicked makes itself.
                    errorLogger.report(
                        ErrorType.network,
                        InterstitialDialogFragment.decodeString(""),
                        StatusCodes.NO_NETWORK,
                        true,
                    )
                }
                ResultCode.UnknownError, ResultCode.ServerError -> {
                    showErrorDialog(getString(R.string.error_login_failure_unknown_title), getString(R.string.error_login_failure_unknown_message))
                    errorLogger.report(
                        ErrorType.network,
                        InterstitialDialogFragment.decodeString(""),
                        StatusCodes.UNKNOWN,
                        true,
                    )
                }
                else -> {
                    // Any other code is treated as a server alert, and its title, message and
                    // button text drive the dialog.
                    showAlertDialog(it.alertFields())
                    // Without an alert code the event logs "-1", so every logged error still
                    // carries a code.
                    val errorCode: String = it.alertFields()?.errorCode ?: (-1).toString()

                    Logger.logEvent(
                        ErrorOccurred(
                            null,
                            ErrorType.network,
                            ErrorDetails(
                                errorCode,
                                errorCode,
                                true,
                                null,
                                arrayOf<String>(InterstitialDialogFragment.decodeString("")),
                            ),
                            NetflixPlatformProvider.gamePlaySessionId,
                        ),
                    )
                }
            }
        }
    }

    /**
     * Puts the field into its error look. Server alert text wins over local strings; INVALID_CHAR,
     * MAX_COUNT_EXCEEDED and TOO_SHORT_COUNT use their own messages, HIDE_ERROR uses an empty one,
     * and anything else, such as NOT_AVAILABLE, gets the not-available message.
     */
    fun showHandleError(
        status: CheckHandleAvailabilityRequest.Result,
        statusCode: HandleCheckError,
    ) {
        val alertData = status.alertFields()
        val errorText =
            alertData?.message?.alertText()?.text
                ?: when (statusCode) {
                    HandleCheckError.INVALID_CHAR ->
                        getString(R.string.handle_error_invalid_character)
                    HandleCheckError.MAX_COUNT_EXCEEDED ->
                        getString(R.string.handle_error_dialog_message_long, viewModel.maxLength)
                    HandleCheckError.TOO_SHORT_COUNT ->
                        getString(R.string.handle_error_dialog_message_short, viewModel.minLength)
                    HandleCheckError.HIDE_ERROR -> ""
                    else -> getString(R.string.handle_error_not_available)
                }
        setHelperOrErrorText(errorText, isError = true)
        // HIDE_ERROR skips the red styling and leaves saving possible, so a failed check does not
        // block the user.
        if (statusCode != HandleCheckError.HIDE_ERROR) {
            binding.handleEntryContainer.setBackgroundResource(R.drawable.handle_input_error_background)
            binding.handleHelperText.setTextColor(
                resources.getColor(R.color.handle_input_text_border_error, null),
            )
            binding.handleCreationButton.isEnabled = false
        } else {
            binding.handleCreationButton.isEnabled = true
        }
        // loadingView is nullable in the binding, so the safe call also covers layouts without it.
        binding.loadingView?.visibility = View.GONE
    }

    /**
     * Returns the field to its neutral look and disables saving until a check marks the handle
     * available.
     */
    fun resetHandleState() {
        setHelperOrErrorText("", isError = false)
        binding.handleHelperText.setTextColor(
            resources.getColor(R.color.primary_text_color, null),
        )
        binding.handleEntryContainer.setBackgroundResource(R.drawable.handle_input_text_background)
        binding.loadingView?.visibility = View.GONE
        binding.handleCreationButton.isEnabled = false
    }

    /**
     * Runs only from the delayed job, so it records that a slow check is in flight before showing
     * the indicator.
     */
    fun visibleLoading() {
        validating = true
        binding.loadingView?.visibility = View.VISIBLE
    }

    /**
     * Called for each profile emission, including null. The input text, the mode and the first
     * suggestion request are set only on first load; the labels, title and description are
     * refreshed every time.
     */
    fun onProfileChanged(profile: UserProfile?) {
        userProfile = profile
        profile?.let { profileData ->
            if (isFirstLoad) {
                binding.handleInputField.setText(profileData.fullHandle)
                // The field was just set to this handle and focus is not considered yet, so
                // padding uses the empty-and-unfocused layout only when there is no handle.
                updateHelperPadding(
                    profileData.fullHandle.isNullOrEmpty(),
                    false,
                )
                if (!profileData.fullHandle.isNullOrEmpty()) {
                    isCreateMode = false
                    // An existing handle means edit mode, where suggestions are only enabled; with
                    // no handle, a suggestion is requested at once.
                    viewModel.enableSuggestHandle()
                } else {
                    isCreateMode = true
                    viewModel.suggestHandle(false, true)
                }
            }

            binding.handleCreationButton.setText(
                getText(
                    if (!profileData.fullHandle.isNullOrEmpty()) {
                        R.string.manage_handle_save_button
                    } else {
                        R.string.handle_creation_button_text
                    },
                ),
            )

            val headerText =
                if (!profileData.fullHandle.isNullOrEmpty()) {
                    getText(R.string.manage_game_handle_title)
                } else {
                    getText(R.string.create_game_handle_title)
                }
            binding.handleTitle.contentDescription = headerText
            binding.handleTitle.text = headerText
        }

        // Uses the stored profile, so a null profile gives the creation description with an empty
        // name.
        val descriptionId =
            if (!userProfile?.fullHandle.isNullOrEmpty()) {
                R.string.handle_management_description_text
            } else {
                R.string.handle_creation_description_text
            }
        val displayName = userProfile?.profileName ?: ""
        // The profile name is placed into the resource string before it is parsed as HTML.
        binding.handleDesc.text =
            Html.fromHtml(
                getString(descriptionId, displayName),
                Html.FROM_HTML_MODE_LEGACY,
            )

        // A watcher is added on each call, bound to this fragment.
        binding.handleInputField.addTextChangedListener(IdentityTextWatcher(this))

        // The focus and learn-more listeners are rebound here because they need the profile's
        // avatar and name.
        setupFocusListener()

        setupLearnMoreListener(
            userProfile?.avatarUrl,
            userProfile?.profileName,
        )
    }

    /**
     * Validates the typed handle in order of cost. Empty text resets; lengths from 1 to
     * minLength-1 are too short; lengths above maxLength are too long; only the rest is matched
     * against the regex and then checked remotely. For example, if minLength is 3, an input of
     * "ab" stops at the too-short branch without a request.
     */
    fun validateHandle(handle: String) {
        binding.handleTextCounter.text =
            getString(R.string.handle_character_counter, handle.length.toString())
        // Any pending suggestion or availability request belongs to older text, so it is cancelled
        // before the new text is judged.
        viewModel.cancelSuggestHandleJob()
        viewModel.cancelHandleAvailabilityCheck()
        handleCheckJob?.cancel()
        var status: CheckHandleAvailabilityRequest.Result
        when (handle.length) {
            0 -> {
                viewModel.cancelHandleAvailabilityCheck()
                resetHandleState()
            }
            in 1 until viewModel.minLength -> {
                // Local validation failures are wrapped in a ValidationError result between start
                // and end calls on the view model, so they are logged like server results.
                viewModel.startValidateInputCLSession()
                status =
                    CheckHandleAvailabilityRequest.Result(
                        ResultCode.ValidationError,
                        viewModel.createAlertFieldsWithErrorCodeForCL(StatusCode.HANDLE_ERROR_200.value.toString()),
                    )
                showHandleError(status, HandleCheckError.TOO_SHORT_COUNT)
                viewModel.endValidateInputCLSession(status)
            }
            in viewModel.maxLength + 1..Int.MAX_VALUE -> {
                status =
                    CheckHandleAvailabilityRequest.Result(
                        ResultCode.ValidationError,
                        viewModel.createAlertFieldsWithErrorCodeForCL(StatusCode.HANDLE_ERROR_200.value.toString()),
                    )
                viewModel.startValidateInputCLSession()
                showHandleError(status, HandleCheckError.MAX_COUNT_EXCEEDED)
                viewModel.endValidateInputCLSession(status)
            }
            else -> {
                if (viewModel.regex.matches(handle)) {
                    // Matching the user's current handle, case ignored, is shown as available
                    // without asking the server.
                    if (userProfile?.fullHandle?.equals(handle, true) == true) {
                        showHandleAvailable()
                    } else {
                        handleCheckJob?.cancel()
                        resetHandleState()
                        // shows the loading indicator if the check takes longer than the delay
                        handleCheckJob = viewLifecycleOwner.lifecycleScope.launch {
                            delay(delayDuration)
                            visibleLoading()
                        }
                        // The answer comes back as a uiEvents event and lands in
                        // handleHandleAvailabilityResult.
                        viewModel.checkHandleAvailability(handle)
                    }
                } else {
                    status =
                        CheckHandleAvailabilityRequest.Result(
                            ResultCode.ValidationError,
                            viewModel.createAlertFieldsWithErrorCodeForCL(StatusCode.HANDLE_ERROR_200.value.toString()),
                        )
                    viewModel.startValidateInputCLSession()
                    showHandleError(status, HandleCheckError.INVALID_CHAR)
                    viewModel.endValidateInputCLSession(status)
                }
            }
        }
        // Cleared at the end of every path; the delayed job can set it again once the spinner
        // shows.
        validating = false
    }

    /**
     * The only place besides HIDE_ERROR that enables the save button during editing.
     */
    fun showHandleAvailable() {
        setHelperOrErrorText(getString(R.string.handle_available_text), isError = false)
        binding.handleEntryContainer.setBackgroundResource(R.drawable.handle_input_available_background)
        binding.handleHelperText.setTextColor(
            resources.getColor(R.color.handle_input_text_border_available, null),
        )
        binding.loadingView?.visibility = View.GONE
        binding.handleCreationButton.isEnabled = true
    }

    fun setupFocusListener() {
        binding.handleInputField.setOnFocusChangeListener { view, hasFocus ->
            onHandleFocusChanged(view, hasFocus)
        }
    }

    fun setupLearnMoreListener(
        avatarUrl: String?,
        profileName: String?,
    ) {
        binding.learnMoreButton.setOnClickListener { view ->
            onLearnMoreClicked(avatarUrl, profileName, view)
        }
    }

    /**
     * A null title falls back to the generic handle error title. The host must be a
     * NetflixActivity because the dialog comes from it.
     */
    fun showErrorDialog(
        title: String?,
        message: String,
    ) {
        val activity = activity as NetflixActivity

        val dialogTitle = title ?: getString(R.string.handle_error_dialog_title)

        activity.displayServiceAgentDialog(
            dialogTitle,
            message,
            ::onErrorDialogDismiss,
            true,
        )
    }

    fun onErrorDialogDismiss() {
    }

    fun showAlertDialog(alertData: AlertFields?) {
        // Shows no dialog when the host is missing or is not a NetflixActivity.
        val activity = activity as? NetflixActivity ?: return
        val alertTitle = alertData?.title?.alertText()?.text
            ?: getString(R.string.handle_error_dialog_title)
        var alertMessage = alertData?.message?.alertText()?.text
            ?: getString(R.string.handle_error_dialog_message_generic)
        // Only the codes -200, -201 and -202 are known; for example "-201" maps to
        // HANDLE_ERROR_201, which is appended on a new line of the message. Other codes show the
        // message alone.
        val code = when (alertData?.errorCode?.toInt()) {
            -200 -> StatusCode.HANDLE_ERROR_200
            -201 -> StatusCode.HANDLE_ERROR_201
            -202 -> StatusCode.HANDLE_ERROR_202
            else -> null
        }
        if (code != null) {
            alertMessage += StringUtils.lineSeparator + getString(
                R.string.error_code,
                code.toString(),
            )
        }

        // The server can set the button text; otherwise the standard OK label is used.
        val buttonLabel =
            alertData?.button?.content()?.alertText()?.text
                ?: getString(R.string.label_ok)
        activity.displayServiceAgentDialog(
            alertTitle,
            alertMessage,
            buttonLabel,
            ::onDialogDismiss,
            true,
        )
    }

    fun onDialogDismiss() {
    }

    fun onHandleFocusChanged(
        view: View,
        hasFocus: Boolean,
    ) {
        // Padding depends on both emptiness and focus, so a focus change alone can move the text.
        updateHelperPadding(binding.handleInputField.text?.isEmpty() == true, hasFocus)
    }

    /**
     * Writes the text to the custom helper view as well as the input layout, and sets exactly one
     * of the layout's helper or error slots so the two never show together.
     */
    fun setHelperOrErrorText(
        text: String?,
        isError: Boolean,
    ) {
        binding.handleHelperText.text = text
        if (isError) {
            binding.handleTextInputLayout.helperText = null
            binding.handleTextInputLayout.error = text
        } else {
            binding.handleTextInputLayout.helperText = text
            binding.handleTextInputLayout.error = null
        }
    }

    /**
     * Logs the tap against the create or edit view according to isCreateMode, then opens the info
     * bottom sheet only while attached to an activity.
     */
    fun onLearnMoreClicked(avatarUrl: String?, profileName: String?, view: View) {
        val clickEvent =
            Selected(
                AppView.learnMoreButton,
                if (isCreateMode) {
                    AppView.createPublicHandle
                } else {
                    AppView.editPublicHandle
                },
                CommandValue.LearnMoreCommand,
                null,
            )

        Logger.logEvent(clickEvent)
        val activity = activity
        if (activity != null) {
            val bottomSheet = InterstitialDialogFragment.newInstance(avatarUrl, profileName)
            bottomSheet.show(activity.supportFragmentManager, InterstitialDialogFragment.decodeString(""))
        }
    }

    /**
     * ENABLED shows a usable button, DISABLED shows it greyed out, and null or any other state
     * hides it completely.
     */
    fun applySuggestHandleState(
        button: AppCompatImageButton,
        state: IdentityViewModel.SuggestHandleState?,
    ) {
        when (state) {
            IdentityViewModel.SuggestHandleState.ENABLED -> {
                button.isEnabled = true
                button.visibility = View.VISIBLE
            }

            IdentityViewModel.SuggestHandleState.DISABLED -> {
                button.isEnabled = false
                button.visibility = View.VISIBLE
            }

            else -> {
                button.isEnabled = false
                button.visibility = View.GONE
            }
        }
    }

    /**
     * Empty suggestions are ignored so they never clear the user's text; so the emptiness flag
     * passed below is always false.
     */
    fun onHandleTextChanged(handleText: String) {
        if (handleText.isNotEmpty()) {
            binding.handleInputField.setText(handleText)
            updateHelperPadding(
                handleText.isEmpty(),
                binding.handleInputField.hasFocus(),
            )
        }
    }

    fun showSuggestHandleTooltip(view: View) {
        // The tooltip sits above the button, offset by 4dp, with the light theme and no margins or
        // elevation; onTooltipShown tells the view model it was shown.
        overlayManager.showTooltip(
            view,
            style =
            HawkinsTooltip.Style(
                theme = Theme.Light,
                position = HawkinsTooltip.Position.Top,
                anchorOffset = 4.dp,
                arrowOffset = 0.dp,
                horizontalMargin = 0.dp,
                verticalMargin = 0.dp,
                elevation = 0.dp,
            ),
            onTooltipShown = ::onTooltipShown,
        ) {
            SuggestHandleTooltipText()
        }
    }

    /**
     * The tooltip needs the button's layout position. If the button has no layout yet, a one-shot
     * global-layout listener waits for the first pass and removes itself before showing the
     * tooltip, so it cannot show twice.
     */
    fun onShowTooltipChanged(shouldShow: Boolean?) {
        if (shouldShow == true) {
            try {
                val btnSuggestHandle = binding.suggestHandleButton

                if (btnSuggestHandle.isLaidOut) {
                    showSuggestHandleTooltip(btnSuggestHandle)
                } else {
                    btnSuggestHandle.viewTreeObserver.addOnGlobalLayoutListener(
                        object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                btnSuggestHandle.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                showSuggestHandleTooltip(btnSuggestHandle)
                            }
                        },
                    )
                }
            } catch (e: Exception) {
                errorLogger.report(
                    ErrorType.identity,
                    InterstitialDialogFragment.decodeString("") + e.message,
                    StatusCodes.GENERIC_FAILURE,
                    false,
                )
            }
        }
    }

    /**
     * Swaps top and bottom padding: an empty, unfocused field gets 2dp on top and 8dp below,
     * otherwise 8dp on top and 2dp below, with 16dp at the sides. Conversion uses the system
     * display metrics; at density 2.0, 16dp becomes 32px, 8dp 16px and 2dp 4px.
     */
    fun updateHelperPadding(
        isHandleEmpty: Boolean,
        hasFocus: Boolean,
    ) {
        if (isHandleEmpty && !hasFocus) {
            binding.handleTextInputLayout.setPadding(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    16f,
                    Resources.getSystem().displayMetrics,
                ).toInt(),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    2f,
                    Resources.getSystem().displayMetrics,
                ).toInt(),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    16f,
                    Resources.getSystem().displayMetrics,
                ).toInt(),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    8f,
                    Resources.getSystem().displayMetrics,
                ).toInt(),
            )
        } else {
            binding.handleTextInputLayout.setPadding(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    16f,
                    Resources.getSystem().displayMetrics,
                ).toInt(),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    8f,
                    Resources.getSystem().displayMetrics,
                ).toInt(),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    16f,
                    Resources.getSystem().displayMetrics,
                ).toInt(),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    2f,
                    Resources.getSystem().displayMetrics,
                ).toInt(),
            )
        }
    }

    fun onSuggestClicked(view: View) {
        // A user-started suggestion; the first argument is true here but false for the automatic
        // request made at first load.
        viewModel.suggestHandle(true, isCreateMode)
    }

    fun onTooltipShown(shown: Boolean) {
        viewModel.suggestHandleTooltipShown()
    }

    /**
     * Saves the typed handle when online and switches the button to its busy look until
     * handleSetHandleResult restores it. A connectivity result that is not exactly true counts as
     * offline.
     */
    fun onSaveClicked(view: View) {
        val isNetworkAvailable = NetworkChecker.isConnected(activity)
        if (isNetworkAvailable == true) {
            viewModel.setHandle(
                binding.handleInputField.text.toString(),
                isCreateMode,
            )
            binding.handleCreationButton.isEnabled = false
            binding.loadingIndicator.visibility = View.VISIBLE
            binding.handleCreationButton.textScaleX = 0f
        } else {
            // Offline saves never reach the view model; a built NetworkError result goes down the
            // same path as a real failure, so the user sees the same dialog.
            val status =
                SetHandleRequest.Result(
                    ResultCode.NetworkError,
                    null,
                    null,
                )
            handleSetHandleResult(status)
        }
    }

    fun onNavigateBack(view: View) {
        // The toolbar's back arrow acts like the system back press on the host activity.
        activity?.onBackPressed()
    }
}
