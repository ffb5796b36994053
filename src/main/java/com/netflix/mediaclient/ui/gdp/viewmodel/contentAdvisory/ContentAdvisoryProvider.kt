/*
 * ContentAdvisoryProvider picks a CountryContentAdvisoryProvider for an advisory board, caches one
 * instance per board, and forwards icon lookups to it. A null board goes to a shared fallback
 * provider. It also holds decryptString, which the companions of ContentAdvisory and
 * ContentAdvisoryIcon call to build their labels. Its key table is built on first use and kept in
 * xorKeyTable.
 */
package com.netflix.mediaclient.ui.gdp.viewmodel.contentAdvisory

import android.content.Context
import java.util.Locale

object ContentAdvisoryProvider {
    /**
     * On a cache miss the lambda runs at once: it builds the provider for the board, stores it in
     * the map and reads it back. GRAC, GRAC_18 and GRAC_19 each get their own
     * GRACContentAdvisoryProvider instance under their own key.
     */
    fun getProvider(advisoryBoard: AdvisoryBoard?): CountryContentAdvisoryProvider {
        advisoryBoard ?: return fallbackProvider

        return providersByBoard[advisoryBoard] ?: {
            val provider = when (advisoryBoard) {
                AdvisoryBoard.ZA -> ZACountryContentAdvisoryProvider()
                AdvisoryBoard.BRAZIL -> BRCountryContentAdvisoryProvider()
                AdvisoryBoard.KMRB -> KOCountryContentAdvisoryProvider()
                AdvisoryBoard.BBFC -> UKCountryContentAdvisoryProvider()
                AdvisoryBoard.KFCB -> KenyaCountryContentAdvisoryProvider()
                AdvisoryBoard.NICAM -> NLCountryContentAdvisoryProvider()
                AdvisoryBoard.NZ -> NZCountryContentAdvisoryProvider()
                AdvisoryBoard.PEGI -> PEGIContentAdvisoryProvider()
                AdvisoryBoard.IARC -> IARCContentAdvisoryProvider()
                AdvisoryBoard.ESRB -> ESRBContentAdvisoryProvider()
                AdvisoryBoard.ES -> ESCountryContentAdvisoryProvider()
                AdvisoryBoard.USK -> USKContentAdvisoryProvider()
                AdvisoryBoard.ACB -> ACBContentAdvisoryProvider()
                AdvisoryBoard.GRAC -> GRACContentAdvisoryProvider()
                AdvisoryBoard.GRAC_18 -> GRACContentAdvisoryProvider()
                AdvisoryBoard.GRAC_19 -> GRACContentAdvisoryProvider()
                AdvisoryBoard.BR_PLAY -> BRPLAYContentAdvisoryProvider()
            }
            providersByBoard[advisoryBoard] = provider
            providersByBoard[advisoryBoard]
        }.invoke() ?: fallbackProvider
    }

    /**
     * Get the rating icon resource id for the given rating information.
     */
    fun getRatingIconResource(
        context: Context,
        ratingDetails: RatingDetails,
        small: Boolean = false
    ): Int? {
        // The board comes from ratingDetails, so details with a null board are handled by the
        // fallback provider.
        val provider = getProvider(
            advisoryBoard = ratingDetails.advisoryBoard,
        )
        return provider.getRatingIconResource(
            context = context,
            ratingDetails = ratingDetails,
            small = small,
        )
    }

    fun getAdvisoryIconResource(
        context: Context,
        advisoryBoard: AdvisoryBoard,
        iconId: String,
    ): Int? {
        val provider = getProvider(
            advisoryBoard = advisoryBoard
        )
        return provider.getAdvisoryIconResource(
            context = context,
            id = iconId.uppercase(Locale.US),
        )
    }

    private val providersByBoard = mutableMapOf<AdvisoryBoard, CountryContentAdvisoryProvider>()
    private val fallbackProvider = TwoLineContentAdvisoryProvider()

    var xorKeyTable: CharArray? = null

    /**
     * Each char is XORed with the key entry at the same index, so the result has the input's
     * length and applying the method twice returns the input. The table has 32767 entries, so
     * longer input would throw ArrayIndexOutOfBoundsException. Each entry comes from the previous
     * entry and its index, reduced modulo 63.
     */
    fun decryptString(data: String): String {
        val sizeRange = (0 until 32767)
        val keyTable = xorKeyTable ?: let {
            var prevByte = 3
            sizeRange.map {
                prevByte = (prevByte + (prevByte xor it) + 16) % 63
                prevByte.toChar()
            }.toCharArray()
        }.also { xorKeyTable = it }

        val keyArr = CharArray(data.length)
        val dataArr = data.toCharArray()
        for (i in data.indices) {
            keyArr[i] = (dataArr[i].code xor keyTable[i].code).toChar()
        }
        return String(keyArr)
    }
}
