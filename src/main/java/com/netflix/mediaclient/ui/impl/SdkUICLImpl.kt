/*
 * Sends analytics events for the access-button API and the button's UI by building one event per
 * call and passing it to Logger.logEvent. Show and hide requests read the play-session id from
 * NetflixPlatformProvider when they are logged. The error log takes the id as a parameter instead.
 * The object also holds decryptString, whose XOR table is built once and shared by all callers.
 */
package com.netflix.mediaclient.ui.impl

import com.netflix.cl.Logger
import com.netflix.cl.model.AppView
import com.netflix.cl.model.CommandValue
import com.netflix.cl.model.ErrorDetails
import com.netflix.cl.model.event.discrete.Presented
import com.netflix.cl.model.event.discrete.Selected
import com.netflix.cl.model.event.discrete.game.ErrorOccurred
import com.netflix.cl.model.event.discrete.game.mobile.NetflixAccessButtonRequest
import com.netflix.cl.model.game.ErrorType
import com.netflix.mediaclient.service.NetflixPlatformProvider

public object SdkUICLImpl : SdkUICL {

    /**
     * Stays null until the first decryptString call, which fills all 32767 entries. Every later
     * call reuses the table.
     */
    @JvmField
    public var charTable: CharArray? = null

    // XORs each char with a lazily built table of pseudo-random values
    @JvmStatic
    public fun decryptString(input: String): String {
        if (charTable == null) {
            charTable = CharArray(32767)
            var value = 3
            for (index in 0 until 32767) {
                // value never goes negative, so every entry lies in 0..62. XOR with it only ever
                // changes the low six bits of a char.
                value = (value + (value xor index) + 86) % 63
                charTable!![index] = value.toChar()
            }
        }
        val result = CharArray(input.length)
        val chars = input.toCharArray()
        // Entry i masks char i. XOR with the same table twice gives back the input, and an input
        // longer than 32767 chars runs past the table and throws.
        for (index in 0 until input.length) {
            result[index] = (chars[index].code xor charTable!![index].code).toChar()
        }
        return String(result)
    }
    
    /**
     * The message goes into ErrorDetails; a null session id is passed on as is.
     */
    public override fun logNetflixAccessButtonApiError(message: String, gamePlaySessionId: String?) {
        Logger.logEvent(
            ErrorOccurred(
                null,
                ErrorType.netflixAccessButtonApi,
                ErrorDetails(message, null, false, null, null),
                gamePlaySessionId,
            )
        )
    }
    
    public override fun logShowNetflixAccessButtonApi() {
        Logger.logEvent(
            NetflixAccessButtonRequest(
                CommandValue.ShowCommand,
                NetflixPlatformProvider.gamePlaySessionId,
            )
        )
    }
    
    public override fun logHideNetflixAccessButtonApi() {
        Logger.logEvent(
            NetflixAccessButtonRequest(
                CommandValue.HideCommand,
                NetflixPlatformProvider.gamePlaySessionId
            )
        )
    }
    
    /**
     * Presented and Selected both use the same AppView, so both describe the same button.
     */
    public override fun logNetflixAccessButtonPresented() {
        Logger.logEvent(
            Presented(
                AppView.gameNetflixAccessButton,
                false,
                null,
            )
        )
    }
    
    public override fun logNetflixAccessButtonSelected() {
        Logger.logEvent(
            Selected(
                AppView.gameNetflixAccessButton,
                null,
                CommandValue.ViewAccountMenuCommand,
                null
            )
        )
    }
}
