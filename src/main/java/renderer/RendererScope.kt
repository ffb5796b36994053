package renderer

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import com.netflix.depp.api.RendererContext
import com.netflix.depp.impl.pinot.model.ServerElementSectionData
import element.ServerElementType
import render.Renderer

/** A renderer of a page's sections, that also follows the scrolling of the page's list. */
interface RendererScope : Renderer {
    fun renderSection(rendererContext: RendererContext, listScope: LazyListScope, section: ServerElementSectionData): render.RenderResult

    @Composable
    fun ObserveListState(rendererContext: RendererContext, serverElement: ServerElementType, listState: LazyListState)
}
