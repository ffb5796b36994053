/*
 * Holds the views of the external web layout: a web view, a view flipper and a toolbar, with the
 * LinearLayout at its root returned by getRoot.
 */
package com.netflix.nfgsdk.databinding

import android.webkit.WebView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBinding
import com.netflix.mediaclient.ui.widget.SafeViewFlipper

/** View binding of layout/external_web.xml. */
class ExternalWebBinding(
    private val rootView: LinearLayout,
    @JvmField val externalWebView: WebView,
    @JvmField val flipper: SafeViewFlipper,
    @JvmField val webToolbar: Toolbar,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
}
