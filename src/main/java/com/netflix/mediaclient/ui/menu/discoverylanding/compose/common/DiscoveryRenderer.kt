/*
 * A RendererScope that draws discovery page data for PageDataRenderer: each list section becomes a
 * titled horizontal row of text tiles, and other sections add nothing. Tiles report their first
 * showing and their clicks to the event handler. When the last tile of a row with a cursor is
 * composed, the row asks for more games. When the page list scrolls to its end and the page has a
 * next-page cursor, it asks for more sections. Drawing and paging therefore meet in the handler,
 * which receives the section or page to continue.
 */
package com.netflix.mediaclient.ui.menu.discoverylanding.compose.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.netflix.depp.api.RendererContext
import com.netflix.depp.impl.pinot.model.ServerElementEntityData
import com.netflix.depp.impl.pinot.model.ServerElementPageData
import com.netflix.depp.impl.pinot.model.ServerElementSectionData
import com.netflix.mediaclient.ui.menu.discoverylanding.DiscoveryMenuFragmentEventHandler
import com.netflix.mediaclient.ui.menu.discoverylanding.DiscoveryMenuFragmentEventHandler.Event
import element.ServerElementType
import render.RenderNone
import render.RenderResult
import renderer.RendererScope

/**
 * Renders the discovery page's sections as rows of game tiles: a tile's click and first showing go to
 * [eventHandler], and the end of a row or of the page asks for what comes after its cursor.
 */
class DiscoveryRenderer(private val eventHandler: DiscoveryMenuFragmentEventHandler) : RendererScope {
    override fun renderSection(
        rendererContext: RendererContext,
        listScope: LazyListScope,
        section: ServerElementSectionData,
    ): RenderResult {
        // Sections that are not lists add no item. The section key is the item key, so keys must
        // be unique across the page, since a lazy list rejects duplicate keys.
        if (section is ServerElementSectionData.ListSection) {
            listScope.item(key = section.key) { SectionRow(section) }
        }
        return RenderNone
    }

    @Composable
    private fun SectionRow(section: ServerElementSectionData.ListSection) {
        Column(Modifier.padding(vertical = 8.dp)) {
            BasicText(section.title.orEmpty(), Modifier.padding(8.dp), TextStyle(color = Color.White))
            LazyRow {
                itemsIndexed(section.entities) { index, entity ->
                    EntityTile(entity)
                    // Only the last tile triggers paging, and only while the section has a cursor.
                    // For example, with 10 entities, composing index 9 asks once for the section's
                    // next games.
                    if (index == section.entities.lastIndex && section.cursor != null) {
                        // Keyed on the cursor, so a new cursor after more games arrive can ask
                        // again, while recomposition with the same cursor does not.
                        LaunchedEffect(section.cursor) { eventHandler.handleEvent(Event.FetchMoreGamesForSection(section)) }
                    }
                }
            }
        }
    }

    @Composable
    private fun EntityTile(entity: ServerElementEntityData) {
        // Read during composition, because the click lambda cannot read composition locals.
        val context = LocalContext.current
        // Sent once per entry into composition; a tile scrolled out of the row and back in is
        // reported again.
        LaunchedEffect(entity) { eventHandler.handleEvent(Event.EntityImpression(entity)) }
        BasicText(
            entity.entity.title.orEmpty(),
            Modifier.padding(4.dp).size(96.dp).background(Color.DarkGray).padding(8.dp).testTag(TILE_TAG)
                .clickable { eventHandler.handleEvent(Event.EntityClicked(entity, context)) },
            TextStyle(color = Color.White),
        )
    }

    @Composable
    override fun ObserveListState(rendererContext: RendererContext, serverElement: ServerElementType, listState: LazyListState) {
        // Only page data that has a next-page cursor is watched; anything else draws nothing here.
        val page = serverElement as? ServerElementPageData.PageData ?: return
        val cursor = page.page.pageInfo?.nextPage?.cursor ?: return
        // derivedStateOf is re-evaluated on every layout change, but recomposition happens only
        // when atEnd flips.
        val atEnd by remember(listState) {
            derivedStateOf {
                val info = listState.layoutInfo
                // At the end when the last visible item is the list's last. For example, with 12
                // items, it is at the end once index 11 is visible. An empty list never counts as
                // at the end.
                info.totalItemsCount > 0 && (info.visibleItemsInfo.lastOrNull()?.index ?: -1) >= info.totalItemsCount - 1
            }
        }
        // Fires once per cursor while at the end. Scrolling away removes the effect, so coming
        // back to the end with the same cursor asks again.
        if (atEnd) LaunchedEffect(cursor) { eventHandler.handleEvent(Event.FetchMoreSection(page)) }
    }

    companion object {
        /**
         * Test tag set on every tile, so UI tests can find them.
         */
        const val TILE_TAG = "discovery_tile"
    }
}
