/*
 * Abstract header view that shows the current profile's avatar and a welcome line on top of
 * NotificationsView, with each subclass supplying the avatar and header views from its own
 * inflated layout. Assigning userAgent drives the load. When the agent has a current profile and
 * the device is online, Glide fills the avatar and the header gets HTML-formatted welcome text
 * built from the profile's name. showAnimateWelcomeText then reveals that header and hides it
 * again after ANIMATE_COLLAPSE_TIME_MS.
 */
package com.netflix.mediaclient.ui.game.menubutton.view

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.locale.AppContextProvider
import com.bumptech.glide.Glide
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.util.NetworkChecker
import com.netflix.nfgsdk.R
import com.netflix.nfgsdk.internal.sdknotification.popup.NotificationsView

/**
 * The game menu button header view.
 * Use [GameMenuButtonViewRightAligned] or [GameMenuButtonViewLeftAligned] instead.
 *
 * @see GameMenuButtonViewRightAligned
 * @see GameMenuButtonViewLeftAligned
 */
internal abstract class GameMenuButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : NotificationsView(context, attrs, defStyleAttr) {
    /**
     * Each subclass assigns this in its init from the inflated binding, and the userAgent setter
     * loads the profile image into it.
     */
    abstract var avatar: ImageView
    abstract var headerText: TextView

    /**
     * Every non-null assignment starts a fresh load, while assigning null only stores it and
     * leaves the current avatar and text as they are.
     */
    var userAgent: UserAgent? = null
        /**
         * Set to null in case load should be ignored.
         */
        set(value) {
            field = value
            value?.run {
                if (isUserLoggedIn) getCurrentProfileGuid()
                // With no current profile nothing is loaded and both views keep their earlier
                // content.
                currentProfile?.let { profile ->
                    try {
                        // When offline the setter only logs at debug level and leaves both views
                        // untouched.
                        if (!NetworkChecker.isConnected(context)) {
                            Log.debug(
                                GameMenuButtonViewRightAligned.decryptString(""),
                                GameMenuButtonViewRightAligned.decryptString("")
                            )
                        } else {
                            context?.let {
                                Glide.with(it).load(profile.avatarUrl).into(avatar)
                                // Prefers a non-blank fullHandle, so a null or all-space handle
                                // falls back to profileName.
                                val name = (profile.fullHandle ?: "").takeIf { name -> name.isNotBlank() } ?: profile.profileName
                                // The welcome resource is formatted with the name and parsed in
                                // legacy HTML mode, so markup in the string is rendered, and it is
                                // resolved through the app context from AppContextProvider.
                                headerText.text = Html.fromHtml(
                                    AppContextProvider.getAppContext(context).resources.getString(R.string.welcome_header, name),
                                    Html.FROM_HTML_MODE_LEGACY
                                )
                                // The content description mirrors the header so accessibility
                                // services read the same welcome text.
                                contentDescription = headerText.text
                                requestLayout()
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception from loading, resource lookup or formatting is logged as a
                        // warning with the exception appended and is not rethrown.
                        Log.warn(
                            GameMenuButtonViewRightAligned.decryptString(""),
                            GameMenuButtonViewRightAligned.decryptString("") + e
                        )
                    }
                }
            }
        }

    override fun getBackgroundColor(): Int = ContextCompat.getColor(context, R.color.netflix_button_background)

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both report false.
     */
    val isHeaderTextVisible: Boolean get() = headerText.visibility == View.VISIBLE

    /**
     * Each call posts its own hide, so after repeated calls the text vanishes 3000 ms after the
     * earliest pending call.
     */
    fun showAnimateWelcomeText() {
        headerText.visibility = View.VISIBLE
        postDelayed({
            headerText.visibility = View.GONE
        }, ANIMATE_COLLAPSE_TIME_MS)
    }

    companion object {
        const val ANIMATE_COLLAPSE_TIME_MS = 3000L
        const val INTERPOLATOR_ANIMATION_TENSION = 2.0f
        const val TAG = ""
    }
}
