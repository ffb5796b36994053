/*
 * Draws one drawable as a layer over a host view, placed by gravity inside either the whole view
 * or its padded area. Setting a drawable rewires its callback, tint and state, then marks the
 * bounds dirty. onMeasured also marks them dirty, and draw recomputes the bounds from the
 * intrinsic size before drawing. The host must forward state, hotspot, layout-direction and
 * verifyDrawable calls for stateful and animated drawables to work.
 */
package com.netflix.mediaclient.ui.widget

import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import logging.LogTagBase

class DrawableLayer(
    private val view: View,
    private val insidePadding: Boolean = true
) : NetflixImageView.Layer {

    var drawable: Drawable? = null
        set(value) {
            if (field != value) {
                // Detaches the old drawable so it stops invalidating or scheduling work on the
                // view.
                field?.run {
                    callback = null
                    view.unscheduleDrawable(this)
                }
                field = value
                // A new drawable picks up the tint already configured on this layer.
                value?.setTintList(tintList)
                value?.setTintMode(tintMode)
                value?.callback = view
                if (NetflixImageView.SUPPORT_DRAWABLE_LAYOUT_DIRECTION) {
                    value?.layoutDirection = view.layoutDirection
                }
                // Applies the view's current state; layout is requested because the intrinsic size
                // may differ.
                drawableStateChanged()
                mBoundDirty = true
                view.requestLayout()
            }
        }

    var gravity: Int = Gravity.FILL
        set(value) {
            if (field != value) {
                // Missing axes are filled in: CENTER_VERTICAL alone becomes CENTER_VERTICAL or
                // START, and then nothing else changes since the vertical part is set. FILL
                // already has both axes and stays as it is.
                val newValue = when {
                    (value and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0 -> {
                        value or Gravity.START
                    }
                    else -> value
                }
                field = when {
                    (newValue and Gravity.VERTICAL_GRAVITY_MASK) == 0 -> {
                        newValue or Gravity.TOP
                    }
                    else -> newValue
                }
                // Without a drawable, nothing depends on gravity yet.
                if (drawable != null) {
                    view.requestLayout()
                }
            }
        }

    var tintList: ColorStateList? = null
        set(value) {
            if (field != value) {
                field = value
                drawable?.setTintList(value)
            }
        }

    var tintMode: PorterDuff.Mode = PorterDuff.Mode.SRC_IN
        set(value) {
            if (field != value) {
                field = value
                drawable?.setTintMode(value)
            }
        }

    override fun draw(canvas: Canvas) {
        drawable?.run {
            // Bounds are recomputed only after a drawable change or a measure pass, not on every
            // frame.
            if (mBoundDirty) {
                mBoundDirty = false
                // When insidePadding is true the container is the full view rect; otherwise the
                // padding is excluded.
                if (insidePadding) {
                    mContainerRect.set(0, 0, view.width, view.height)
                } else {
                    mContainerRect.set(
                        view.paddingLeft,
                        view.paddingTop,
                        view.width - view.paddingRight,
                        view.height - view.paddingBottom
                    )
                }
                // Example: with a 40x40 intrinsic size, a 100x100 container and CENTER gravity,
                // the bounds are 30,30,70,70.
                Gravity.apply(
                    gravity,
                    intrinsicWidth,
                    intrinsicHeight,
                    mContainerRect,
                    mBoundsRect,
                    view.layoutDirection
                )
                bounds = mBoundsRect
            }
            draw(canvas)
        }
    }

    override fun drawableHotspotChanged(x: Float, y: Float) {
        drawable?.setHotspot(x, y)
    }

    override fun drawableStateChanged() {
        drawable?.run {
            if (isStateful) {
                state = view.drawableState
            }
        }
    }

    /**
     * Prefers the drawable's own direction when supported, and falls back to the view's.
     */
    override fun getLayoutDirection(): Int {
        if (NetflixImageView.SUPPORT_DRAWABLE_LAYOUT_DIRECTION) {
            drawable?.layoutDirection?.let { return it }
        }
        return view.layoutDirection
    }

    override fun setLayoutDirection(dir: Int) {
        if (NetflixImageView.SUPPORT_DRAWABLE_LAYOUT_DIRECTION) {
            drawable?.layoutDirection = dir
        }
    }

    override fun jumpDrawablesToCurrentState() {
        drawable?.run {
            jumpToCurrentState()
        }
    }

    override fun onMeasured(measuredWidth: Int, measuredHeight: Int) {
        mBoundDirty = true
    }

    /**
     * Uses an identity check, so only the current drawable's invalidations are accepted.
     */
    override fun verifyDrawable(who: Drawable): Boolean = who === drawable

    /**
     * Starts as true so the first draw computes the bounds.
     */
    private var mBoundDirty = true
    private val mContainerRect = Rect()
    private val mBoundsRect = Rect()

    companion object : LogTagBase(NetflixDialogFragment.decodeString("IRkmanq[pXM^H"))
}
