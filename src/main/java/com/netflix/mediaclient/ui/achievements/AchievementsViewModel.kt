/*
 * Loads achievements from the repository and republishes them as a count and three list states
 * (all, unlocked, locked) sharing one offline flag. fetchAchievements signals Loading, fetches in
 * viewModelScope, then sets the count, publishes the lists and signals Loaded. A failed fetch is
 * logged and the last loaded list is published again. Network changes republish with the new flag,
 * except that coming back online fetches again.
 */
package com.netflix.mediaclient.ui.achievements

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.netflix.games.progression.achievements.uiInfra.api.AchievementsRepo
import com.netflix.games.progression.achievements.uiInfra.api.models.Achievement
import com.netflix.games.progression.achievements.uiInfra.api.models.AchievementCount
import com.netflix.mediaclient.Log
import kotlinx.coroutines.launch

/** The achievements panel: the count and the all, unlocked and locked lists, offline or not. */
class AchievementsViewModel(private val repository: AchievementsRepo) : ViewModel() {
    sealed class Event {
        object Loading : Event()
        object Loaded : Event()
    }

    private val count = MutableLiveData<AchievementCount>()
    private val all = MutableLiveData<AchievementsState>()
    private val unlocked = MutableLiveData<AchievementsState>()
    private val locked = MutableLiveData<AchievementsState>()
    private val events = MutableLiveData<Event>()
    private var achievements: List<Achievement> = emptyList()
    private var offline = false

    val achievementCount: LiveData<AchievementCount> = count
    val allAchievements: LiveData<AchievementsState> = all
    val unlockedAchievements: LiveData<AchievementsState> = unlocked
    val lockedAchievements: LiveData<AchievementsState> = locked
    val navigateTo: LiveData<Event> = events

    fun fetchAchievements() {
        events.value = Event.Loading
        viewModelScope.launch {
            runCatching { repository.fetchAchievements() }
                .onSuccess { achievements = it }
                .onFailure { Log.error("AchievementsViewModel", "achievements not loaded: $it") }
            // Unlocked count first, then total: 3 unlocked of 10 gives AchievementCount(3, 10);
            // runs after a failure too, over the previous list.
            count.value = AchievementCount(achievements.count { it.unlocked }, achievements.size)
            publish()
            events.value = Event.Loaded
        }
    }

    /** Offline: the lists show as offline. Back online: the lists are fetched again. */
    fun handleNetworkChange(isOffline: Boolean) {
        // Only offline to online refetches; any other change, including no change, just
        // republishes.
        val wasOffline = offline
        offline = isOffline
        if (wasOffline && !isOffline) fetchAchievements() else publish()
    }

    /**
     * All three states carry the same offline flag, so every list shows offline together.
     */
    private fun publish() {
        all.value = AchievementsState(achievements, offline)
        unlocked.value = AchievementsState(achievements.filter { it.unlocked }, offline)
        locked.value = AchievementsState(achievements.filterNot { it.unlocked }, offline)
    }
}

/**
 * Returns an AchievementsViewModel for any requested class, cast unchecked to T.
 */
class AchievementsViewModelFactory(private val repository: AchievementsRepo) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = AchievementsViewModel(repository) as T
}
