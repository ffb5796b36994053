package com.netflix.nfgsdk.internal.graphql.data.fragment

/** An alert the server sends with an error: title, message, error code and the button's label. */
data class AlertFields(val title: Text?, val message: Text?, val errorCode: String?, val button: Button?) {
    data class Text(private val alertText: AlertText?) {
        fun alertText(): AlertText? = alertText
    }

    data class AlertText(val text: String?)

    data class Button(private val content: Text?) {
        fun content(): Text? = content
    }
}
