// Stand-in for the page renderer library's element model (not the real library): the page, its sections and
// their entities as the renderer shows them. A list section's copy adds the entities of the part it is given.
package com.netflix.depp.impl.pinot.model

import com.netflix.cl.model.TrackingInfo
import section.NamedSectionDescriptor

sealed class ServerElementPageData {
    /** A page: the first part with its sections, later parts adding theirs. */
    class PageData(val page: PinotPage, val sections: List<ServerElementSectionData>) : ServerElementPageData() {
        constructor(pageData: PinotPage) : this(pageData, ServerElementSectionData.from(pageData, 0))

        /** [newPageData] (a further part of the page) after the sections of [oldPageData]. */
        constructor(newPageData: PinotPage, oldPageData: PageData?) : this(
            newPageData,
            (oldPageData?.sections ?: emptyList()) +
                ServerElementSectionData.from(newPageData, oldPageData?.sections?.size ?: 0),
        )

        val metadata: PinotMetadata get() = page.metadata
    }
}

sealed class ServerElementSectionData {
    abstract val title: String?

    class SingleItemSectionData(override val title: String?, val item: PinotItem) : ServerElementSectionData()

    /** A list section; [sectionKey] names the part after the last one shown (its cursor) once there is one. */
    abstract class ListSection(
        override val pageKey: String,
        val key: String,
        override val sectionIndex: Int,
        override val title: String?,
        val data: PinotSectionData,
        val entities: List<ServerElementEntityData>,
        val cursor: String?,
    ) : ServerElementSectionData(), NamedSectionDescriptor {
        override val sectionKey: String get() = cursor ?: key
    }

    class RowSection(pageKey: String, key: String, index: Int, title: String?, data: PinotSectionData,
                     entities: List<ServerElementEntityData>, cursor: String?) :
        ListSection(pageKey, key, index, title, data, entities, cursor) {
        fun copy(data: PinotSectionData, entities: List<ServerElementEntityData>, cursor: String?) =
            RowSection(pageKey, key, sectionIndex, title, data, entities + entitiesOf(data), cursor)
    }

    class GridSection(pageKey: String, key: String, index: Int, title: String?, data: PinotSectionData,
                      entities: List<ServerElementEntityData>, cursor: String?) :
        ListSection(pageKey, key, index, title, data, entities, cursor) {
        fun copy(data: PinotSectionData, entities: List<ServerElementEntityData>, cursor: String?) =
            GridSection(pageKey, key, sectionIndex, title, data, entities + entitiesOf(data), cursor)
    }

    class CarouselSection(pageKey: String, key: String, index: Int, title: String?, data: PinotSectionData,
                          entities: List<ServerElementEntityData>, cursor: String?) :
        ListSection(pageKey, key, index, title, data, entities, cursor) {
        fun copy(data: PinotSectionData, entities: List<ServerElementEntityData>, cursor: String?) =
            CarouselSection(pageKey, key, sectionIndex, title, data, entities + entitiesOf(data), cursor)
    }

    companion object {
        fun entitiesOf(data: PinotSectionData): List<ServerElementEntityData> =
            data.edge?.node?.page?.entities.orEmpty().mapNotNull { ServerElementEntityData.from(it) }

        fun from(page: PinotPage, firstIndex: Int): List<ServerElementSectionData> =
            page.sections.mapIndexed { i, s ->
                val index = firstIndex + i
                val cursor = s.edge?.node?.page?.pageInfo?.endCursor
                when {
                    s.item != null -> SingleItemSectionData(s.title, s.item)
                    s.gridSection != null -> GridSection(page.pageKey, s.key, index, s.title, s, entitiesOf(s), cursor)
                    s.carouselSection != null -> CarouselSection(page.pageKey, s.key, index, s.title, s, entitiesOf(s), cursor)
                    else -> RowSection(page.pageKey, s.key, index, s.title, s, entitiesOf(s), cursor)
                }
            }
    }
}

sealed class ServerElementEntityData {
    abstract val entity: PinotEntity
    val trackingInfo: TrackingInfo? get() = entity.trackingInfo

    class AppIcon(override val entity: PinotEntity) : ServerElementEntityData()
    class BoxArt(override val entity: PinotEntity) : ServerElementEntityData()
    class VideoCard(override val entity: PinotEntity) : ServerElementEntityData()

    companion object {
        fun from(entity: PinotEntity): ServerElementEntityData? = when {
            entity.appIcon != null -> AppIcon(entity)
            entity.boxArt != null -> BoxArt(entity)
            entity.videoCard != null -> VideoCard(entity)
            else -> null
        }
    }
}
