package section

/** A section of a server page that can be fetched again by its keys (its further items). */
interface NamedSectionDescriptor {
    val pageKey: String
    val sectionKey: String
    val sectionIndex: Int
}
