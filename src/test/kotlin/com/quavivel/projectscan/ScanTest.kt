/*
 * Tests the scan screen's two inputs. The camera card must start quickie's QRScannerActivity, and
 * the test answers with a crafted result. Each content type must open a ScanBottomSheetFragment
 * with the right type and raw text, permission must be asked first, and cancel or error results
 * must open nothing. The gallery card must run a gallery-only PNG crop and decode the cropped
 * image. It opens a sheet only when a code is found, and none if the user leaves mid-decode.
 */
package com.quavivel.projectscan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcelable
import io.github.g00fy2.quickie.QRScannerActivity
import io.github.g00fy2.quickie.content.EmailParcelable
import io.github.g00fy2.quickie.content.PhoneParcelable
import io.github.g00fy2.quickie.content.SmsParcelable
import io.github.g00fy2.quickie.content.UrlBookmarkParcelable
import io.github.g00fy2.quickie.content.WifiParcelable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ScanTest {
    private val activity = startMain()
    private val scan = activity.open(R.id.action_dashboardFragment_to_scanFragment).requireView()

    /** Taps the camera card and answers as quickie's scanner activity does. */
    private fun scanWithCamera(resultCode: Int, data: Intent) {
        scan.findViewById<android.view.View>(R.id.cardCamera).performClick()
        // The started intent is taken from the shadow instead of running the scanner.
        // receiveResult then feeds the crafted answer back as the returning activity's result.
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(QRScannerActivity::class.java.name, started.component!!.className)
        shadowOf(activity).receiveResult(started, resultCode, data)
        idle()
    }

    @Test
    fun cameraResultOpensTheSheetOfItsKind() {
        grantCamera(activity)
        // Each quickie type code is paired with the content parcelable it comes with and the sheet
        // type it must produce. The last case has no parcelable at all.
        val kinds = listOf<Triple<Int, Parcelable?, String>>(
            Triple(8, UrlBookmarkParcelable("", "u"), "url"), Triple(9, WifiParcelable(2, "p", "s"), "wifi"),
            Triple(4, PhoneParcelable("1", 0), "phone"), Triple(6, SmsParcelable("", "1"), "sms"),
            Triple(2, EmailParcelable("a", "", "", 0), "email"), Triple(7, null, "other"))
        val raw = mapOf("url" to "http://localhost:9/", "wifi" to "WIFI:S:Home;T:WPA;P:secret;H:false;;",
            "phone" to "tel:+15551234", "sms" to "sms:+15551234", "email" to "mailto:ann@example.com", "other" to "hello")
        for ((type, content, key) in kinds) {
            // The extras carry quickie's result fields: raw value, type code and parsed content.
            scanWithCamera(Activity.RESULT_OK, Intent().putExtra("quickie-value", raw[key])
                .putExtra("quickie-type", type).putExtra("quickie-parcelable", content))
            val sheet = activity.shown<ScanBottomSheetFragment>().last()
            assertEquals(key, sheet.type)
            assertEquals(raw[key], sheet.result)
        }
        // Six results must open six sheets, with none replacing an earlier one.
        assertEquals(6, activity.shown<ScanBottomSheetFragment>().size)
    }

    @Test
    fun cameraAsksForPermissionAndOpensNothingOnCancelOrMissingPermission() {
        scan.findViewById<android.view.View>(R.id.cardCamera).performClick()
        // The first tap, before any grant, must request exactly the CAMERA permission.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        grantCamera(activity)
        scanWithCamera(Activity.RESULT_CANCELED, Intent())
        // A cancel is silent and raises no toast at all.
        assertEquals(null, lastToast())
        // Result code 2 must give the Missing permission toast and open no sheet.
        scanWithCamera(2, Intent())
        assertEquals("Missing permission", lastToast())
        assertTrue(activity.shown<ScanBottomSheetFragment>().isEmpty())
    }

    @Test
    fun galleryImageIsDecodedAndOneWithoutACodeOpensNothing() {
        scan.findViewById<android.view.View>(R.id.cardGallery).performClick()
        // A crop Uri pointing at a file that does not exist must end in the retry toast.
        activity.deliverCrop(Uri.fromFile(File(activity.cacheDir, "removed.png")))
        assertEquals("Scan Failed. Please Try Again", lastToast())
        // A blank 200 by 200 image and then a QR image are cropped in. Each crop must be gallery
        // only, with PNG output.
        for (image in listOf(BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), qrImage("http://localhost:9/a"))) {
            scan.findViewById<android.view.View>(R.id.cardGallery).performClick()
            val options = activity.deliverCrop(pngUri(image))
            assertTrue(options.imageSourceIncludeGallery)
            assertFalse(options.imageSourceIncludeCamera)
            assertEquals(Bitmap.CompressFormat.PNG, options.outputCompressFormat)
        }
        // The blank image opens nothing, so exactly one sheet appears, holding the QR's link.
        waitUntil { activity.shown<ScanBottomSheetFragment>().isNotEmpty() }
        val sheet = activity.shown<ScanBottomSheetFragment>().single()
        assertEquals("url" to "http://localhost:9/a", sheet.type to sheet.result)
        scan.findViewById<android.view.View>(R.id.cardGallery).performClick()
        // A third decode interrupted by leaving must leave the list unchanged, still holding only
        // the first sheet.
        activity.deliverCrop(pngUri(qrImage("http://localhost:9/b")))
        activity.leaveWhileWorking()
        assertEquals(listOf(sheet), activity.shown<ScanBottomSheetFragment>())
    }
}
