package com.netflix.games.discovery.uiInfra.api

import com.netflix.depp.impl.pinot.model.PinotPage
import com.netflix.depp.impl.pinot.model.PinotSectionData

/** The server's discovery pages: a page by its path, further sections by cursor, a section's further items. */
interface DiscoveryRepo {
    suspend fun fetchPage(path: String): DiscoveryPageResult

    suspend fun fetchSection(pageKey: String, sectionKey: String): PinotSectionData

    suspend fun fetchMoreSections(path: String, cursor: String?): DiscoveryPageResult
}

class DiscoveryPageResult(val page: DiscoveryPageEdge?, val logos: List<DiscoveryLogoEdge>? = null)

class DiscoveryPageEdge(val pageData: PinotPage?)

class DiscoveryLogoEdge(val logo: DiscoveryLogo?)

class DiscoveryLogo(val url: String?)
