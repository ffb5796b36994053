package com.netflix.mediaclient.ui

/** What an SDK activity hands back to the flow that started it, when it finishes. */
sealed class NetflixActivityResult {
  /** The activity closed and ended its UI flow. */
  object EndUiFlow : NetflixActivityResult() {
    override fun toString() = "EndUiFlow"
  }

  /** The activity finished without setting a result. */
  object EndWithMissingResult : NetflixActivityResult() {
    override fun toString() = "EndWithMissingResult"
  }
}
