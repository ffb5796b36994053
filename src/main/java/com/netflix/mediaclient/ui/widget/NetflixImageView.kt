package com.netflix.mediaclient.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** An image view that also draws extra layers (a drawable over the image, for instance). */
open class NetflixImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    /** Something drawn over the image, told of the view's state, size and layout direction. */
    interface Layer {
        fun draw(canvas: Canvas)
        fun drawableHotspotChanged(x: Float, y: Float)
        fun drawableStateChanged()
        fun getLayoutDirection(): Int
        fun setLayoutDirection(dir: Int)
        fun jumpDrawablesToCurrentState()
        fun onMeasured(measuredWidth: Int, measuredHeight: Int)
        fun verifyDrawable(who: Drawable): Boolean
    }

    private val layers = mutableListOf<Layer>()

    fun addLayer(layer: Layer) {
        layers.add(layer)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        layers.forEach { it.draw(canvas) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        layers.forEach { it.onMeasured(measuredWidth, measuredHeight) }
    }

    override fun drawableHotspotChanged(x: Float, y: Float) {
        super.drawableHotspotChanged(x, y)
        layers.forEach { it.drawableHotspotChanged(x, y) }
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        layers?.forEach { it.drawableStateChanged() }
    }

    override fun onRtlPropertiesChanged(layoutDirection: Int) {
        super.onRtlPropertiesChanged(layoutDirection)
        layers?.forEach { it.setLayoutDirection(layoutDirection) }
    }

    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        layers?.forEach { it.jumpDrawablesToCurrentState() }
    }

    override fun verifyDrawable(dr: Drawable): Boolean =
        super.verifyDrawable(dr) || layers?.any { it.verifyDrawable(dr) } == true

    companion object {
        /** Drawables follow the view's layout direction (API 23 and later). */
        @JvmField
        val SUPPORT_DRAWABLE_LAYOUT_DIRECTION = true
    }
}
