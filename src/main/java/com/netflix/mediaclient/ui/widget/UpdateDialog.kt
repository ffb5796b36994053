/*
 * An AlertDialog subclass with a small builder that only records values and applies them in
 * create. Title and message are set only when non-null, and each button only if its setter was
 * called. The dialog is cancelable unless setCancelable(false) was called. Setters return the
 * builder so calls chain, and calling a setter again replaces the earlier value.
 */
package com.netflix.mediaclient.ui.widget

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/** The SDK's alert dialog; [Builder.create] makes one from a title, message and up to two buttons. */
class UpdateDialog(context: Context) : AlertDialog(context) {

  class Builder(private val context: Context) {
    private var title: CharSequence? = null
    private var message: CharSequence? = null
    private var positive: Pair<CharSequence?, DialogInterface.OnClickListener?>? = null
    private var negative: Pair<CharSequence?, DialogInterface.OnClickListener?>? = null
    private var cancelable = true

    fun setTitle(title: CharSequence?) = apply { this.title = title }
    fun setMessage(message: CharSequence?) = apply { this.message = message }
    fun setPositiveButton(text: CharSequence?, listener: DialogInterface.OnClickListener?) =
      apply { positive = text to listener }
    fun setNegativeButton(text: CharSequence?, listener: DialogInterface.OnClickListener?) =
      apply { negative = text to listener }
    fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

    /**
     * Every create call makes a new dialog from the recorded values, so one builder can produce
     * several identical dialogs.
     */
    fun create(): UpdateDialog = UpdateDialog(context).also { dialog ->
      title?.let { dialog.setTitle(it) }
      message?.let { dialog.setMessage(it) }
      positive?.let { (text, listener) -> dialog.setButton(BUTTON_POSITIVE, text, listener) }
      negative?.let { (text, listener) -> dialog.setButton(BUTTON_NEGATIVE, text, listener) }
      dialog.setCancelable(cancelable)
    }
  }
}
