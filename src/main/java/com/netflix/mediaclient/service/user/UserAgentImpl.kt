/*
 * Runs the account side of the SDK around the lazily built UserAccountManager, which holds the
 * profiles, the current profile and the session. start restores the last session's profile, then
 * reads the shared sign-out record that other games write. Sign-in, profile selection, refresh and
 * sign-out are suspend calls that report to listeners or the adapter callback once done. Each
 * sign-out resets the MSL session in a background job that the next loginUser or logoutUser waits
 * on.
 */
package com.netflix.mediaclient.service.user

import app.drm.msl.DataAgent
import app.drm.msl.MslKeyExchangeAgent
import app.platform.AgentBase
import app.platform.AgentRegistry
import app.status.StatusCodes
import app.events.upload.TelemetryAgent
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile
import com.netflix.mediaclient.util.MainHandlerHolder
import com.netflix.nfgsdk.internal.PlatformClientContext
import com.netflix.nfgsdk.internal.graphql.data.NgpLoginConfigurationQuery
import com.netflix.nfgsdk.internal.storage.NgpStoreApi
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The account agent: signs in with a password, keeps the account's profiles and the selected one,
 * shares the SSO token with the other games and signs out (also when another game signed out).
 */
class UserAgentImpl(
    clientContext: PlatformClientContext,
    userSpecs: List<String>,
) : AgentBase(clientContext, userSpecs), UserAgent, GameUserManager {

    override val agentName: String = "UserAgent"

    /**
     * Created on first access; the state getters and isCurrentProfileActivated below all read from
     * it.
     */
    val accountManager: UserAccountManager by lazy {
        UserAccountManager(platformContext, MainHandlerHolder.handler, registry(), coroutineContext)
    }

    val ssoTokenRefresher: SsoTokenRefresher by lazy { SsoTokenRefresher(context, registry()) }

    val appContext = context

    /** Set when the signed-in account differs from the one before, whose data must go. */
    var pendingDataDelete = false

    /**
     * On first access, checkNotNull throws IllegalStateException if the registry has no DataAgent;
     * requestNgpAccessLogout also casts it to MslKeyExchangeAgent.
     */
    val dataAgent: DataAgent by lazy { checkNotNull((registry() as AgentRegistry).getAgent(DataAgent::class.java)) }

    /** The telemetry agent, whose event uploader the client log's events go to. */
    val eventLogger: TelemetryAgent? by lazy { (registry() as AgentRegistry).getAgent(TelemetryAgent::class.java) }

    /**
     * Callers add their callback to its list under its lock and only then ask it to fetch.
     */
    private val loginConfigFetcher by lazy { LoginConfigFetcher(context, dataAgent) }
    private val loginManager by lazy { LoginManager(MainHandlerHolder.handler, this, dataAgent) }
    /**
     * Copy-on-write, so a listener added during a forEach notification does not disturb that pass.
     */
    private val listeners = CopyOnWriteArrayList<GameUserManager.UserListener>()
    /**
     * The single adapter; setCallback replaces it, and refreshProfiles and fetchLoginConfig report
     * only to it, not to the listeners.
     */
    private var callback: GameUserManager.UserListenerAdapter? = null

    /** The last sign-out's MSL reset, which the next sign-in waits for. */
    private var mslReset: Job? = null

    fun getStateHolder(): UserAccountManager = accountManager

    /** Restores the profile of the last session, unless another game signed out since it began. */
    override fun start() {
        // Profiles are loaded first, then the profile saved by the last session, if any, is
        // reactivated in RESTORE mode.
        val session = accountManager.sessionStore
        accountManager.profiles = ProfileListStore.loadProfiles(context)
        session.profileGuid?.let { accountManager.activateProfile(it, SyncMode.RESTORE) }
        (registry() as AgentRegistry).ngpStoreApi.readLogoutStore(object : NgpStoreApi.ReadCallback<NgpStoreApi.LogoutStoreBlob> {
            // Rejects a missing blob and one written by this app's own package, so only another
            // game's sign-out counts.
            override fun isResponseValid(blob: NgpStoreApi.LogoutStoreBlob?) = blob != null && blob.writer != context.packageName

            override fun onNgpStoreReadDone(value: NgpStoreApi.LogoutStoreBlob?) {
                // Needs an open session and a later shared sign-out: a sign-out at 2000 ms after a
                // session start at 1500 ms signs out here, while equal times do not.
                if (value != null && session.sessionId != null && value.sharedSignOutTime > session.sessionStartMs) {
                    requestNgpAccessLogout(UserAgent.LogoutReason.SHARED_SIGN_OUT)
                }
            }
        })
        initCompleted(StatusCodes.OK)
    }

    /**
     * The cast throws if profile is neither null nor a UserProfile.
     */
    fun buildResult(status: Status, profile: Any?) = UserAgent.ProfileSelectionResult(status, profile as UserProfile?)

    override val userState: UserAgent.UserState
        get() = accountManager.getUserState()

    override val currentProfile: UserProfile?
        get() = accountManager.currentProfile

    override val allProfiles: Array<UserProfile>?
        get() = accountManager.profiles?.toTypedArray()

    override val isUserLoggedIn: Boolean
        get() = userState == UserAgent.UserState.LOGGED_IN

    override fun getCurrentProfileGuid(): String? = accountManager.currentProfile?.profileGuid

    override fun isCurrentProfileActivated() = accountManager.currentProfile != null && accountManager.profileUnlocked

    /**
     * Local sign-out runs first; listeners are told OK at once, before the background MSL reset
     * below has finished.
     */
    override fun requestNgpAccessLogout(reason: UserAgent.LogoutReason) {
        accountManager.logout(reason)
        // The profile's MSL credentials go; the anonymous session that the next sign-in takes over is set up again.
        val msl = dataAgent as MslKeyExchangeAgent
        // runCatching keeps a failed reset from escaping the job; a newer sign-out replaces the
        // stored job.
        mslReset = launch(Dispatchers.IO) { runCatching { msl.clearSession(); msl.ensureSession() } }
        listeners.forEach { it.onLogoutComplete(StatusCodes.OK, reason.name) }
    }

    override fun requestMslLogout() = requestNgpAccessLogout(UserAgent.LogoutReason.MSL_LOGOUT)

    override fun onGamerAccessTokenRenewed(token: String?) {
        // Without a current profile the renewed token is dropped.
        val profile = accountManager.currentProfile ?: return
        profile.gamerAccessToken = token
        accountManager.saveProfile(profile)
    }

    override fun getNgpLoginConfiguration(callback: UserAgent.NgpLoginConfigCallback) {
        synchronized(loginConfigFetcher.lock) { loginConfigFetcher.callbacks += callback }
        loginConfigFetcher.fetchLoginConfig()
    }

    override fun setCallback(callback: GameUserManager.UserListenerAdapter) {
        this.callback = callback
    }

    override fun addListener(listener: GameUserManager.UserListener?) {
        listener?.let(listeners::add)
    }

    override suspend fun selectProfile(userId: String?, pin: String?): UserAgent.ProfileSelectionResult {
        // Listeners get the profile current after the selection, whatever status it returned.
        val result = withContext(coroutineContext, selectProfileBlock(userId, this, pin))
        val profile = accountManager.currentProfile
        listeners.forEach { it.onProfileChangeComplete(result.status, profile?.profileGuid, profile?.profileName, null) }
        return result
    }

    override suspend fun loginUser(params: LoginParams?): Status {
        // Waits for the previous sign-out's MSL reset, if any; a null params yields BAD_REQUEST
        // without a login attempt, and listeners are still told.
        mslReset?.join()
        val status = if (params == null) StatusCodes.BAD_REQUEST else RetryingLogin(loginManager, params).invoke()
        val profile = accountManager.currentProfile
        listeners.forEach { it.onLoginComplete(status, profile?.profileGuid, profile?.profileName) }
        return status
    }

    override suspend fun refreshProfiles(): Status {
        val status = ProfileListRefresher(UserAgentHolder(this), false).refresh().status
        callback?.onRefreshProfilesComplete(status)
        return status
    }

    override suspend fun logoutUser(): Status {
        // Unlike requestNgpAccessLogout, returns only after the MSL reset job ends, and reports OK
        // even if that reset failed.
        requestNgpAccessLogout(UserAgent.LogoutReason.USER_REQUEST)
        mslReset?.join()
        return StatusCodes.OK
    }

    /**
     * Wraps the callback fetch in a suspend call: the adapter hears the outcome, then the
     * coroutine resumes with its status; a second callback would make resume throw
     * IllegalStateException.
     */
    override suspend fun fetchLoginConfig(): Status = suspendCoroutine { continuation ->
        getNgpLoginConfiguration(object : UserAgent.NgpLoginConfigCallback {
            override fun onLoginConfigSuccess(response: NgpLoginConfigurationQuery.Data) = finish(StatusCodes.OK, response)

            override fun onLoginConfigFail(res: Status) = finish(res, null)

            private fun finish(status: Status, data: NgpLoginConfigurationQuery.Data?) {
                callback?.onLoginConfigResponse(status, data)
                continuation.resume(status)
            }
        })
    }
}
