/*
 * Stand-in for the platform's account server (not the real service): sign-in, the account's profiles,
 * the gamer profile, the session check, the shared SSO tokens and the device's user-agent state (online
 * menu and streaming only for an active member), answered from the "accounts" part of data.json.
 * Membership stays in force: every account is inactive (no gamer identity, no token) until a test's own
 * call to [AccountsState.activate] makes it active.
 */
package backend

import org.json.JSONArray
import org.json.JSONObject

class AccountsState(private val accounts: JSONArray) {
    private val active = mutableSetOf<String>()
    private val tokens = mutableMapOf<String, String>()
    var signedIn: JSONObject? = null
        private set

    /** Makes the account of [email] a paying member. */
    @Synchronized
    fun activate(email: String) {
        active += email
    }

    @Synchronized
    fun isActive(account: JSONObject?) = account != null && account.getString("email") in active

    fun find(email: String?): JSONObject? =
        (0 until accounts.length()).map(accounts::getJSONObject).firstOrNull { it.getString("email") == email }

    /** The account of [email] if [password] opens it (null password: SSO), else the refusal reason. */
    @Synchronized
    fun signIn(email: String?, password: String?): Pair<JSONObject?, String?> {
        val account = find(email) ?: return null to "ACCOUNT_NOT_FOUND"
        if (password != null && password != account.getString("password")) return null to "INCORRECT_PASSWORD"
        signedIn = account
        return account to null
    }

    /** The account as the SDK reads it; gamer identities only for an active member. */
    @Synchronized
    fun fields(account: JSONObject): JSONObject {
        val member = isActive(account)
        val profiles = JSONArray()
        val source = account.getJSONArray("profiles")
        for (i in 0 until source.length()) {
            val profile = JSONObject(source.getJSONObject(i).toString())
            if (member) {
                profile.put("gamerProfileId", "gamer-" + profile.getString("path"))
                profile.put("gamerAccessToken", "access-" + profile.getString("path"))
            }
            profiles.put(profile)
        }
        return JSONObject().put("guid", account.getString("guid")).put("ownerGuid", account.getString("ownerGuid"))
            .put("email", account.getString("email")).put("activeProfile", account.getString("activeProfile"))
            .put("profiles", profiles)
    }

    @Synchronized
    fun newToken(): String? = signedIn?.takeIf(::isActive)?.let { account ->
        "sso-${tokens.size + 1}".also { tokens[it] = account.getString("email") }
    }

    @Synchronized
    fun tokenStatus(token: String?): JSONObject {
        val account = find(tokens[token])
        return when {
            account == null -> JSONObject().put("__typename", "TokenFailure").put("code", "INVALID")
            !isActive(account) -> JSONObject().put("__typename", "TokenFailure").put("code", "INACTIVE")
            else -> {
                signedIn = account
                JSONObject().put("__typename", "TokenReady").put("token", token)
            }
        }
    }
}

/** Installs the account answers (before [installGraphQL], which answers every other operation). */
fun Backend.installAccounts(): AccountsState {
    val state = AccountsState(data.getJSONArray("accounts"))
    signedInProfiles = {
        state.signedIn?.getJSONArray("profiles")?.let { p -> (0 until p.length()).map { p.getJSONObject(it).getString("path") } }.orEmpty()
    }
    fun variables(body: JSONObject) = body.optJSONObject("variables") ?: JSONObject()
    fun JSONObject.text(name: String): String? = if (isNull(name)) null else optString(name)
    val names = setOf("Login", "SignIn", "UserProfile", "GameProfile", "Session", "SdkToken", "TokenStatus", "AgentState")

    route({ graphQLBody(it)?.optString("operationName") in names }) { request ->
        val body = graphQLBody(request)!!
        val vars = variables(body)
        when (body.getString("operationName")) {
            "Login" -> {
                val credentials = vars.optJSONObject("credentials") ?: JSONObject()
                val (account, reason) = state.signIn(credentials.text("userLoginId"), credentials.text("password") ?: "")
                graphQLData(JSONObject().put("login", if (account != null) {
                    JSONObject().put("__typename", "LoginSuccess").put("account", state.fields(account))
                } else {
                    JSONObject().put("__typename", "LoginError")
                        .put("extensions", JSONObject().put("reason", reason).put("message", reason))
                }))
            }
            "SignIn" -> {
                val (account, reason) = state.signIn(vars.text("email"), vars.text("password"))
                graphQLData(JSONObject().put("signIn", if (account != null) {
                    JSONObject().put("__typename", "SignInSuccess").put("account", state.fields(account))
                } else {
                    JSONObject().put("__typename", "SignInError").put("errorType", reason)
                        .put("extensions", JSONObject().put("message", reason))
                }))
            }
            "UserProfile" -> graphQLData(JSONObject().put("profile", state.signedIn?.let {
                JSONObject().put("account", state.fields(it))
            } ?: JSONObject.NULL))
            "GameProfile" -> {
                val account = state.signedIn
                graphQLData(JSONObject().put("gameProfile", when {
                    account == null -> JSONObject().put("__typename", "ProfileError").put("errorCategory", "ACCOUNT_NOT_FOUND")
                    !state.isActive(account) -> JSONObject().put("__typename", "ProfileError")
                        .put("errorCategory", "MEMBERSHIP_INACTIVE").put("detail", JSONObject().put("message", "membership inactive"))
                    else -> {
                        val profile = account.getString("activeProfile")
                        JSONObject().put("__typename", "ProfileSuccess").put("gamerToken", "access-$profile")
                            .put("profile", JSONObject().put("id", "gamer-$profile"))
                            .put("account", JSONObject().put("id", account.getString("guid")))
                    }
                }))
            }
            "Session" -> graphQLData(JSONObject().put("session", if (state.signedIn != null) {
                JSONObject().put("__typename", "SessionValid").put("message", "ok")
            } else {
                JSONObject().put("__typename", "SessionError").put("extensions", JSONObject().put("reason", "NOT_SIGNED_IN"))
            }))
            "SdkToken" -> state.newToken()?.let { graphQLData(JSONObject().put("sdkToken", it)) }
                ?: graphQLError("No active membership", "Unauthorized")
            "AgentState" -> {
                val member = state.isActive(state.signedIn)
                graphQLData(JSONObject().put("agentState", JSONObject().put("maturityValue", if (member) "ONLINE_MENU" else "OFFLINE_MENU")
                    .put("playbackType", if (member) "STREAMING" else "NONE")))
            }
            else -> graphQLData(JSONObject().put("tokenStatus", state.tokenStatus(vars.text("token"))))
        }
    }
    return state
}
