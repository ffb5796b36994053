/*
 * Shows a network URL from the launch intent in a web view, with a flipper that swaps from a
 * placeholder to the page once a page finishes loading. The companion builds the launch intent: it
 * rejects empty or non-network URLs and attaches the URL, a bundle of device and app parameters,
 * and the screen ordinal. onCreate binds the layout, onStart loads the first URL through loadUrl,
 * and onNewIntent replaces the page in the same web view. ExternalWebViewClient shares
 * startUrlHost and webViewVisible with the activity, ends the render session on success or
 * failure, and reloads links on the start host with the bundle appended as query parameters.
 */
package com.netflix.mediaclient.ui.web_view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.webkit.ConsoleMessage
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBindings

import device.identity.BaseDeviceId

import com.netflix.cl.model.AppView
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.ui.NetflixActivity
import com.netflix.mediaclient.ui.NetflixActivityResult
import com.netflix.mediaclient.ui.NetflixActivityStateManager
import com.netflix.mediaclient.ui.SdkBaseActivity
import com.netflix.mediaclient.ui.widget.SafeViewFlipper
import com.netflix.mediaclient.util.DeviceUtil
import com.netflix.mediaclient.util.IntentUtils
import com.netflix.mediaclient.util.NetworkChecker
import com.netflix.mediaclient.util.StringUtils
import com.netflix.mediaclient.util.WebUtils
import com.netflix.nfgsdk.R
import com.netflix.nfgsdk.databinding.ExternalWebBinding
import com.netflix.nfgsdk.internal.qoe.api.navigation.RenderCompletionReason

import app.events.upload.UncaughtExceptionReporter

open class ExternalLinkActivity : SdkBaseActivity() {
    override val netflixActivityName = NetflixActivityStateManager.NetflixActivityName.ExternalLinkActivity
    /**
     * Assigned only in onCreate, which throws if any of the four views is missing, so every later
     * method can read it.
     */
    lateinit var binding: ExternalWebBinding
    /**
     * Flipped together with each showNext call, so it stays in step with the flipper's current
     * child.
     */
    private var webViewVisible = false
    /**
     * Null until loadUrl runs; onStart treats a non-null value as meaning the page was already
     * loaded, and onNewIntent uses it to request a history reset.
     */
    private var webViewClient: ExternalWebViewClient? = null
    /**
     * Host of the last top-level URL loaded; null when that URL has no host, which makes
     * isStartHost return false for every link.
     */
    private var startUrlHost: String? = null

    override val netflixActivityResult: NetflixActivityResult? get() = NetflixActivityResult.EndUiFlow

    /**
     * Reads the ordinal written by createIntent; a missing extra gives -1 and an out-of-range
     * ordinal makes getOrNull return null, so both cases fall back to the web view screen.
     */
    override val uiScreen: AppView get() = AppView.values().getOrNull(intent.getIntExtra(decryptString(""), -1))?:AppView.webView

