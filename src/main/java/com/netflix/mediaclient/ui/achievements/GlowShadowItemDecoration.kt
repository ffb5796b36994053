/*
 * Pads every side of each item by 6 dp, converted to whole pixels once at construction: at density
 * 2.0 that is 12 px.
 */
package com.netflix.mediaclient.ui.achievements

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Leaves room around each achievement card for its glow. */
class GlowShadowItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val space = (6 * context.resources.displayMetrics.density).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(space, space, space, space)
    }
}
