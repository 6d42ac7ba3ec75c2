/*
 * Runs the OCR screen through one flow. A crop whose file cannot be read keeps the tips showing. A
 * rendered line of text is then cropped in, and Detect reads it into an OCRBottomSheetFragment.
 * The button becomes Re-detect, and leaving during a second detection adds no second sheet.
 */
package com.quavivel.projectscan

import android.content.ContentResolver
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [OCRTest.DecodingMedia::class])
class OCRTest {
    /** The host part Robolectric leaves blank: getBitmap decodes the image at the Uri. */
    @Implements(MediaStore.Images.Media::class)
    class DecodingMedia {
        companion object {
            @JvmStatic
            @Implementation
            fun getBitmap(resolver: ContentResolver, uri: Uri) =
                resolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
        }
    }

    @Test
    fun croppedImageTextIsDetectedIntoTheSheet() {
        val activity = startMain()
        val screen = activity.open(R.id.action_dashboardFragment_to_OCRFragment).requireView()
        val detect = screen.findViewById<android.widget.Button>(R.id.btnDetectText)
        grantCamera(activity)
        screen.findViewById<View>(R.id.btnScan).performClick()
        // This file is never created, so the load fails and the button stays hidden.
        activity.deliverCrop(Uri.fromFile(File(activity.cacheDir, "removed.png")))
        assertEquals(View.GONE to View.VISIBLE, detect.visibility to screen.findViewById<View>(R.id.tipsLayout).visibility)
        screen.findViewById<View>(R.id.btnScan).performClick()
        // A 700 by 120 white image with one line of 48-point black text gives text recognition a
        // single clear line to read.
        val image = BufferedImage(700, 120, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = Color.WHITE
            fillRect(0, 0, 700, 120)
            color = Color.BLACK
            font = Font(Font.SANS_SERIF, Font.PLAIN, 48)
            drawString("Project Scan reads", 20, 80)
        }
        activity.deliverCrop(pngUri(image))
        assertEquals(View.VISIBLE to View.GONE, detect.visibility to screen.findViewById<View>(R.id.tipsLayout).visibility)
        detect.performClick()
        waitUntil { activity.shown<OCRBottomSheetFragment>().isNotEmpty() }
        assertEquals("Project Scan reads", activity.shown<OCRBottomSheetFragment>().single().text)
        assertEquals("Re-detect", detect.text)
        // A second detection is started and then interrupted by leaving, so exactly one sheet must
        // remain.
        detect.performClick()
        activity.leaveWhileWorking()
        assertEquals(1, activity.shown<OCRBottomSheetFragment>().size)
    }
}
