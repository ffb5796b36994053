/*
 * Builds the profiles gate view model, backed by a new repository, for the view model provider.
 * Any other requested class is rejected with an exception whose message was decoded when the
 * factory class was initialised.
 */
package com.netflix.mediaclient.ui.profiles_gate

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ProfilesGateViewModelFactory : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a requested supertype of ProfilesGateViewModel, and that
        // request still receives this view model.
        if (modelClass.isAssignableFrom(ProfilesGateViewModel::class.java)) {

            @Suppress("UNCHECKED_CAST")
            return ProfilesGateViewModel(
                ProfilesGateRepositoryImpl()
            ) as T
        }

        throw IllegalArgumentException(unsupportedModelMessage)
    }
    companion object {
        /**
         * Runs during class initialisation, so the message is set before create can throw.
         */
        init {
            initStrings(false)
        }

        // Decodes the factory's strings; when forced, it runs a nested pass first.
        @JvmStatic
        fun initStrings(force: Boolean) {
            if (force) {
                initStrings(false)
            }
            unsupportedModelMessage = ProfilesGateRepositoryImpl.decodeString("")
            modelClassParamName = ProfilesGateRepositoryImpl.decodeString("")
        }


        private lateinit var unsupportedModelMessage: String
        private lateinit var modelClassParamName: String
    }
}
