package com.netflix.mediaclient.ui.menu.discoverylanding.compose.common

/** Whether the discovery page can reach the network. */
enum class InternetState { ONLINE, OFFLINE }
