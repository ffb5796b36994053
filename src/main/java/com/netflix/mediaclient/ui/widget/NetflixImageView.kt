package com.netflix.mediaclient.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.netflix.nfgsdk.internal.qoe.api.navigation.RenderCompletionListener
import com.netflix.nfgsdk.internal.qoe.api.navigation.RenderCompletionReason

/** An image view that loads its image from a URL (Glide). */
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

    /** Loads [url] (Glide), showing [placeholder] meanwhile and [error] when it fails; tells [renderListener]. */
    @JvmOverloads
    fun showImage(
        url: String?,
        placeholder: Drawable? = null,
        error: Drawable? = null,
        renderListener: RenderCompletionListener? = null,
    ) {
        Glide.with(this).load(url).placeholder(placeholder).error(error).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                renderListener?.onRenderEnded(RenderCompletionReason.Failed)
                return false
            }

            override fun onResourceReady(
                resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean,
            ): Boolean {
                renderListener?.onRenderEnded(RenderCompletionReason.Success)
                return false
            }
        }).into(this)
    }

    /** The view is recycled: its image request is dropped (also after its activity is destroyed). */
    fun onViewRecycled() {
        Glide.with(context.applicationContext).clear(this)
    }

    companion object {
        /** Drawables follow the view's layout direction (API 23 and later). */
        @JvmField
        val SUPPORT_DRAWABLE_LAYOUT_DIRECTION = true
    }
}
