/*
 * Defines the discovery page's CL logging and one implementation of it. Page requests and errors
 * go to the text log, while selections, clicks, detail openings and impressions become Selected or
 * Presented events on the CL Logger. A click's event carries a copy of its tracking info with the
 * request id added. Impressions are deduplicated by the JSON text of their tracking info for the
 * life of the instance.
 */
package com.netflix.games.discovery.cl

import com.netflix.cl.Logger
import com.netflix.cl.model.AppView
import com.netflix.cl.model.TrackingInfo
import com.netflix.cl.model.event.discrete.Presented
import com.netflix.cl.model.event.discrete.Selected
import com.netflix.mediaclient.Log
import java.util.Collections
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import tracking.TrackingInfoMerger

/** CL logging of the discovery page: requests, errors, selections, clicks and impressions of its games. */
interface DiscoveryCl {
    fun logPageRequested()
    fun logError(message: String)
    fun requestId(): String
    fun logSelection(trackingInfo: TrackingInfo)
    fun logClick(requestId: String, trackingInfo: TrackingInfo)
    fun logGameDetailsOpened(trackingInfo: TrackingInfo)
    fun logImpression(trackingInfo: TrackingInfo)
}

/** Logs through the CL [Logger]; each item's impression once. */
class DiscoveryClImpl : DiscoveryCl {
    val playButtonImpressionLogged = AtomicBoolean(false)
    /**
     * Holds the JSON text of each impression already logged; the synchronized wrapper makes add
     * atomic across threads, so one text is logged once even under concurrent calls.
     */
    private val impressions = Collections.synchronizedSet(HashSet<String>())

    override fun logPageRequested() {
        Log.info(TAG, "discovery page requested")
    }

    override fun logError(message: String) {
        Log.error(TAG, message)
    }

    override fun requestId(): String = UUID.randomUUID().toString()

    override fun logSelection(trackingInfo: TrackingInfo) {
        Logger.logEvent(Selected(AppView.boxArt, AppView.netflixGameMenu, null, trackingInfo))
    }

    override fun logClick(requestId: String, trackingInfo: TrackingInfo) {
        // Parses the tracking info's JSON text into a new object before adding requestId, so the
        // caller's tracking info stays unchanged; for example {"row":1} becomes
        // {"row":1,"requestId":"…"}.
        val withRequest = TrackingInfo { jsonCopy(trackingInfo).put("requestId", requestId) }
        Logger.logEvent(Selected(AppView.gameDetails, AppView.netflixGameMenu, null, withRequest))
    }

    override fun logGameDetailsOpened(trackingInfo: TrackingInfo) {
        Logger.logEvent(Presented(AppView.gameDetails, false, trackingInfo))
    }

    override fun logImpression(trackingInfo: TrackingInfo) {
        // add returns false for a text already present, so two infos with equal JSON log a single
        // impression, while infos that differ in any field, such as rank, each log once.
        if (impressions.add(trackingInfo.toJSONObject().toString())) {
            Logger.logEvent(Presented(AppView.boxArt, false, trackingInfo))
        }
    }

    private companion object {
        const val TAG = "DiscoveryCl"
        fun jsonCopy(info: TrackingInfo) = org.json.JSONObject(info.toJSONObject().toString())
    }
}
