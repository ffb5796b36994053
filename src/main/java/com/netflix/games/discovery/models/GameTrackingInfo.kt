package com.netflix.games.discovery.models

import com.google.gson.TypeAdapter
import com.netflix.cl.model.TrackingInfo
import com.netflix.mediaclient.util.JsonUtils
import org.json.JSONObject

/** Where a game shown on a page came from (its video, the page request, row and rank); travels as its JSON. */
data class GameTrackingInfo(
    val videoId: Int,
    val videoKey: String,
    val requestId: String,
    val row: Int,
    val rank: Int,
    val trackId: Int?,
    val imageKey: String?,
) : TrackingInfo {
    override fun toJSONObject(): JSONObject = JSONObject(toString())

    override fun toString(): String = jsonSerializer.toJson(this)

    companion object {
        val jsonSerializer: TypeAdapter<GameTrackingInfo> = JsonUtils.gson.getAdapter(GameTrackingInfo::class.java)

        fun parse(json: String): GameTrackingInfo = jsonSerializer.fromJson(json)
    }
}
