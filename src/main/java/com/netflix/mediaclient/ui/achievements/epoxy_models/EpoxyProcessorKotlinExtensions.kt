/*
 * Adds ModelCollector builder functions that create a generated card model, run the caller's
 * lambda on it and add the configured model. decryptString turns each input character into the XOR
 * of that character with a key table entry at the same index. The key table is built on the first
 * call and kept in xorKeyTable for every later caller, including the companions of
 * AchievementCardModel. initStrings runs when this file's class is initialized.
 */
package com.netflix.mediaclient.ui.achievements.epoxy_models

import com.airbnb.epoxy.ModelCollector

var modelInitializerParamName = ""
var collectorParamName = ""
/**
 * Shared and null until the first decryptString call fills it.
 */
@JvmField var xorKeyTable: CharArray? = null


inline fun ModelCollector.achievementCard(modelInitializer: AchievementCardModelBuilder.() -> Unit) {
  // The initializer runs on the new model before add, so the collector only gets the configured
  // model.
  add(AchievementCardModel_().apply(modelInitializer))
}

fun initStrings(reverse: Boolean = false) {
    if (reverse) initStrings()
    modelInitializerParamName = decryptString("")
    collectorParamName = decryptString("")
}

// Runs initStrings() when this file's class is initialized.
private val stringsInitialized = initStrings()

inline fun ModelCollector.offline(modelInitializer: OfflineModelBuilder.() -> Unit) {
  add(OfflineModel_().apply(modelInitializer))
}


fun decryptString(string: String): String {
    // The table holds Short.MAX_VALUE entries, each taken from a running seed that is reduced
    // modulo 63.
    val xorTable: CharArray = xorKeyTable ?: CharArray(Short.MAX_VALUE.toInt()).also { xorKeyTable = it }.apply {
        var seed = 3
        for (i in indices) {
            seed = (seed + (seed xor i) + 8) % 63
            this[i] = seed.toChar()
        }
    }
    val stringCharArray = string.toCharArray()
    val oldChars = CharArray(string.length)
    for (i in oldChars.indices) {
        // oldChars starts as all zero chars, so each slot ends up as exactly the XOR of the input
        // char and the key char.
        oldChars[i] = oldChars[i] + (stringCharArray[i].code xor xorTable[i].code)
    }

    return String(oldChars)
}
