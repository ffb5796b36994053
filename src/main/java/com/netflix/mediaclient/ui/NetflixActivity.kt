package com.netflix.mediaclient.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.play.core.splitcompat.SplitCompat
import com.netflix.cl.Logger
import com.netflix.cl.model.AppView
import com.netflix.cl.model.event.session.action.RenderNavigationLevel
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.mediaclient.service.error.AlertDialogDescriptor
import com.netflix.mediaclient.service.user.UserLocaleRepository
import com.netflix.mediaclient.ui.NetflixActivityStateManager.NetflixActivityName
import com.netflix.mediaclient.ui.widget.AlertDialogFactory
import com.netflix.mediaclient.ui.widget.UpdateDialog
import com.netflix.mediaclient.util.DeviceUtil
import com.netflix.mediaclient.util.showDialog
import com.netflix.nfgsdk.R
import com.netflix.nfgsdk.internal.qoe.api.navigation.RenderCompletionReason
import localization.LocaleConfigurator
import navigation.RenderNavigationSession
import java.util.Locale

/**
 * Base class for Netflix activities.
 */
abstract class NetflixActivity : AppCompatActivity() {

  open val origination: AppView?
    get() = null
  abstract val netflixActivityName: NetflixActivityName
  abstract val netflixActivityResult: NetflixActivityResult?
  abstract val uiScreen: AppView

  var mainHandler: Handler? = null

  private val dialogLock = Object()
  private var currentDialog: UpdateDialog? = null
  val navigationSession = RenderNavigationSession()

  private val finishReceiver: Lazy<FinishNetflixActivitiesReceiver> = lazy {
    FinishNetflixActivitiesReceiver(this)
  }

  private val sessionKeys = mutableSetOf<String>() // Session keys of every intent delivered to this activity

  override fun applyOverrideConfiguration(newConfig: Configuration) {
    val locale: Locale? = if (NetflixPlatformProvider.getNetflixPlatform() != null) {
      UserLocaleRepository.getInstance(baseContext).getUserLocale().locale
    } else {
      Log.error(SingleLiveEvent.decryptString(""), SingleLiveEvent.decryptString(""))
      null
    }
    val configuration = LocaleConfigurator.applyLocale(newConfig, locale)
    Log.debug(SingleLiveEvent.decryptString(""), SingleLiveEvent.decryptString("") + configuration)
    super.applyOverrideConfiguration(configuration)
  }

  public override fun attachBaseContext(newBase: Context) {
    super.attachBaseContext(newBase)
    val locale: Locale? = if (NetflixPlatformProvider.getNetflixPlatform() != null) {
      UserLocaleRepository.getInstance(newBase).getUserLocale().locale
    } else {
      Log.error(SingleLiveEvent.decryptString(""), SingleLiveEvent.decryptString(""))
      null
    }
    applyOverrideConfiguration(LocaleConfigurator.applyLocale(Configuration(), locale))
    try {
      SplitCompat.install(applicationContext)
    } catch (e: Throwable) {
      // Installation failures are ignored
    }
  }

  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    if (NetflixPlatformProvider.getNetflixPlatform() == null) {
      // Without an initialized Netflix platform, redirect and finish.
      val redirectIntent = DeviceUtil.createRedirectIntent(this)
      Log.error(SingleLiveEvent.decryptString(""), SingleLiveEvent.decryptString(""))
      if (redirectIntent != null) {
        Log.debug(SingleLiveEvent.decryptString(""), SingleLiveEvent.decryptString(""))
        startActivity(redirectIntent)
      }
      finish()
    }

    mainHandler = Handler(Looper.getMainLooper())
    NetflixActivityStateManager.onNetflixActivityCreate(this)
    registerSessionKey(intent)

