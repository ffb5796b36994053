/*
 * Holds one game's details-page state as a StateFlow of Async that starts at Loading. fetchGame
 * fills it by asking the repository for the game id and shared metadata UUID given at
 * construction. The factory passes these three values through unchanged, so each page's view model
 * is bound to a single game.
 */
package com.netflix.mediaclient.ui.gdp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.netflix.mediaclient.ui.gdp.Async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import repository.GameRepository

/** Loads the details of one game for the game details page: loading, then the data or the failure. */
internal class GdpViewModel(
    private val repository: GameRepository,
    private val gameId: Int,
    private val sharedMetadataUuid: String?,
) : ViewModel() {
    private val mutableState = MutableStateFlow<Async<GameDetailPageData>>(Async.Loading())
    val state: StateFlow<Async<GameDetailPageData>> = mutableState.asStateFlow()

    fun fetchGame() {
        // The state is set to Loading at once, so a retry after a failure shows the loading page
        // while the request runs.
        mutableState.value = Async.Loading()
        viewModelScope.launch {
            mutableState.value = try {
                Async.Success(repository.fetchGame(gameId, sharedMetadataUuid))
            } catch (e: Exception) {
                Async.Fail(e)
            }
        }
    }
}

internal class GdpViewModelFactory(
    private val repository: GameRepository,
    private val gameId: Int,
    private val sharedMetadataUuid: String?,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = GdpViewModel(repository, gameId, sharedMetadataUuid) as T
}
