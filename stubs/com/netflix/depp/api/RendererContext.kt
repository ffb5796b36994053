// Stand-in for the page renderer library's render context (not the real library): whether a page is a preview.
package com.netflix.depp.api

class RendererContext(val isPreview: Boolean = false)
