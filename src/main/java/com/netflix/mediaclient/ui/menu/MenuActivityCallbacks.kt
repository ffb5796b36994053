package com.netflix.mediaclient.ui.menu

/** What MenuActivity does for the menu fragments it hosts. */
interface MenuActivityCallbacks {
    fun onNetworkChange()
    fun fetchProfilesList()
    fun refreshProfilesList()
    fun showLoadingScreen()
    fun hideLoadingScreen()
    fun willStartHandleCreationFlow(): Boolean
}
