package com.netflix.mediaclient.ui.auth

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.user.LoginParams
import com.netflix.mediaclient.service.user.UserLocaleRepository
import com.netflix.mediaclient.ui.auth.login.phone.PhoneCode
import com.netflix.nfgsdk.internal.graphql.data.NgpLoginConfigurationQuery
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The sign-in flow's state: where the flow goes next ([navigateTo]), the phone sign-in's countries
 * and chosen country, and the login itself, through [repository].
 */
class SdkAuthViewModel(private val repository: AuthRepository) : ViewModel() {

    enum class AuthFlow { WELCOME, LOGIN, PROFILES_GATE, PRIVACY }

    sealed class Event {
        data class NavigateTo(val destination: AuthFlow) : Event()

        data class ShowError(val destination: AuthFlow, val status: Status) : Event()

        object FinishWithSuccess : Event()
    }

    /** The user's country, as the app's locale gives it. */
    class AppLocale(val countryCode: String?)

    private val events = MutableLiveData<Event>()
    val navigateTo: LiveData<Event> = events

    private val chosenCountry = MutableLiveData<PhoneCode?>()
    val currentCountryCode: LiveData<PhoneCode?> = chosenCountry

    private val countryList = MutableLiveData<List<NgpLoginConfigurationQuery.Country>>(emptyList())
    val countries: LiveData<List<NgpLoginConfigurationQuery.Country>> = countryList

    /**
     * Signed in with a profile: the flow is done. Signed in without one: the profile gate. Otherwise
     * the welcome screen, and the login configuration is fetched for the phone sign-in's countries.
     */
    fun checkAuthStatus() {
        viewModelScope.launch {
            if (repository.loggedInStatusFlow().first()) {
                events.value = Event.FinishWithSuccess
                return@launch
            }
            if (repository.getProfilesList().profileList.isNotEmpty()) {
                events.value = Event.NavigateTo(AuthFlow.PROFILES_GATE)
                return@launch
            }
            events.value = Event.NavigateTo(AuthFlow.WELCOME)
            countryList.value = repository.fetchLoginConfig().config?.settings()?.countries.orEmpty()
        }
    }

    /** Signs in; then done, or the profile gate when a profile must be chosen; a refusal goes back to the login. */
    fun login(params: LoginParams) {
        viewModelScope.launch {
            val status = repository.login(params)
            events.value = when {
                status.isError -> Event.ShowError(AuthFlow.LOGIN, status)
                repository.loggedInStatusFlow().first() -> Event.FinishWithSuccess
                else -> Event.NavigateTo(AuthFlow.PROFILES_GATE)
            }
        }
    }

    fun handleWelcomeCta() {
        events.value = Event.NavigateTo(AuthFlow.LOGIN)
    }

    fun handlePrivacy() {
        events.value = Event.NavigateTo(AuthFlow.PRIVACY)
    }

    fun selectCountry(phoneCode: PhoneCode) {
        chosenCountry.value = phoneCode
    }

    /** The profile's locale when there is one, else the device's. */
    fun getCurrentAppLocale(context: Context): AppLocale? {
        val locale = UserLocaleRepository.getInstance(context).getUserLocale().locale
            ?: context.resources.configuration.locales[0]
            ?: return null
        return AppLocale(locale.country.ifEmpty { null })
    }
}
