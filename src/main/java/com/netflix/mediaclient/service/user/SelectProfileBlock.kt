/*
 * Checks a profile selection in a fixed order and switches the account only when every check
 * passes. The guid must match a stored profile, which needs a gamer access token and a cached
 * key-exchange entry; a session id must exist; a pin-locked profile needs the exact PIN stored for
 * it. Each failure logs and returns its status code with no profile, and success flushes pending
 * CL events before switching.
 */
package com.netflix.mediaclient.service.user

import com.netflix.cl.Logger
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.util.StringUtils
import app.drm.msl.MslKeyExchangeAgent
import kotlinx.coroutines.CoroutineScope
import app.events.upload.TelemetryAgent
import app.status.StatusCodes

private val logTag = StringDecodingContinuation.decodeString("")
private val startLogPrefix = StringDecodingContinuation.decodeString("")
private val profileNotFoundPrefix = StringDecodingContinuation.decodeString("")
private val nullGuidMessage = StringDecodingContinuation.decodeString("")
private val missingTokenPrefix = StringDecodingContinuation.decodeString("")
private val rejectedProfilePrefix = StringDecodingContinuation.decodeString("")
private val emptySessionPrefix = StringDecodingContinuation.decodeString("")
private val pinWrongMessage = StringDecodingContinuation.decodeString("")
private val pinOkMessage = StringDecodingContinuation.decodeString("")
private val pinNotLockedMessage = StringDecodingContinuation.decodeString("")
private val flushTag = StringDecodingContinuation.decodeString("")
private val flushMessage = StringDecodingContinuation.decodeString("")

/**
 * Builds the coroutine block that checks a profile selection step by step and,
 * once every check passes, switches the account manager to that profile.
 */
internal fun selectProfileBlock(
    profileGuid: String?,
    owner: UserAgentImpl,
    pin: String?
): suspend CoroutineScope.() -> UserAgent.ProfileSelectionResult = block@{
    Log.error(logTag, startLogPrefix + profileGuid)

    val profiles = owner.accountManager.profiles
    // A missing profile list and an empty guid both give no profile, so they fail like an unknown
    // guid, with PROFILE_SELECTION_FAILED.
    val profile = if (profiles == null) {
        null
    } else if (StringUtils.isEmpty(profileGuid)) {
        null
    } else {
        profiles.find { profileGuid == it.profileGuid }
    }

    if (profile == null) {
        Log.error(logTag, profileNotFoundPrefix + profileGuid)
        return@block owner.buildResult(StatusCodes.PROFILE_SELECTION_FAILED, null)
    }

    if (profileGuid == null) {
        Log.error(logTag, nullGuidMessage)
        return@block owner.buildResult(StatusCodes.PROFILE_SELECTION_FAILED, null)
    }

    if (profile.gamerAccessToken == null) {
        Log.error(logTag, missingTokenPrefix + profileGuid)
        return@block owner.buildResult(StatusCodes.MISSING_ACCESS_TOKEN, null)
    }

    // A profile with a token but no cached key-exchange entry is still refused, as
    // PROFILE_NOT_ALLOWED.
    if (!(owner.dataAgent as MslKeyExchangeAgent).hasCachedEntry(profileGuid)) {
        Log.error(logTag, rejectedProfilePrefix + profileGuid)
        return@block owner.buildResult(StatusCodes.PROFILE_NOT_ALLOWED, null)
    }

    val sessionId = owner.accountManager.sessionStore.sessionId
    if (StringUtils.isEmpty(sessionId)) {
        Log.error(logTag, emptySessionPrefix + sessionId)
        return@block owner.buildResult(StatusCodes.PROFILE_SELECTION_FAILED, null)
    }

    if (profile.isProfilePinLocked) {
        val requiredPin = owner.accountManager.pinStore.pins[profile.profileGuid]
        // A missing stored PIN also fails, so a locked profile with no synced PIN cannot be
        // selected; stored 1234 with pin 1234 passes, while null or 4321 gives WRONG_PIN.
        if (requiredPin == null || requiredPin != pin) {
            Log.error(logTag, pinWrongMessage)
            return@block owner.buildResult(StatusCodes.WRONG_PIN, null)
        }
        Log.debug(logTag, pinOkMessage)
    } else {
        Log.debug(logTag, pinNotLockedMessage)
    }

    val eventLogger = owner.eventLogger as TelemetryAgent
    Log.debug(flushTag, flushMessage)
    // Reading the lateinit logger fails fast if it was never set up
    eventLogger.eventLogger
    // The flush runs before switchProfile, so events queued so far are sent before the profile
    // changes.
    Logger.flush()

    owner.accountManager.switchProfile(profile, profileGuid)
    // Success, like each failure, carries no profile in its result.
    owner.buildResult(StatusCodes.OK, null)
}
