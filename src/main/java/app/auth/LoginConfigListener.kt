package app.auth

import com.netflix.mediaclient.android.app.Status
import com.netflix.nfgsdk.internal.graphql.data.NgpLoginConfigurationQuery

/** Told the outcome of a login configuration request. */
interface LoginConfigListener {
    fun onLoginConfigLoaded(data: NgpLoginConfigurationQuery.Data)

    fun onLoginConfigFailed(status: Status)
}
