package render

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.netflix.depp.api.RendererContext

/** What renders the elements of a server page. */
interface Renderer

/** How rendering an element went: [RenderSkip] stops the rendering of the rest, [RenderNone] carries on. */
sealed interface RenderResult

object RenderSkip : RenderResult

object RenderNone : RenderResult

/** Renders one kind of server element, whole ([Content]) or as items of a list ([renderItems]). */
interface ElementRenderer<T> {
    @Composable
    fun Content(renderer: Renderer, rendererContext: RendererContext, serverElement: T, modifier: Modifier)

    fun renderItems(
        renderer: Renderer,
        rendererContext: RendererContext,
        serverElement: T,
        listScope: LazyListScope,
        modifier: Modifier,
    ): RenderResult
}
