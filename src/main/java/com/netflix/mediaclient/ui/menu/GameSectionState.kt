/*
 * Pairs one game section with its loading state, which defaults to INITIAL; the section data is
 * required and cannot be null. Labels for toString are decoded by initStrings when the companion
 * initializes.
 */
package com.netflix.mediaclient.ui.menu

import com.netflix.games.discovery.models.GameSection

data class GameSectionState(
    val data: GameSection,
    val sectionLoadingState: LoadingState = LoadingState.INITIAL,
){
    companion object{
        lateinit var toStringPrefix:String
        lateinit var dataParamName:String
        lateinit var sectionLoadingStateParamName:String
        lateinit var sectionLoadingStateLabel:String

        init{
            initStrings(false)
        }

        @JvmStatic
        fun initStrings(fromRepackage:Boolean){
            if(fromRepackage){
                initStrings(false)
            }
        
toStringPrefix = decryptString("")
dataParamName = decryptString("")
sectionLoadingStateParamName = decryptString("")
sectionLoadingStateLabel = decryptString("")
        }
    }

    /**
     * Only the prefix and the loading-state label are used here, and the section data is appended
     * through its own toString.
     */
    override fun toString(): String =
        toStringPrefix + data + sectionLoadingStateLabel + sectionLoadingState + ')'
}
