/*
 * Tests ScanBottomSheetFragment for each result type: the text shown, the value copied and shared,
 * the intent started by the main action, the link preview and its fallback, and which of the three
 * sheet kinds survive activity recreation. sheet() shows a sheet and returns its view. tap()
 * clicks a view and returns the next activity the shadow recorded as started, or null. The preview
 * test runs a local HttpServer on a free port.
 */
package com.quavivel.projectscan

import android.app.SearchManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class SheetTest {
    private val activity = startMain()
    /**
     * The Wi-Fi payload used by two tests. A reordered variant in the table must give the same
     * result.
     */
    private val wifi = "WIFI:S:Home;T:WPA;P:secret;H:false;;"

    private fun sheet(type: String, result: String): View {
        val sheet = ScanBottomSheetFragment(type, result)
        // showNow commits at once, unlike show, so requireView works on the next line.
        sheet.showNow(activity.supportFragmentManager, null)
        return sheet.requireView()
    }

    private fun View.tap(id: Int): Intent? {
        findViewById<View>(id).performClick()
        idle()
        // nextStartedActivity removes the intent it returns, so each tap sees only what that tap
        // started.
        return shadowOf(activity).nextStartedActivity
    }

    private fun clip() =
        (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text

    @Test
    fun eachTypeShowsCopiesAndSharesItsText() {
        // Columns are type, raw result, the text scanText must show, and the value copied and
        // shared. Phone and email drop their scheme in both. Sms shows the raw result but copies
        // the number. Wifi shows name, password and security on separate lines and copies only the
        // password, whatever the field order.
        for ((type, result, shown, copied) in listOf(
            listOf("phone", "tel:+15551234", "+15551234", "+15551234"),
            listOf("sms", "sms:+15551234", "sms:+15551234", "+15551234"),
            listOf("email", "mailto:ann@example.com", "ann@example.com", "ann@example.com"),
            listOf("url", "http://localhost:9/", "http://localhost:9/", "http://localhost:9/"),
            listOf("wifi", wifi, "Wifi Name: Home\nWifi Password: secret\nWifi Security: WPA\n", "secret"),
            listOf("wifi", "WIFI:T:WPA;S:Home;P:secret;;", "Wifi Name: Home\nWifi Password: secret\nWifi Security: WPA\n", "secret"),
            listOf("other", "hello", "hello", "hello"))) {
            val view = sheet(type, result)
            assertEquals(shown, view.findViewById<TextView>(R.id.scanText).text.toString())
            view.tap(R.id.cardCopy)
            assertEquals(copied, clip())
            assertEquals(true, lastToast()!!.endsWith("copied to the clipboard"))
            val chooser = view.tap(R.id.cardShare)!!
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            // Share goes through a chooser, and the intent it wraps must carry the same value as
            // the clipboard.
            assertEquals(copied, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        }
    }

    @Test
    fun eachTypesMainActionStartsItsIntent() {
        val dial = sheet("phone", "tel:+15551234").tap(R.id.cardCustom)!!
        // Dial keeps the raw tel Uri as its data.
        assertEquals(Intent.ACTION_DIAL to "tel:+15551234", dial.action to dial.dataString)
        val sms = sheet("sms", "sms:+15551234").tap(R.id.cardCustom)!!
        // The sms result is sent as smsto with the same number.
        assertEquals(Intent.ACTION_SENDTO to "smsto:+15551234", sms.action to "${sms.data!!.scheme}:${sms.data!!.schemeSpecificPart}")
        val view = sheet("url", "http://localhost:9/").tap(R.id.cardCustom)!!
        assertEquals(Intent.ACTION_VIEW to "http://localhost:9/", view.action to view.dataString)
        val search = sheet("other", "hello").tap(R.id.cardCustom)!!
        assertEquals(Intent.ACTION_WEB_SEARCH to "hello", search.action to search.getStringExtra(SearchManager.QUERY))
        // Wifi opens the internet connectivity panel and also puts the password on the clipboard.
        val panel = sheet("wifi", wifi).tap(R.id.cardCustom)!!
        assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY to "secret", panel.action to clip())

        // With no app resolving a plain-text ACTION_SEND, nothing starts and a toast explains why.
        // After one is registered, the send intent carries the address in EXTRA_EMAIL.
        val email = sheet("email", "mailto:ann@example.com")
        assertEquals(null, email.tap(R.id.cardCustom))
        assertEquals("Email App not installed", lastToast())
        val app = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "mail"; name = "Mail" } }
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"), app)
        val send = email.tap(R.id.cardCustom)!!
        assertArrayEquals(arrayOf("ann@example.com"), send.getStringArrayExtra(Intent.EXTRA_EMAIL))
    }

    @Test
    fun urlShowsThePagePreviewOrTheFallback() {
        // Port 0 lets the system pick a free port. The handler sends the page with 200 only at the
        // root path, and the same body with 404 anywhere else.
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/") { exchange ->
            val page = "<html><head><title>Test &amp; page</title><meta name=\"description\" content=\"About it\"></head></html>"
            val body = page.toByteArray()
            exchange.sendResponseHeaders(if (exchange.requestURI.path == "/") 200 else 404, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val base = "http://localhost:${server.address.port}/"
            // The root path must end on cardLink and the missing path on customLayout. Both must
            // show progressView first and hide it afterwards.
            for ((path, shownView) in listOf("" to R.id.cardLink, "missing" to R.id.customLayout)) {
                val view = sheet("url", base + path)
                assertEquals(View.VISIBLE, view.findViewById<View>(R.id.progressView).visibility)
                waitUntil { view.findViewById<View>(shownView).visibility == View.VISIBLE }
                assertEquals(View.GONE, view.findViewById<View>(R.id.progressView).visibility)
            }
            // A link with no scheme fails at once, with no waiting: fallback shown, no spinner,
            // and the failure toast.
            val noScheme = sheet("url", "www.example.com")
            assertEquals(View.VISIBLE to View.GONE, noScheme.findViewById<View>(R.id.customLayout).visibility to
                noScheme.findViewById<View>(R.id.progressView).visibility)
            assertEquals("Preview loading failed", lastToast())
            val preview = sheet("url", base).findViewById<android.view.ViewGroup>(R.id.previewLink)
            // The preview's first child must get the page title with its entity decoded, and the
            // second child the meta description.
            waitUntil { (preview.getChildAt(0) as TextView).text == "Test & page" }
            assertEquals("About it", (preview.getChildAt(1) as TextView).text)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun sheetsOutliveTheActivityBeingRecreated() {
        // The scan and OCR sheets must come back after recreation with the same type, result and
        // text. The bitmap sheet must be absent afterwards.
        val controller = startMainController()
        ScanBottomSheetFragment("sms", "sms:+15551234").show(controller.get().supportFragmentManager, null)
        OCRBottomSheetFragment("read text").show(controller.get().supportFragmentManager, null)
        BottomSheetFragment(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)).show(controller.get().supportFragmentManager, null)
        idle()
        val recreated = controller.recreate().get()
        idle()
        val sheet = recreated.shown<ScanBottomSheetFragment>().single()
        assertEquals("sms" to "sms:+15551234", sheet.type to sheet.result)
        assertEquals("read text", recreated.shown<OCRBottomSheetFragment>().single().text)
        assertEquals(emptyList<BottomSheetFragment>(), recreated.shown<BottomSheetFragment>())
    }
}
