package com.netflix.mediaclient.ui

import androidx.lifecycle.ViewModel
import com.netflix.mediaclient.Log

/**
 * Activities hosting this view model will increment UiVisibilityManager visibility counter.
 * Once the view model is cleared UiVisibilityManager visibility counter will be decremented.
 */
class VisibilityCounterViewModel : ViewModel() {
    init {
        Log.debug(SingleLiveEvent.decryptString(""), SingleLiveEvent.decryptString(""))
        UiVisibilityManager.incrementActivityCounter()
    }

    override fun onCleared() {
        super.onCleared()
        Log.debug(SingleLiveEvent.decryptString(""), SingleLiveEvent.decryptString(""))
        UiVisibilityManager.decrementActivityCounter()
    }

    companion object
}
