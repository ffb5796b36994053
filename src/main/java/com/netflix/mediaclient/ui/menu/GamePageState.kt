/*
 * Holds the UI state of a game page: the loaded page, which is null until it arrives, the page's
 * loading state, and one state per game section. New instances start at INITIAL with no sections.
 * The companion decodes label strings at class load, and toString joins them with the field
 * values.
 */
package com.netflix.mediaclient.ui.menu

import com.netflix.games.discovery.models.GamePage

data class GamePageState(
    val data: GamePage? = null,
    val pageLoadingState: LoadingState = LoadingState.INITIAL,
    val gameSectionsStates: List<GameSectionState> = emptyList(),
){
    companion object{
        lateinit var pageLoadingStateParamName:String
        lateinit var toStringPrefix:String
        lateinit var pageLoadingStateLabel:String
        lateinit var gameSectionsParamName:String
        lateinit var gameSectionsLabel:String

        init{
            initStrings(false)
        }

        @JvmStatic
        fun initStrings(fromRepackage:Boolean){
            if(fromRepackage){
                initStrings(false)
            }
        
pageLoadingStateParamName = decryptString("")
toStringPrefix = decryptString("")
pageLoadingStateLabel = decryptString("")
gameSectionsParamName = decryptString("")
gameSectionsLabel = decryptString("")
        }
    }

    /**
     * Each section state is printed through the list's string form, which calls that section's own
     * toString.
     */
    override fun toString(): String =
        toStringPrefix + data + pageLoadingStateLabel + pageLoadingState + gameSectionsLabel + gameSectionsStates + ')'
}
