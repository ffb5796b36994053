/*
 * Builds the handle-availability query with the handle as its only variable, and parses the
 * server's JSON reply. parse reads the result code and an optional alert, which alertFieldsOf maps
 * into AlertFields through the shared Gson instance.
 */
package com.netflix.nfgsdk.internal.playeridentity.network

import com.apollographql.apollo3.api.Query
import com.netflix.mediaclient.util.JsonUtils
import com.netflix.nfgsdk.internal.graphql.data.fragment.AlertFields
import org.json.JSONObject
import resultcode.ResultCode
import schema.JsonQuery

/** Asks whether [handle] can be had; the server answers with a result code and, on refusal, an alert. */
class CheckHandleAvailabilityRequest(handle: String) :
    JsonQuery<CheckHandleAvailabilityRequest.Result>(NAME, DOCUMENT, mapOf("handle" to handle)) {

    /**
     * getJSONObject, getString and valueOf all throw when a field is missing or the result name is
     * not a ResultCode. Only the alert may be absent, which gives null.
     */
    override fun parse(data: JSONObject): Result = data.getJSONObject("checkHandleAvailability").let {
        Result(ResultCode.valueOf(it.getString("result")), alertFieldsOf(it.optJSONObject("alert")))
    }

    class Result(private val resultCode: ResultCode, private val alertFields: AlertFields?) : Query.Data {
        fun resultCode(): ResultCode = resultCode

        fun alertFields(): AlertFields? = alertFields
    }

    companion object {
        const val NAME = "CheckHandleAvailability"
        /**
         * The dollar signs are escaped so that Kotlin keeps $handle as literal text for GraphQL.
         */
        const val DOCUMENT = "query CheckHandleAvailability(\$handle: String!) { checkHandleAvailability(handle: \$handle) " +
            "{ result alert { title { alertText { text } } message { alertText { text } } errorCode " +
            "button { content { alertText { text } } } } } }"

        /** The alert of an answer, read in AlertFields' own shape. */
        fun alertFieldsOf(alert: JSONObject?): AlertFields? =
            alert?.let { JsonUtils.gson.fromJson(it.toString(), AlertFields::class.java) }
    }
}
