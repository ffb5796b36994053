/*
 * Defines the discovery and auto-login GraphQL queries and turns their JSON replies into the Pinot
 * model types. The page and section queries select the same SECTION_FIELDS and read each section
 * with the private section function, which builds every entity with entity. A section's or
 * entity's `kind` string picks which slot of the model object is filled, and unknown kinds fall
 * back to a default slot.
 */
package session

import com.apollographql.apollo3.api.Query
import com.netflix.depp.impl.pinot.model.PinotAction
import com.netflix.depp.impl.pinot.model.PinotApp
import com.netflix.depp.impl.pinot.model.PinotAppIcon
import com.netflix.depp.impl.pinot.model.PinotAppInfo
import com.netflix.depp.impl.pinot.model.PinotContent
import com.netflix.depp.impl.pinot.model.PinotCursor
import com.netflix.depp.impl.pinot.model.PinotDetails
import com.netflix.depp.impl.pinot.model.PinotEntity
import com.netflix.depp.impl.pinot.model.PinotExternalApp
import com.netflix.depp.impl.pinot.model.PinotGame
import com.netflix.depp.impl.pinot.model.PinotGameEdge
import com.netflix.depp.impl.pinot.model.PinotGameNode
import com.netflix.depp.impl.pinot.model.PinotItem
import com.netflix.depp.impl.pinot.model.PinotLink
import com.netflix.depp.impl.pinot.model.PinotPage
import com.netflix.depp.impl.pinot.model.PinotPageInfo
import com.netflix.depp.impl.pinot.model.PinotPayload
import com.netflix.depp.impl.pinot.model.PinotSectionData
import com.netflix.depp.impl.pinot.model.PinotSectionEdge
import com.netflix.depp.impl.pinot.model.PinotSectionNode
import com.netflix.depp.impl.pinot.model.PinotSectionPage
import com.netflix.depp.impl.pinot.model.PinotTarget
import com.netflix.depp.impl.pinot.model.PinotText
import com.netflix.depp.impl.pinot.model.PinotTrackingInfo
import com.netflix.depp.impl.pinot.model.PinotVideo
import com.netflix.depp.impl.pinot.model.PinotVideoEntity
import org.json.JSONObject
import schema.JsonQuery
import schema.str

/**
 * Both discovery queries select these fields, so a field added here has an effect only once
 * section or entity reads it.
 */
private const val SECTION_FIELDS = "key title kind endCursor game { title } entities { kind title imageUrl videoId videoKey " +
    "actionType externalUrl appName linkType trackingInfo }"

/** A discovery page by [path]; with [cursor], the sections after it. */
class DiscoveryPageQuery(path: String, cursor: String?) : JsonQuery<DiscoveryPageQuery.Data>(
    "DiscoveryPage",
    "query DiscoveryPage(\$path: String!, \$cursor: String) { discoveryPage(path: \$path, cursor: \$cursor) " +
        "{ pageKey logoUrl nextCursor sections { $SECTION_FIELDS } } }",
    mapOf("path" to path, "cursor" to cursor),
) {
    /**
     * A missing or null `discoveryPage` yields a null page and a null logo; getString throws
     * JSONException when `pageKey` is absent.
     */
    override fun parse(data: JSONObject) = Data(data.optJSONObject("discoveryPage")?.let { page ->
        val sections = page.optJSONArray("sections")
        // With no `sections` array the length is 0 and the map runs no iterations, so the `!!` is
        // never reached on null.
        PinotPage(
            page.getString("pageKey"),
            (0 until (sections?.length() ?: 0)).map { section(sections!!.getJSONObject(it)) },
            PinotPageInfo(PinotCursor(page.str("nextCursor"))),
        )
    }, data.optJSONObject("discoveryPage")?.str("logoUrl"))

    /**
     * logoUrl is read from the same `discoveryPage` object, separately from the page.
     */
    class Data(val page: PinotPage?, val logoUrl: String?) : Query.Data
}

