package com.netflix.nfgsdk.internal.graphql.data

import com.apollographql.apollo3.api.Query
import com.netflix.mediaclient.util.JsonUtils
import org.json.JSONObject
import schema.JsonQuery

/** Fetches the sign-in configuration (reCAPTCHA site key and timeout, the sign-in options). */
class NgpLoginConfigurationQuery :
    JsonQuery<NgpLoginConfigurationQuery.Data>(NAME, DOCUMENT, emptyMap()) {

    override fun parse(data: JSONObject): Data = JsonUtils.gson.fromJson(data.toString(), Data::class.java)

    /** The configuration; [configuration] and [settings] are its parts the sign-in needs. */
    data class Data(val label: String?, val items: List<String>?, val ngpConfig: NgpConfig?) : Query.Data {
        fun configuration(): NgpConfig? = ngpConfig

        fun settings(): LoginConfig? = ngpConfig?.loginConfig
    }

    data class NgpConfig(val loginConfig: LoginConfig?)

    data class LoginConfig(val recaptchaSiteKey: String?, val recaptchaTimeout: Int?, val countries: List<Country>? = null)

    /** A country the phone sign-in offers, with its dialing code. */
    data class Country(private val countryId: String?, private val displayName: String?, private val dialingCode: DialingCode?) {
        fun countryId() = countryId

        fun displayName() = displayName

        fun dialingCode() = dialingCode
    }

    data class DialingCode(private val value: String?) {
        fun value() = value
    }

    companion object {
        const val NAME = "NgpLoginConfiguration"
        const val DOCUMENT = "query NgpLoginConfiguration " +
            "{ label items ngpConfig { loginConfig { recaptchaSiteKey recaptchaTimeout countries { countryId displayName dialingCode { value } } } } }"
    }
}
