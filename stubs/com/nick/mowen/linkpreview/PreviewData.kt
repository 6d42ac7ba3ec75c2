// Replacement for the link preview library (not served): what LinkPreview read from a page.
package com.nick.mowen.linkpreview

data class PreviewData(val url: String, val title: String, val description: String?, val imageUrl: String?)