/** The further items of a section, [sectionKey] being its cursor. */
class DiscoverySectionQuery(pageKey: String, sectionKey: String) : JsonQuery<DiscoverySectionQuery.Data>(
    "DiscoverySection",
    "query DiscoverySection(\$pageKey: String!, \$sectionKey: String!) " +
        "{ discoverySection(pageKey: \$pageKey, sectionKey: \$sectionKey) { $SECTION_FIELDS } }",
    mapOf("pageKey" to pageKey, "sectionKey" to sectionKey),
) {
    /**
     * getJSONObject throws when `discoverySection` is missing, whereas the page query yields a
     * null page in that case.
     */
    override fun parse(data: JSONObject) = Data(section(data.getJSONObject("discoverySection")))

    class Data(val section: PinotSectionData) : Query.Data
}

/**
 * The kind "grid" fills gridSection, "carousel" fills carouselSection and "single" fills item. Any
 * other value, including a missing kind (optString gives ""), fills rowSection.
 */
private fun section(json: JSONObject): PinotSectionData {
    val list = json.optJSONArray("entities")
    // Missing `entities` gives an empty list, and a missing or null `endCursor` gives a null
    // cursor.
    val edge = PinotSectionEdge(PinotSectionNode(PinotSectionPage(
        PinotPageInfo(endCursor = json.str("endCursor")),
        (0 until (list?.length() ?: 0)).map { entity(list!!.getJSONObject(it)) },
    )))
    // Null when there is no `game` object. Only the "single" kind uses it, with just the title.
    val game = json.optJSONObject("game")?.let { PinotItem(PinotGameEdge(PinotGameNode(PinotDetails(PinotText(it.str("title")))))) }
    // getString throws JSONException when the section has no `key`.
    return when (json.optString("kind")) {
        "grid" -> PinotSectionData(json.getString("key"), json.str("title"), gridSection = edge)
        "carousel" -> PinotSectionData(json.getString("key"), json.str("title"), carouselSection = edge)
        "single" -> PinotSectionData(json.getString("key"), json.str("title"), item = game)
        else -> PinotSectionData(json.getString("key"), json.str("title"), rowSection = edge)
    }
}

/**
 * The kinds "boxArt" and "videoCard" share the same video value. Every other kind becomes an app
 * icon with an action and a target.
 */
private fun entity(json: JSONObject): PinotEntity {
    // A missing videoId becomes 0 and a missing linkType becomes "".
    val video = PinotVideoEntity(PinotContent(PinotVideo(PinotLink(json.optInt("videoId"), json.optString("linkType")))))
    // The raw trackingInfo object is handed to the model unchanged, or null when it is absent.
    val tracking = json.optJSONObject("trackingInfo")?.let { PinotTrackingInfo(it) }
    return when (json.optString("kind")) {
        "boxArt" -> PinotEntity(json.str("title"), json.str("imageUrl"), boxArt = video, trackingInfo = tracking)
        "videoCard" -> PinotEntity(json.str("title"), json.str("imageUrl"), videoCard = video, trackingInfo = tracking)
        else -> PinotEntity(
            json.str("title"), json.str("imageUrl"),
            appIcon = PinotAppIcon(
                PinotAction(json.str("actionType"), PinotPayload(PinotExternalApp(json.str("externalUrl")))),
                PinotTarget(PinotGame(json.optInt("videoId"), json.optString("videoKey")), PinotApp(PinotAppInfo(json.str("appName")))),
            ),
            trackingInfo = tracking,
        )
    }
}

/** A token that signs the profile in on the account web page. */
class AutoLoginTokenQuery : JsonQuery<AutoLoginTokenQuery.Data>(
    "AutoLoginToken", "query AutoLoginToken { autoLoginToken { token } }",
) {
    /**
     * Null when `autoLoginToken` is missing or its token is missing or JSON null.
     */
    override fun parse(data: JSONObject) = Data(data.optJSONObject("autoLoginToken")?.str("token"))

    class Data(val token: String?) : Query.Data
}
