package element

/** The server elements a page renderer takes: pages. */
typealias ServerElementType = com.netflix.depp.impl.pinot.model.ServerElementPageData
