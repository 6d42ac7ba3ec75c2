// Replacement for the link preview library's view (not served): setLink fetches the page off the
// main thread, reads its title, description and image address, shows them and reports back on
// the main thread.
package com.nick.mowen.linkpreview.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.nick.mowen.linkpreview.PreviewData
import com.nick.mowen.linkpreview.listener.LinkListener
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

class LinkPreview(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val title = TextView(context)
    private val description = TextView(context)
    private var listener: LinkListener? = null

    init {
        orientation = VERTICAL
        addView(title)
        addView(description)
    }

    fun setArticleColor(color: Int) = title.setTextColor(color)

    fun setLoadListener(listener: LinkListener) {
        this.listener = listener
    }

    /**
     * Unlike the library's view, this one passes the page's image address to the listener but
     * shows no image, only the title and description.
     */
    fun setLink(url: String) {
        val connection = URL(url).openConnection() as HttpURLConnection
        thread {
            val data = try {
                connection.connectTimeout = 10_000
                connection.readTimeout = 10_000
                val html = connection.inputStream.bufferedReader().use { it.readText() }
                read(html, "<title[^>]*>(.*?)</title>")?.let { PreviewData(url, it, meta(html, "description"), meta(html, "og:image")) }
            } catch (e: Exception) {
                null
            } finally {
                connection.disconnect()
            }
            Handler(Looper.getMainLooper()).post {
                if (data == null) {
                    listener?.onError()
                } else {
                    title.text = data.title
                    description.text = data.description
                    listener?.onSuccess(data)
                }
            }
        }
    }

    private fun meta(html: String, name: String) =
        read(html, "<meta[^>]+(?:name|property)=\"(?:og:)?$name\"[^>]+content=\"([^\"]*)\"")

    private fun read(html: String, pattern: String) =
        Regex(pattern, setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)).find(html)
            ?.groupValues?.get(1)?.let { Html.fromHtml(it.trim(), Html.FROM_HTML_MODE_LEGACY).toString() }
}
