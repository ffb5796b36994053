/*
 * A vertical LinearLayout that inflates profile_view into itself and exposes the child views so a
 * caller can fill in the avatar, name, handle and PIN lock. Inflating with attachToRoot set to
 * true makes the layout's views children of this view. That has to happen before the findViewById
 * lookups in init, which run once.
 */
package com.netflix.mediaclient.ui.profiles_gate

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.netflix.mediaclient.ui.widget.NetflixImageView
import com.netflix.nfgsdk.R

/** One profile of the profiles gate: avatar, name, handle with its icon, PIN lock. */
class ProfileView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val avatar: NetflixImageView
    val profileName: TextView
    val profileHandleContainer: View
    val profileHandleIcon: ImageView
    val profileHandle: TextView
    val pinLock: View

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.profile_view, this, true)
        avatar = findViewById(R.id.profile_avatar)
        profileName = findViewById(R.id.profile_name)
        profileHandleContainer = findViewById(R.id.profile_handle_container)
        profileHandleIcon = findViewById(R.id.profile_handle_icon)
        profileHandle = findViewById(R.id.profile_handle)
        pinLock = findViewById(R.id.profile_pin_lock)
    }
}
