// Stands for Google Play services' reCAPTCHA client (not served by a registry). The client answers
// init with a handle for the site key and execute with a token for that key and the action (a failure
// for a closed handle).
package com.google.android.gms.recaptcha

import android.app.Activity
import com.google.android.gms.tasks.Task

class RecaptchaHandle(val siteKey: String)

class RecaptchaAction(val action: String)

class RecaptchaResultData(val tokenResult: String)

class RecaptchaClient internal constructor() {
    fun init(siteKey: String): Task<RecaptchaHandle> =
        Task.success(RecaptchaHandle(siteKey).also { Recaptcha.open.add(it) })

    fun execute(handle: RecaptchaHandle, action: RecaptchaAction): Task<RecaptchaResultData> =
        if (handle !in Recaptcha.open) Task.failure(IllegalStateException("no token"))
        else Task.success(RecaptchaResultData("token-" + handle.siteKey + "-" + action.action))

    fun close(handle: RecaptchaHandle): Task<Boolean> = Task.success(Recaptcha.open.remove(handle))
}

object Recaptcha {
    internal val open = mutableSetOf<RecaptchaHandle>()

    @JvmStatic
    fun getClient(activity: Activity): RecaptchaClient = RecaptchaClient()
}
