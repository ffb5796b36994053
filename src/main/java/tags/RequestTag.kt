package tags

/** The tag requests are grouped by in the request queue (to cancel them together). */
enum class RequestTag {
    DEFAULT,
}
