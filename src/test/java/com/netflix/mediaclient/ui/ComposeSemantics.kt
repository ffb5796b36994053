package com.netflix.mediaclient.ui

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import org.robolectric.Shadows.shadowOf

/** The semantics nodes of the first Compose view under the view [rootId] of [activity], laid out. */
@OptIn(ExperimentalComposeUiApi::class)
fun composeNodes(activity: Activity, rootId: Int): List<SemanticsNode> = generateSequence(listOf<View>(activity.findViewById(rootId))) { views ->
    views.flatMap { v -> (v as? ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) }.orEmpty() }.ifEmpty { null }
}.flatten().filterIsInstance<ComposeView>().first()
    .let { (it.getChildAt(0) as ViewRootForTest).apply { measureAndLayoutForTest() }.semanticsOwner.getAllSemanticsNodes(true) }

fun List<SemanticsNode>.texts() = flatMap { n -> n.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text } }

/** Taps the clickable node that holds [text], as a player does, and runs what the tap posted. */
fun List<SemanticsNode>.click(text: String) {
    first { n -> n.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { it.text == text } }
        .let { node -> generateSequence(node) { it.parent }.first { SemanticsActions.OnClick in it.config } }
        .config[SemanticsActions.OnClick].action!!.invoke()
    shadowOf(Looper.getMainLooper()).idle()
}