    LocalBroadcastManager.getInstance(this)
      .registerReceiver(
        finishReceiver.value,
        IntentFilter(SingleLiveEvent.decryptString(""))
      )
  }

  public override fun onDestroy() {
    super.onDestroy()

    LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver.value)

    currentDialog?.dismiss()
    currentDialog = null

    // Results are only delivered when the activity is finishing.
    if (isFinishing) {
      val result = netflixActivityResult ?: run {
        Log.debug(SingleLiveEvent.decryptString(""), SingleLiveEvent.decryptString(""))
        NetflixActivityResult.EndWithMissingResult
      }
      // Notify every waiting parent flow of the captured result.
      sessionKeys.forEach { key ->
        Log.debug(
          SingleLiveEvent.decryptString(""),
          SingleLiveEvent.decryptString("") + key + SingleLiveEvent.decryptString("") + result
        )
        NetflixActivityResultHolder.notifyResult(key, result)
      }
    }
  }

  public override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    Log.debug(
      SingleLiveEvent.decryptString(""),
      SingleLiveEvent.decryptString("") + intent.getStringExtra(SingleLiveEvent.decryptString(""))
    )
    registerSessionKey(intent)
  }

  /**
   * Register this intent's session key.  This is required to deliver the result
   * when the Activity is going away.
   */
  fun registerSessionKey(intent: Intent) {
    val netflixActivitySessionKey =
      intent.getStringExtra(SingleLiveEvent.decryptString("")) ?: throw IllegalStateException(
      SingleLiveEvent.decryptString("") + netflixActivityName + SingleLiveEvent.decryptString("")
    )
    sessionKeys.add(netflixActivitySessionKey)
    Log.debug(
      SingleLiveEvent.decryptString(""),
      SingleLiveEvent.decryptString("") + netflixActivitySessionKey
    )
    Log.debug(SingleLiveEvent.decryptString(""), SingleLiveEvent.decryptString("") + sessionKeys)
  }

  /**
   * Notifies [NetflixActivityStateManager] that this activity was finished explicitly.
   */
  override fun finish() {
    super.finish()

    NetflixActivityStateManager.onNetflixActivityExplicitFinish(netflixActivityName)
  }

  public override fun onStart() {
    super.onStart()

    NetflixActivityStateManager.onNetflixActivityStart(this)
  }

  public override fun onStop() {
    super.onStop()

    NetflixActivityStateManager.onNetflixActivityStop(this)
  }

  fun displayDialog(builder: UpdateDialog.Builder?): Dialog? {
    return if (builder != null && !isFinishing && !isDestroyed) {
      // Save the dialog in case we need to close it later
      synchronized(dialogLock) {
        builder.create().apply {
          val newDialog = this

          currentDialog?.dismiss()
          window!!.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
          )
          showDialog()
          // Copy the activity's system UI visibility to the dialog
          window!!.decorView.systemUiVisibility =
            this@NetflixActivity.window.decorView.systemUiVisibility
          window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
          currentDialog = newDialog
        }
      }
    } else {
      null
    }
  }

  /**
   * Displays an alert dialog with a single OK button whose text is a localized string.
   *
   * @param message the dialog message to display
   * @param posButtonHandler the {@link Runnable} to invoke if the positive action button is
   * selected
   * @param cancellable whether or not the dialog is cancelable
   */
  fun displayServiceAgentDialog(
    message: String?,
    posButtonHandler: Runnable?,
    cancellable: Boolean
  ) {
    val title = getString(R.string.error_login_failure_unknown_title)
    displayServiceAgentDialog(title, message, posButtonHandler, cancellable)
  }

  /**
   * Displays an alert dialog with a single OK button whose text is a localized string.
   *
   * @param title the dialog title
   * @param message the dialog message to display
   * @param posButtonHandler the {@link Runnable} to invoke if the positive action button is
   * selected
   * @param cancellable whether or not the dialog is cancelable
   */
  fun displayServiceAgentDialog(
    title: String?,
    message: String?,
    posButtonHandler: Runnable?,
    cancellable: Boolean
  ) {
    val okText = getString(R.string.label_ok)
    displayServiceAgentDialog(title, message, okText, posButtonHandler, cancellable)
  }

  /**
   * Displays an alert dialog with a single cta button, such as "ok".
   *
   * @param title the dialog title
   * @param message the dialog message to display
   * @param cta the text of the call to action button, such as "ok"
   * @param posButtonHandler the {@link Runnable} to invoke if the positive action button is
   * selected
   * @param cancellable whether or not the dialog is cancelable
   */
  fun displayServiceAgentDialog(
    title: String?,
    message: String?,
    cta: String?,
    posButtonHandler: Runnable?,
    cancellable: Boolean
  ) {
    displayServiceAgentDialog(title, message, cta, posButtonHandler, null, null, cancellable)
  }

  /**
   * Displays an alert dialog with one or two cta buttons, such as "ok" and/or "cancel".
   *
   * @param title the dialog title
   * @param message the dialog message to display
   * @param cta1 the text of the first call to action button, such as "ok"
   * @param posButtonHandler the {@link Runnable} to invoke if the positive action button is
   * selected
   * @param cancellable whether or not the dialog is cancelable
   */
  fun displayServiceAgentDialog(
    title: String?,
    message: String?,
    /**
     * Text of the positive/left action button of the dialog.
     */
    cta1: String?,
    /**
     * The [Runnable] to invoke if the positive (left) action button of the dialog is
     * selected.
     */
    posButtonHandler: Runnable?,
    /**
     * Text of the negative/right action button of the dialog. If null, only the positive (left)
     * button is displayed.
     */
    cta2: String?,
    /**
     * The [Runnable] to invoke if the negative (right) action button of the dialog is
     * selected.
     */
    negButtonHandler: Runnable?,
    /**
     * Whether the dialog is cancelable
     */
    cancellable: Boolean
  ) {
    if (!isFinishing && !isDestroyed) {
      // Build alert descriptor
      val descriptor = if (cta2 != null) {
        AlertDialogFactory.TwoButtonAlertDialogDescriptor(
          title,
          message,
          cta1,
          posButtonHandler,
          cta2,
          negButtonHandler
        )
      } else {
        AlertDialogDescriptor(title, message, cta1, posButtonHandler)
      }
      // Create an alert dialog
      val builder = AlertDialogFactory
        .createDialog(this, mainHandler, descriptor)
      builder.setCancelable(cancellable)
      // Display an alert dialog
      displayDialog(builder)
    }
  }

  open fun startRenderNavigationLevelSession() {
    val session = navigationSession
    // Cancel any session that is still open before starting a new one
    if (session.renderNavigationLevel != null ||
      Logger.existExclusiveSession(SingleLiveEvent.decryptString(""))
    ) {
      Log.error(RenderNavigationSession.logTag, SingleLiveEvent.decryptString(""))
      session.endSession(RenderCompletionReason.Canceled)
    }
    val level = RenderNavigationLevel(null, null, null, null, null, false, null)
    session.renderNavigationLevel = level
    Logger.startSession(level)
  }

  open fun endRenderNavigationLevelSession(reason: RenderCompletionReason) {
    navigationSession.endSession(reason)
  }

  fun sendFinishNetflixActivitiesBroadcast() {
    LocalBroadcastManager
      .getInstance(this)
      .sendBroadcast(Intent(SingleLiveEvent.decryptString("")))
  }

  companion object {

    /**
     * Add the extra which holds the session key that will return the flow result to the parent
     * flow.
     */
    @JvmStatic
    fun addNetflixActivitySessionKey(intent: Intent, netflixActivitySessionKey: String): Intent =
      intent.putExtra(
        SingleLiveEvent.decryptString(""),
        netflixActivitySessionKey
      )
  }
}
