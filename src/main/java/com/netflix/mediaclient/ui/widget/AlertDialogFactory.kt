/*
 * Turns an alert descriptor into an UpdateDialog.Builder, and the caller still has to create and
 * show the dialog. The title, message and positive button come from every descriptor, and a
 * negative button is added only for the two-button subtype. Button actions are posted to the
 * Handler when one is given and otherwise run directly in the click callback. A null action makes
 * its button do nothing beyond the dialog's own handling.
 */
package com.netflix.mediaclient.ui.widget

import android.app.Activity
import android.os.Handler
import com.netflix.mediaclient.service.error.AlertDialogDescriptor

/** Builds the SDK's alert dialogs from a descriptor; button actions run on [Handler] when given. */
object AlertDialogFactory {

  class TwoButtonAlertDialogDescriptor(
    title: String?,
    message: String?,
    cta1: String?,
    posHandler: Runnable?,
    val cta2: String?,
    val negHandler: Runnable?,
  ) : AlertDialogDescriptor(title, message, cta1, posHandler)

  fun createDialog(activity: Activity, handler: Handler?, descriptor: AlertDialogDescriptor): UpdateDialog.Builder {
    fun run(action: Runnable?) {
      if (action == null) return
      if (handler != null) handler.post(action) else action.run()
    }
    val builder = UpdateDialog.Builder(activity)
      .setTitle(descriptor.title)
      .setMessage(descriptor.message)
      .setPositiveButton(descriptor.cta) { _, _ -> run(descriptor.posHandler) }
    if (descriptor is TwoButtonAlertDialogDescriptor) {
      builder.setNegativeButton(descriptor.cta2) { _, _ -> run(descriptor.negHandler) }
    }
    return builder
  }
}
