package operations

import com.apollographql.apollo3.api.Query
import org.json.JSONObject
import schema.JsonQuery
import schema.str

/** A new SSO token for the signed-in account, to share with the other games. */
class SdkTokenQuery : JsonQuery<SdkTokenQuery.Data>("SdkToken", "query SdkToken { sdkToken }") {
    override fun parse(data: JSONObject) = Data(data.str("sdkToken"))

    class Data(val token: String?) : Query.Data
}
