package com.netflix.mediaclient.ui.auth

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** Makes the sign-in screens' [SdkAuthViewModel], one per activity, on the platform's account. */
class SdkAuthViewModelFactory(private val activity: FragmentActivity) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SdkAuthViewModel(SdkAuthRepository()) as T
}
