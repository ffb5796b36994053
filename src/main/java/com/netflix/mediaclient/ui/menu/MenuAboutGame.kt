/*
 * Carries the values shown on a game's about screen: the esn, the SDK and game versions, and an
 * optional build version. Its companion decodes seven label strings through decryptString when the
 * class loads. JvmStatic lets Java callers run initStrings again as a static method.
 */
package com.netflix.mediaclient.ui.menu

/***
 * used to store game information for about this game
 */
data class MenuAboutGame(
    val esn: String,
    val sdkVersion: String,
    val gameVersion: String,
    val gameBuildVersion: String? = null
) {
    companion object{
        lateinit var gameVersionParamName:String
        lateinit var gameVersionLabel:String
        lateinit var sdkVersionParamName:String
        lateinit var esnParamName:String
        lateinit var toStringPrefix:String
        lateinit var gameBuildVersionLabel:String
        lateinit var sdkVersionLabel:String

        init{
            initStrings(false)
        }

        @JvmStatic
        fun initStrings(fromRepackage:Boolean){
            if(fromRepackage){
                initStrings(false)
            }
        
gameVersionParamName = decryptString("")
gameVersionLabel = decryptString("")
sdkVersionParamName = decryptString("")
toStringPrefix = decryptString("")
gameBuildVersionLabel = decryptString("")
sdkVersionLabel = decryptString("")
esnParamName = decryptString("")
        }
    }

    /**
     * A missing gameBuildVersion is printed as null. The labels are already set here, because the
     * companion init runs before any instance is built.
     */
    override fun toString(): String =
        toStringPrefix + esn + sdkVersionLabel + sdkVersion + gameVersionLabel + gameVersion +
            gameBuildVersionLabel + gameBuildVersion + ')'
}
