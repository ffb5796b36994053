package com.netflix.mediaclient.service.error

/** What an alert shows: title, message, and one button with the action it runs. */
open class AlertDialogDescriptor(
  val title: String?,
  val message: String?,
  val cta: String?,
  val posHandler: Runnable?,
)
