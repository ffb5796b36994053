/*
 * Runs PIN-checked profile selection and publishes each outcome to result, which the hosting
 * activity observes. Only the latest attempt is kept: a new call to selectProfile, or
 * cancelPinSelection, cancels the one still in flight.
 */
package com.netflix.mediaclient.ui.profiles_gate.pin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.netflix.mediaclient.service.user.UserAgent
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Selects the profile with the PIN entered; the host shows [result] (the profile, or the PIN error). */
class ProfilePinViewModel(private val repository: IProfilePinRepository) : ViewModel() {
    private val mutableResult = MutableLiveData<UserAgent.ProfileSelectionResult>()
    val result: LiveData<UserAgent.ProfileSelectionResult> = mutableResult
    private var selection: Job? = null

    fun selectProfile(profileId: String, pin: String) {
        selection?.cancel()
        selection = viewModelScope.launch { mutableResult.value = repository.selectProfile(profileId, pin) }
    }

    fun cancelPinSelection() {
        selection?.cancel()
    }
}
