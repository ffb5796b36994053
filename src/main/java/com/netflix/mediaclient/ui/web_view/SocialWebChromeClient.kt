/*
 * Holds the string decoder used across this package and a chrome client that logs page console
 * output. decryptString XORs each character with a key table built on first use.
 */
package com.netflix.mediaclient.ui.web_view

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

import com.netflix.mediaclient.Log

import logging.LogTagBase

/**
 * Shared cache, null until the first decryptString call fills it.
 */
private var keyTable: CharArray? = null

/**
 * Decodes an encoded string by XOR with a lazily generated key table.
 */
fun decryptString(s: String): String {
    var table = keyTable
    if (table == null) {
        // Each character position has its own key, so inputs longer than 32767 characters index
        // past the table.
        table = CharArray(32767)
        var value = 3
        for (index in 0 until 32767) {
            value = (value + (value xor index) + 77) % 63
            table[index] = value.toChar()
        }
        keyTable = table
    }
    val result = CharArray(s.length)
    val source = s.toCharArray()
    for (index in 0 until s.length) {
        result[index] = (source[index].code xor table[index].code).toChar()
    }
    return String(result)
}

class SocialWebChromeClient : WebChromeClient() {

    // record all console message for debug
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        // Joins the message, line and source into one debug entry.
        val message = consoleMessage.message() + decryptString("") + consoleMessage.lineNumber() + decryptString("") + consoleMessage.sourceId()
        Log.debug(logTag, message ?: decryptString(""))
        return true
    }

    companion object : LogTagBase(decryptString(""))
}
