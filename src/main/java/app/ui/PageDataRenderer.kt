/*
 * Renders a page element as a lazy Compose list by asking the renderer, cast to RendererScope, to
 * emit each section into the list scope. Both Content variants remember a list state and build a
 * full-width LazyColumn. Each appends one extra item only when renderItems returns RenderSkip,
 * then hands the same state to ObserveListState. The padded variant appends a header and the
 * unpadded one appends a footer. The companion keeps its own XOR decoding table, separate from the
 * table in StatsCollector.
 */
package app.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.netflix.depp.api.RendererContext
import com.netflix.depp.impl.pinot.model.ServerElementPageData
import element.ServerElementType
import render.ElementRenderer
import render.Renderer
import render.RenderNone
import render.RenderResult
import render.RenderSkip
import renderer.RendererScope

class PageDataRenderer : ElementRenderer<ServerElementType> {
	@Composable
	fun Content(
		renderer: Renderer,
		rendererContext: RendererContext,
		serverElement: ServerElementType,
		values: PaddingValues,
		modifier: Modifier
	) {
		val listState = rememberLazyListState()
		LazyColumn(
			modifier = modifier.fillMaxWidth(),
			state = listState,
			contentPadding = values
		) {
			// The header item is added after any sections already emitted into this list scope, so
			// it appears after them.
			if (renderItems(renderer, rendererContext, serverElement, this, Modifier) == RenderSkip) {
				item { PageHeaderContent(serverElement) }
			}
		}
		(renderer as RendererScope).ObserveListState(rendererContext, serverElement, listState)
	}

	@Composable
	override fun Content(
		renderer: Renderer,
		rendererContext: RendererContext,
		serverElement: ServerElementType,
		modifier: Modifier
	) {
		val listState = rememberLazyListState()
		LazyColumn(modifier = modifier.fillMaxWidth(), state = listState) {
			if (renderItems(renderer, rendererContext, serverElement, this, Modifier) == RenderSkip) {
				item { PageFooterContent(serverElement) }
			}
		}
		(renderer as RendererScope).ObserveListState(rendererContext, serverElement, listState)
	}

	override fun renderItems(
		renderer: Renderer,
		rendererContext: RendererContext,
		serverElement: ServerElementType,
		listScope: LazyListScope,
		modifier: Modifier
	): RenderResult {
		return when (serverElement) {
			is ServerElementPageData.PageData -> {
				// Stops at the first section that reports RenderSkip.
				for (section in serverElement.sections) {
					// A skipping section ends the walk at once, so later sections are not emitted
					// and the footer check below is never reached.
					if ((renderer as RendererScope).renderSection(rendererContext, listScope, section) == RenderSkip) {
						return RenderSkip
					}
				}
				// Once every section is emitted, an enabled footer action outside preview still
				// returns RenderSkip, which makes Content add its extra item; otherwise RenderNone
				// adds nothing.
				if (serverElement.metadata.footer?.action?.isEnabled == true && !rendererContext.isPreview) {
					return RenderSkip
				}
				RenderNone
			}
		}
	}

	companion object {
		@JvmField
		var decodeTable: CharArray? = null

		// XORs each char with a key table that is built once on first use.
		@JvmStatic
		fun decodeText(s: String): String {
			var table = decodeTable
			if (table == null) {
				table = CharArray(32767)
				var key = 3
				for (i in 0 until 32767) {
					key = (key + (key xor i) + 72) % 63
					table[i] = key.toChar()
				}
				decodeTable = table
			}
			val chars = CharArray(s.length)
			for (i in s.indices) {
				chars[i] = (s[i].code xor table[i].code).toChar()
			}
			return String(chars)
		}
	}
}
