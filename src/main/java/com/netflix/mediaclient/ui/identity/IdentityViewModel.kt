/*
 * Holds the game handle screen's state and runs its server calls through IdentityRepositoryImpl in
 * viewModelScope. The results of availability checks and saves go out as Events on a
 * SingleLiveEvent, so each is delivered once. The profile, the suggested handle, the suggest
 * button's state and the tooltip flag are LiveData that the screen observes. A new suggestion or
 * availability check cancels the one still running, so only the latest can publish. The suggest
 * button is disabled while a suggestion is fetched and is enabled again when the fetch ends or is
 * cancelled.
 */
package com.netflix.mediaclient.ui.identity

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.netflix.cl.Logger
import com.netflix.cl.model.AppView
import com.netflix.cl.model.event.session.Presentation
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile
import com.netflix.mediaclient.ui.SingleLiveEvent
import com.netflix.nfgsdk.internal.graphql.data.fragment.AlertFields
import com.netflix.nfgsdk.internal.playeridentity.network.CheckHandleAvailabilityRequest
import com.netflix.nfgsdk.internal.playeridentity.network.SetHandleRequest
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import resultcode.ResultCode

/**
 * The game handle screen's data: the current profile, the handle rules, availability checks, the server's
 * suggestion (with a tooltip shown once), and saving the handle.
 */
class IdentityViewModel(private val repository: IdentityRepositoryImpl) : ViewModel() {
    sealed class Event {
        data class HandleAvailabilityResult(val status: CheckHandleAvailabilityRequest.Result?) : Event()
        data class SetHandleResult(val status: SetHandleRequest.Result?) : Event()
    }

    /**
     * HIDDEN until enableSuggestHandle first runs; DISABLED only while a suggestion job is
     * running.
     */
    enum class SuggestHandleState { ENABLED, DISABLED, HIDDEN }

    enum class HandleCheckError { NOT_AVAILABLE, HIDE_ERROR, INVALID_CHAR, MAX_COUNT_EXCEEDED, TOO_SHORT_COUNT }

    /**
     * Handle rules for the screen to check against. For example, "ab" is shorter than minLength,
     * and with Regex.matches "a-b" fails on the hyphen.
     */
    val minLength = 3
    val maxLength = 16
    val regex = Regex("[A-Za-z0-9_]+")

    private val events = SingleLiveEvent<Event>()
    val uiEvents: LiveData<Event> = events
    private val mutableProfile = MutableLiveData<UserProfile?>()
    val profile: LiveData<UserProfile?> = mutableProfile
    private val mutableSuggestedHandle = MutableLiveData<String>()
    val suggestedHandle: LiveData<String> = mutableSuggestedHandle
    private val mutableShowTooltip = MutableLiveData<Boolean?>()
    val showSuggestHandleTooltip: LiveData<Boolean?> = mutableShowTooltip
    private val mutableSuggestState = MutableLiveData<SuggestHandleState?>(SuggestHandleState.HIDDEN)
    val suggestHandleState: LiveData<SuggestHandleState?> = mutableSuggestState

    private var suggestJob: Job? = null
    private var checkJob: Job? = null
    /**
     * Id of the CL session opened around an availability check; null when no session is open.
     */
    private var validateSession: Long? = null
    /**
     * Once true, enableSuggestHandle no longer raises the tooltip.
     */
    private var tooltipShown = false
    private var enteredText: String? = null

    fun fetchProfilesList() {
        viewModelScope.launch { mutableProfile.value = repository.currentProfile() }
    }

    fun updateEditTextFieldForStateRestore(text: String) {
        enteredText = text
    }

    fun enableSuggestHandle() {
        mutableSuggestState.value = SuggestHandleState.ENABLED
        // The tooltip is asked for every time the button is enabled, until
        // suggestHandleTooltipShown is called.
        if (!tooltipShown) mutableShowTooltip.value = true
    }

    /** Asks the server for a free handle ([userClicked]: the button; else on opening in [isCreateMode]). */
    fun suggestHandle(userClicked: Boolean, isCreateMode: Boolean) {
        // The earlier job is cancelled first, so a slower earlier answer cannot overwrite a newer
        // one.
        suggestJob?.cancel()
        mutableSuggestState.value = SuggestHandleState.DISABLED
        suggestJob = viewModelScope.launch {
            // A null suggestion keeps the last suggested handle, but the button is enabled again
            // either way.
            repository.suggestHandle()?.let { mutableSuggestedHandle.value = it }
            enableSuggestHandle()
        }
    }

    fun cancelSuggestHandleJob() {
        suggestJob?.cancel()
        // Only DISABLED is turned back into ENABLED; HIDDEN stays hidden, so cancelling before any
        // suggestion does not show the button.
        if (mutableSuggestState.value == SuggestHandleState.DISABLED) mutableSuggestState.value = SuggestHandleState.ENABLED
    }

    fun cancelHandleAvailabilityCheck() {
        checkJob?.cancel()
    }

    fun suggestHandleTooltipShown() {
        tooltipShown = true
        mutableShowTooltip.value = false
    }

    fun startValidateInputCLSession() {
        validateSession = Logger.startSession(Presentation(AppView.createPublicHandle, null))
    }

    fun endValidateInputCLSession(result: CheckHandleAvailabilityRequest.Result) {
        Logger.endSession(validateSession)
        validateSession = null
    }

    fun createAlertFieldsWithErrorCodeForCL(errorCode: String): AlertFields? = AlertFields(null, null, errorCode, null)

    fun checkHandleAvailability(handle: String) {
        // Only the newest check reaches uiEvents, because an older job cancelled mid-request never
        // posts its result.
        checkJob?.cancel()
        checkJob = viewModelScope.launch {
            startValidateInputCLSession()
            val result = repository.checkHandleAvailability(handle)
            endValidateInputCLSession(result)
            events.value = Event.HandleAvailabilityResult(result)
        }
    }

    fun setHandle(handle: String, isCreateMode: Boolean) {
        viewModelScope.launch {
            val result = repository.setHandle(handle)
            // After a successful save, the profile is read again so observers see the new handle.
            // The event goes out at once, before that reload finishes.
            if (result.resultCode() == ResultCode.Ok) fetchProfilesList()
            events.value = Event.SetHandleResult(result)
        }
    }
}

/**
 * Whatever modelClass is asked for, this factory builds an IdentityViewModel with a new
 * repository; the cast to T is unchecked.
 */
class IdentityViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = IdentityViewModel(IdentityRepositoryImpl()) as T
}