    /**
     * Installs both clients and the touch listener, then loads the URL; it also marks a history
     * reset so the first page to finish clears any earlier entries. onStart calls it only while
     * webViewClient is null.
     */
    fun loadUrl(url: String) {
        binding.externalWebView.settings.also { webSettings ->
            WebUtils.configureWebSettings(webSettings)
            binding.externalWebView.webChromeClient = ExternalWebClient()
            webViewClient = ExternalWebViewClient().also {
                binding.externalWebView.webViewClient = it
                it.clearHistory()
            }
            binding.externalWebView.setOnTouchListener { view, event ->
                // Only request focus if we are currently tapping the screen
                if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_UP) {
                    if (!view.hasFocus()) {
                        view.requestFocus()
                    }
                }
                // Return false so that the event continues processing
                false
            }

            Log.info(decryptString(""), decryptString("") + url)
            // Recorded before the load starts, so links followed from the first page are already
            // compared against this host.
            startUrlHost = Uri.parse(url).host
            binding.externalWebView.loadUrl(url)
        }
    }
    /**
     * Steps back through the page history first; the activity's own back handling runs only when
     * there is no earlier entry.
     */
    override fun onBackPressed() {
        if (binding.externalWebView.canGoBackOrForward(-1)) {
            binding.externalWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Remote inspection of web content is turned on only for debuggable builds.
        if (IntentUtils.isDebuggable(this)) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        val view = layoutInflater.inflate(R.layout.external_web, null, false)
        // Id of the view that is checked last, reported if it is missing
        var missingId = R.id.centered_logo
        // Lookups run in this order: logo, web view, flipper, toolbar. The first one that returns
        // null leaves missingId set to its id and skips straight to the throw, so a missing
        // flipper, for example, is reported by the flipper's resource name.
        if (ViewBindings.findChildViewById<ImageView>(view, missingId) != null) {
            // The root is cast directly, so a root that is not a LinearLayout fails here with a
            // cast exception instead of the named report.
            val rootLayout = view as LinearLayout
            missingId = R.id.externalWebView
            val externalWebView = ViewBindings.findChildViewById<WebView>(view, missingId)
            if (externalWebView != null) {
                missingId = R.id.flipper
                val flipper = ViewBindings.findChildViewById<SafeViewFlipper>(view, missingId)
                if (flipper != null) {
                    missingId = R.id.web_toolbar
                    val toolbar = ViewBindings.findChildViewById<Toolbar>(view, missingId)
                    if (toolbar != null) {
                        binding = ExternalWebBinding(rootLayout, externalWebView, flipper, toolbar)
                        setContentView(binding.root)
                        // The toolbar's navigation button calls the superclass back handling
                        // directly, so it leaves without walking the web history the way
                        // onBackPressed does.
                        binding.webToolbar.setNavigationOnClickListener {
                            // back button pressed
                            super.onBackPressed()
                        }
                        // This return is the only way onCreate finishes without throwing.
                        return
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException(decryptString("") + resourceName)
    }

    /**
     * Reuses the running instance and its web view for a newly delivered URL. A missing URL extra
     * is ignored, and a non-network URL is logged; in both cases the current page stays as it is.
     */
    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.warn(decryptString(""), decryptString(""))

        val url = intent.getStringExtra(decryptString(""))
        if (url == null) {
            return
        }
        if (!URLUtil.isNetworkUrl(url)) {
            Log.error(decryptString(""), decryptString("") + url + decryptString(""))
            return
        }

        // Shows the placeholder until onPageFinished shows the web view again, and requests a
        // history reset so back cannot return to the previous page.
        setWebViewVisibility(visible = false)
        webViewClient?.clearHistory()
        // Updated before the load, so parameter appending targets the host of the new URL.
        startUrlHost = Uri.parse(url).host
        binding.externalWebView.loadUrl(url)
    }

    /**
     * A missing URL extra returns without loading or finishing. A non-network URL or a null intent
     * is logged and finishes the activity.
     */
    public override fun onStart() {
        super.onStart()
        // the page is loaded once; later starts keep its navigation and the address of a new intent
        if (webViewClient != null) return
        val intent = intent
        if (intent != null) {
            val url = intent.getStringExtra(decryptString(""))
            if (url == null) {
                return
            } else if (URLUtil.isNetworkUrl(url)) {
                loadUrl(url)
                return
            } else {
                Log.error(decryptString(""), decryptString("") + url + decryptString(""))
            }
        } else {
            Log.warn(decryptString(""), decryptString(""))
        }
        finish()
    }

    /**
     * Acts only when the requested state differs from the current one, so repeated calls with the
     * same value do nothing.
     */
    fun setWebViewVisibility(visible: Boolean) {
        if (visible != webViewVisible) {
            Log.debug(decryptString(""), decryptString("") + webViewVisible)
            binding.flipper.showNext()
            webViewVisible = !webViewVisible
        }
    }

    /**
     * A [android.webkit.WebViewClient] for the external web view.
     *
     **/
    inner class ExternalWebViewClient : WebViewClient() {
        /**
         * Set by clearHistory; consumed by the first onPageFinished whose original URL differs
         * from the one seen last.
         */
        private var clearHistoryPending = false
        /**
         * A repeated finish for the same original URL leaves a pending reset in place.
         */
        private var lastOriginalUrl: String? = null
        /**
         * Appends every bundle key as a query parameter after any that are already present;
         * existing keys are not replaced. For example, a URL ending in ?a=1 with a bundle holding
         * b = "2" ends in ?a=1&b=2.
         */
        fun addParametersToUrl(url:String, gameInfoBundleParams: Bundle): String{
            val uri = Uri.parse(url).buildUpon()
            gameInfoBundleParams.let{ bundle ->
                bundle.keySet().forEach { key ->
                    uri.appendQueryParameter(key,bundle.getString(key))
                }
            }
            return uri.build().toString()
        }
        /**
         * Only records the request; the history is cleared later in onPageFinished, once a new
         * page has finished.
         */
        fun clearHistory() {
            clearHistoryPending = true
        }

        /**
         * Compares hosts ignoring case; a null start host gives false.
         */
        private fun isStartHost(url: Uri): Boolean {
            val host = startUrlHost ?: return false
            return host.equals(url.host, ignoreCase = true)
        }

        override fun onLoadResource(view: WebView, url: String) {
            super.onLoadResource(view, url)
        }

        /**
         * Clears the web view history once after a requested reset, if the original url has changed.
         */
        override fun onPageFinished(view: WebView, url: String) {
            // Uses the web view's original URL, not the url argument, so a redirected load
            // compares by the address it started from.
            val originalUrlInWebView = view.originalUrl
            if(clearHistoryPending && !StringUtils.isSameString(lastOriginalUrl, originalUrlInWebView)) {
                view.clearHistory()
                clearHistoryPending = false
            }
            lastOriginalUrl = originalUrlInWebView
            // Every finished page shows the web view and reports success, whatever the error
            // callbacks reported for the same load.
            setWebViewVisibility(visible = true)
            endRenderNavigationLevelSession(RenderCompletionReason.Success)
            super.onPageFinished(view, url)
        }

        @Suppress("OVERRIDE_DEPRECATION")
        @Deprecated(message = "Use [onReceivedError(WebView, WebResourceRequest, WebResourceError)] instead.")
        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            super.onReceivedError(view, errorCode, description, failingUrl)

            /**
             * Only report the exception if there is an available network.
             */
            if (NetworkChecker.isConnected(this@ExternalLinkActivity)) {
                UncaughtExceptionReporter.reportException(Throwable(decryptString("") + failingUrl + decryptString("") + errorCode + decryptString("") + description))
                endRenderNavigationLevelSession(RenderCompletionReason.Failed)
            }
        }

        /**
         * Same handling as the older overload, plus a formatted log. Unlike onReceivedHttpError,
         * this does not check isForMainFrame, so a failed subresource can also end the session as
         * failed.
         */
        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)

            /**
             * Only report the exception if there is an available network.
             */
            if (NetworkChecker.isConnected(this@ExternalLinkActivity)) {
                val errorMessage = decryptString("") + request.url + decryptString("") + error.errorCode + decryptString("") + error.description
                Log.errorFormatted(decryptString(""), decryptString(""), errorMessage)
                UncaughtExceptionReporter.reportException(Throwable(errorMessage))
                endRenderNavigationLevelSession(RenderCompletionReason.Failed)
            }
        }

        override fun onReceivedHttpError(
            view: WebView,
            request: WebResourceRequest,
            errorResponse: WebResourceResponse
        ) {
            super.onReceivedHttpError(view, request, errorResponse)
            // Only main-frame HTTP errors end the session; the status code is logged for every
            // request.
            if (request.isForMainFrame) endRenderNavigationLevelSession(RenderCompletionReason.Failed)
            Log.info(decryptString(""), decryptString("") + errorResponse.statusCode)
        }

        /**
         * Intercepts a link only when the intent carries the parameter bundle and the link's host
         * matches the start host. It then loads the link with the bundle appended and returns
         * true, which cancels the original navigation. In every other case it returns false, so
         * the web view loads the link as is.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            intent.getBundleExtra(decryptString(""))?.also { gameInfoBundle ->
                request?.takeIf { isStartHost(it.url) }?.also { webRequest ->
                    try {
                        val uri = webRequest.url.toString()
                        val finalUrl = addParametersToUrl(uri, gameInfoBundle)
                        view?.loadUrl(finalUrl)
                        return true
                    } catch (e: Exception) {
                        Log.error(decryptString(""), decryptString(""))
                        return false
                    }
                }
            }
            return false
        }
    }

    companion object {
        /**
         * An empty URL, or one that is not http or https, throws IllegalArgumentException here, so
         * startActivity fails in the caller before any activity launches.
         */
        private fun createIntent(context: Context, url: String, playerId: String?, appView: AppView): Intent {
            if(StringUtils.isEmpty(url)) throw IllegalArgumentException(decryptString(""))
            if(!URLUtil.isNetworkUrl(url)) throw IllegalArgumentException(decryptString("") + url + decryptString(""))

            return Intent(context, ExternalLinkActivity::class.java).also { intent ->
                intent.putExtra(decryptString(""), url)
                // This bundle is what shouldOverrideUrlLoading later appends to links on the start
                // host.
                intent.putExtra(decryptString(""), createArgsBundle(context, playerId))
                // Stored as an ordinal; uiScreen turns it back into an AppView.
                intent.putExtra(decryptString(""), appView.ordinal)
            }
        }

        /**
         * Every value is a string. The player entry is left out when playerId is null, and the SDK
         * level is stored as decimal text, so 33 becomes "33".
         */
        private fun createArgsBundle(context: Context, playerId: String?): Bundle {
            return Bundle().apply {
                if (playerId != null) putString(decryptString(""), playerId)
                putString(decryptString(""), decryptString(""))
                putString(decryptString(""), context.getApplicationContext().getPackageName())
                putString(decryptString(""), BaseDeviceId.get())
                putString(decryptString(""), DeviceUtil.getDeviceType(context))
                putString(decryptString(""), decryptString(""))
                putString(decryptString(""), Build.VERSION.SDK_INT.toString())
            }
        }

        /**
         * Launches an activity to load a url in a web view.
         * @param activity The {@link Activity} used to launch the url.
         * @param url The url to load in the WebView.
         */

        fun startActivity(activity: Activity, url: String, playerId: String? = null, appView: AppView, netflixActivitySessionKey: String) =
                activity.startActivity(createIntent(activity, url, playerId, appView).also {intent ->
                    NetflixActivity.addNetflixActivitySessionKey(intent, netflixActivitySessionKey)
                })
    }

    /**
     * A [android.webkit.WebChromeClient] used in the external web view that logs console messages.
     */
    inner class ExternalWebClient : WebChromeClient() {
        /**
         * Returns true after logging the message, line number and source, marking the message as
         * handled.
         */
        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            Log.debug(decryptString(""), consoleMessage.message() + decryptString("") + consoleMessage.lineNumber() + decryptString("") + consoleMessage.sourceId())
            return true
        }
    }
}
