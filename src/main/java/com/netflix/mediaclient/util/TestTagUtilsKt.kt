package com.netflix.mediaclient.util

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId

/**
 * Adds a test tag to a Compose modifier for UI testing.
 * Also enables the test tag as resource ID in semantics.
 *
 * @param tag The test tag string
 * @return A new modifier with the test tag
 */
@OptIn(ExperimentalComposeUiApi::class)
fun Modifier.addTestTag(tag: String): Modifier {
    return this
        .testTag(tag)
        .semantics(mergeDescendants = false) {
            testTagsAsResourceId = true
        }
}
