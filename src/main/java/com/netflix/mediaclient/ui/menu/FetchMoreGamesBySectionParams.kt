/*
 * Holds the inputs for one request that fetches more games within a section: a request id, the
 * section's cursor and index, and an optional entity cursor. Its companion fills text labels
 * through decryptString when the class first loads, and toString joins those labels with the field
 * values.
 */
package com.netflix.mediaclient.ui.menu

/***
 * Parameters for fetching more games for a section
 */

data class FetchMoreGamesBySectionParams(
    val requestId: String,
    val sectionCursor: String,
    val sectionIndex: Int,
    val entityCursor: String?
){
    companion object{
        lateinit var requestIdParamName:String
        lateinit var sectionCursorParamName:String
        lateinit var toStringPrefix:String
        lateinit var sectionCursorLabel:String
        lateinit var entityCursorLabel:String
        lateinit var sectionIndexLabel:String

        init{
            initStrings(false)
        }

        @JvmStatic
        fun initStrings(fromRepackage:Boolean){
            // With true, this first runs the false pass and then assigns every field again below,
            // so each label gets the same decoded value either way.
            if(fromRepackage){
                initStrings(false)
            }
        
entityCursorLabel = decryptString("")
sectionIndexLabel = decryptString("")
sectionCursorParamName = decryptString("")
sectionCursorLabel = decryptString("")
requestIdParamName = decryptString("")
toStringPrefix = decryptString("")
        }
    }

    /**
     * A null entityCursor is appended as the text null.
     */
    override fun toString(): String =
        toStringPrefix + requestId + sectionCursorLabel + sectionCursor + sectionIndexLabel + sectionIndex +
            entityCursorLabel + entityCursor + ')'
}
