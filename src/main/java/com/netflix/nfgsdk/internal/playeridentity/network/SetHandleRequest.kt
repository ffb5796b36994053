/*
 * Sends the SetHandle GraphQL mutation with the profile GUID and handle as its variables, and
 * parse turns the setHandle object of the reply into a Result. The alert is decoded by the helper
 * that CheckHandleAvailabilityRequest also uses.
 */
package com.netflix.nfgsdk.internal.playeridentity.network

import com.apollographql.apollo3.api.Mutation
import com.netflix.nfgsdk.internal.graphql.data.fragment.AlertFields
import org.json.JSONObject
import resultcode.ResultCode
import schema.JsonMutation
import schema.str

/** Saves [handle] as the profile's game handle; the answer has the result code, an alert and the saved handle. */
class SetHandleRequest(profileGuid: String, handle: String) :
    JsonMutation<SetHandleRequest.Result>(NAME, DOCUMENT, mapOf("profileGuid" to profileGuid, "handle" to handle)) {

    /**
     * getJSONObject and getString throw a JSONException when setHandle or its result is missing,
     * while a missing alert only gives null alert fields.
     */
    override fun parse(data: JSONObject): Result = data.getJSONObject("setHandle").let {
        Result(
            ResultCode.valueOf(it.getString("result")),
            CheckHandleAvailabilityRequest.alertFieldsOf(it.optJSONObject("alert")),
            it.str("handle"),
        )
    }

    class Result(private val resultCode: ResultCode, private val alertFields: AlertFields?, @Suppress("unused") private val handle: String?) :
        Mutation.Data {
        fun resultCode(): ResultCode = resultCode

        fun alertFields(): AlertFields? = alertFields
    }

    companion object {
        const val NAME = "SetHandle"
        /**
         * The dollar signs are escaped so that Kotlin keeps $profileGuid and $handle as GraphQL
         * variables; the fields asked for are the ones parse reads.
         */
        const val DOCUMENT = "mutation SetHandle(\$profileGuid: String!, \$handle: String!) " +
            "{ setHandle(profileGuid: \$profileGuid, handle: \$handle) { result handle alert { title { alertText { text } } " +
            "message { alertText { text } } errorCode button { content { alertText { text } } } } } }"
    }
}
