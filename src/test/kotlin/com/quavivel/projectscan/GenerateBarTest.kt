/*
 * Drives the barcode screen end to end. Entered text must come back as a 1024 by 512 CODE_128
 * bitmap in a BottomSheetFragment, leaving mid-encode must show no sheet, and empty or unencodable
 * text must be refused with a toast.
 */
package com.quavivel.projectscan

import android.view.View
import com.google.zxing.BarcodeFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GenerateBarTest {
    /**
     * Both fields are set up again for each test, since JUnit builds a new test instance per
     * method.
     */
    private val activity = startMain()
    private val screen = activity.open(R.id.action_dashboardFragment_to_generateBarFragment) as GenerateBarFragment

    private fun generate(text: String) {
        screen.binding.inputTextBar.setText(text)
        screen.binding.btnGenerate.performClick()
    }

    @Test
    fun textBecomesACode128Barcode() {
        generate("PS-2024")
        waitUntil { activity.shown<BottomSheetFragment>().isNotEmpty() }
        val bitmap = activity.shown<BottomSheetFragment>().single().bitmap!!
        assertEquals(1024 to 512, bitmap.width to bitmap.height)
        val result = decode(bitmap)
        assertEquals(BarcodeFormat.CODE_128 to "PS-2024", result.barcodeFormat to result.text)
    }

    @Test
    fun leavingWhileEncodingShowsNothing() {
        generate("PS-2024")
        activity.leaveWhileWorking()
        assertTrue(activity.shown<BottomSheetFragment>().isEmpty())
    }

    @Test
    fun emptyOrUnencodableTextIsRefused() {
        generate("")
        assertEquals("*Required Field Can't be Empty", lastToast())
        // Non-ASCII text passes the empty check and starts work, so the spinner shows first.
        // CODE_128 cannot encode these characters, and the error toast arrives later with the
        // spinner hidden again.
        generate("日本")
        assertEquals(View.VISIBLE, screen.binding.progressView.visibility)
        waitUntil { lastToast() == "Your input character is wrong" }
        assertEquals(View.GONE, screen.binding.progressView.visibility)
        assertTrue(activity.shown<BottomSheetFragment>().isEmpty())
    }
}
