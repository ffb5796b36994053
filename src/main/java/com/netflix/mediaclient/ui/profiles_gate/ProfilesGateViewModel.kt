package com.netflix.mediaclient.ui.profiles_gate

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile
import kotlinx.coroutines.launch

/**
 * The profiles gate's data: the account's profiles, and what came of a tap on one (a PIN-locked profile
 * asks for its PIN first, [pinRequested]; any other is selected, [selection]).
 */
class ProfilesGateViewModel(private val repository: ProfilesGateRepository) : ViewModel() {
    private val mutableProfiles = MutableLiveData<List<UserProfile>?>()
    val profiles: LiveData<List<UserProfile>?> = mutableProfiles

    private val mutablePinRequested = MutableLiveData<String>()
    val pinRequested: LiveData<String> = mutablePinRequested

    private val mutableSelection = MutableLiveData<UserAgent.ProfileSelectionResult>()
    val selection: LiveData<UserAgent.ProfileSelectionResult> = mutableSelection

    fun fetchProfilesList() {
        viewModelScope.launch { mutableProfiles.value = repository.getProfilesList().profileList }
    }

    fun selectProfile(profile: UserProfile) {
        val guid = profile.profileGuid ?: return
        if (profile.isProfilePinLocked) {
            mutablePinRequested.value = guid
        } else {
            viewModelScope.launch { mutableSelection.value = repository.selectProfile(guid, "") }
        }
    }
}
