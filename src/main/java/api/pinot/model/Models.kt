package api.pinot.model

import types.ActionType

/** The type of a page action (see [ActionTypeAdapter]). */
data class ActionTypeHolder(val type: ActionType)

/** An image by its key and URL. */
data class Image(val key: String?, val url: String?)

/** The artwork of an entity. */
data class Artwork(val image: Image?)

/** A sized image by its URL. */
data class ImageData(val url: String?)

/** An entity's image. */
data class ImageContainer(val image: ImageData?)

/** The token that reports an impression of an entity. */
data class ImpressionToken(val impressionToken: String?)

/** A line of evidence text with its key. */
data class EvidenceText(val text: String?, val evidenceKey: String?)
