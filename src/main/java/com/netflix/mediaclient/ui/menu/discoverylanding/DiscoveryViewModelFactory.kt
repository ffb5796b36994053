/*
 * ViewModel factory for the discovery landing. Whatever class is asked for, it builds a
 * DiscoveryViewModel from the session repository, CL logger and menu type it was given, with an
 * unchecked cast.
 */
package com.netflix.mediaclient.ui.menu.discoverylanding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.netflix.games.discovery.cl.DiscoveryCl
import com.netflix.mediaclient.ui.menu.MenuSettingType
import session.SessionRepository

/** Makes the discovery landing's [DiscoveryViewModel], its page read through the session repository. */
internal class DiscoveryViewModelFactory(
    private val sessionRepository: SessionRepository,
    private val discoveryCl: DiscoveryCl,
    private val menuSettingType: MenuSettingType,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        DiscoveryViewModel(sessionRepository, discoveryCl, menuSettingType) as T
}
