// Replacement for the link preview library (not served): LinkPreview's load callbacks.
package com.nick.mowen.linkpreview.listener

import com.nick.mowen.linkpreview.PreviewData

interface LinkListener {
    fun onError()
    fun onSuccess(link: PreviewData)
}
