// Stand-in for the page renderer library's server page model (not the real library): a page of sections of
// entities (game icons, box art, video cards), each list section paged by cursor. Called members only.
package com.netflix.depp.impl.pinot.model

import com.netflix.cl.model.TrackingInfo
import org.json.JSONObject

class PinotCursor(val cursor: String?)

class PinotPageInfo(val nextPage: PinotCursor? = null, val endCursor: String? = null)

class PinotLink(val id: Int, val type: String)

class PinotVideo(val link: PinotLink?)

class PinotContent(val video: PinotVideo?)

class PinotVideoEntity(val content: PinotContent?)

class PinotExternalApp(val url: String?)

class PinotPayload(val externalApp: PinotExternalApp?)

class PinotAction(val type: String?, val payload: PinotPayload?, val isEnabled: Boolean = true)

class PinotGame(val videoId: Int, val videoKey: String)

class PinotAppInfo(val name: String?)

class PinotApp(val info: PinotAppInfo?)

class PinotTarget(val game: PinotGame?, val app: PinotApp?)

class PinotAppIcon(val action: PinotAction?, val target: PinotTarget?)

/** One thing shown in a section; [title] and [imageUrl] are what a tile shows. */
class PinotEntity(
    val title: String?,
    val imageUrl: String?,
    val appIcon: PinotAppIcon? = null,
    val boxArt: PinotVideoEntity? = null,
    val videoCard: PinotVideoEntity? = null,
    val trackingInfo: TrackingInfo? = null,
)

class PinotSectionPage(val pageInfo: PinotPageInfo?, val entities: List<PinotEntity>)

class PinotSectionNode(val page: PinotSectionPage?)

class PinotSectionEdge(val node: PinotSectionNode?)

/** One section (or a further part of it) as the server sends it; only the field of its kind is set. */
class PinotSectionData(
    val key: String,
    val title: String?,
    val rowSection: PinotSectionEdge? = null,
    val gridSection: PinotSectionEdge? = null,
    val carouselSection: PinotSectionEdge? = null,
    val item: PinotItem? = null,
) {
    val edge: PinotSectionEdge? get() = rowSection ?: gridSection ?: carouselSection
}

class PinotText(val text: String?)

class PinotDetails(val title: PinotText?)

class PinotGameNode(val details: PinotDetails?)

class PinotGameEdge(val node: PinotGameNode?)

/** The single item of a one-item section (the current game). */
class PinotItem(val game: PinotGameEdge?, val entity: PinotEntity? = null)

class PinotFooter(val action: PinotAction?)

class PinotMetadata(val footer: PinotFooter? = null)

/** A page as the server sends it: its key, sections, the cursor of the sections after them. */
class PinotPage(
    val pageKey: String,
    val sections: List<PinotSectionData>,
    val pageInfo: PinotPageInfo?,
    val metadata: PinotMetadata = PinotMetadata(),
)

/** Tracking info of an entity as the server sends it (a JSON object). */
class PinotTrackingInfo(private val json: JSONObject) : TrackingInfo {
    override fun toJSONObject(): JSONObject = json

    override fun toString(): String = json.toString()
}
