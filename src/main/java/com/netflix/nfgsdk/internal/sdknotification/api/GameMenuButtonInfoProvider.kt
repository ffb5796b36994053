package com.netflix.nfgsdk.internal.sdknotification.api

/**
 * The source of the game's menu-button state that the games menu reads.
 */
interface GameMenuButtonInfoProvider
