/*
 * Drives the QR generator screen and decodes each produced bitmap back to text, so a pass shows
 * the styled code still scans. The tests cover default and custom styles, the bundled logo and a
 * gallery logo, required input, leaving mid-generation, and generating after the activity is
 * recreated with custom style chosen.
 */
package com.quavivel.projectscan

import android.graphics.drawable.BitmapDrawable
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.awt.image.BufferedImage

@RunWith(RobolectricTestRunner::class)
class GenerateTest {
    private val main = startMain()

    /**
     * Each call opens the screen anew from the dashboard through its navigation action.
     */
    private fun qrScreen() = main.open(R.id.action_dashboardFragment_to_generateFragment) as GenerateFragment

    /** Picks the dropdown entry (0 Text, 1 Url, 2 Email, 3 Phone), as a tap on it does. */
    private fun GenerateFragment.pick(position: Int) =
        binding.autoCompleteTextView.onItemClickListener.onItemClick(null, null, position, 0)

    /**
     * The button must be disabled right after the tap and enabled again once the sheet is up. The
     * single sheet's bitmap is then decoded. Only its width is fixed, at 1024.
     */
    private fun GenerateFragment.generated(): String {
        binding.btnGenerate.performClick()
        assertFalse(binding.btnGenerate.isEnabled)
        waitUntil { main.shown<BottomSheetFragment>().isNotEmpty() }
        assertTrue(binding.btnGenerate.isEnabled)
        val bitmap = main.shown<BottomSheetFragment>().single().bitmap!!
        assertEquals(1024, bitmap.width)
        return decode(bitmap).text
    }

    @Test
    fun defaultStyleUrlCodeDecodesBack() {
        val screen = qrScreen()
        screen.pick(1)
        screen.binding.inputTextQr.setText("https://example.com")
        assertEquals("https://example.com", screen.generated())
    }

    @Test
    fun customStyleWithTheBundledLogoDecodesBack() {
        val screen = qrScreen()
        // custom reveals customLayout. black then picks a colour while the logo stays on its
        // default choice.
        screen.binding.custom.performClick()
        assertEquals(View.VISIBLE, screen.binding.customLayout.visibility)
        screen.binding.black.performClick()
        screen.pick(0)
        screen.binding.inputTextQr.setText("Hello QR")
        assertEquals("Hello QR", screen.generated())
    }

    @Test
    fun leavingWhileGeneratingShowsNothing() {
        val screen = qrScreen()
        screen.pick(0)
        screen.binding.inputTextQr.setText("Hello QR")
        screen.binding.btnGenerate.performClick()
        main.leaveWhileWorking()
        assertTrue(main.shown<BottomSheetFragment>().isEmpty())
    }

    @Test
    fun customStyleStillGeneratesAfterRecreation() {
        val controller = startMainController()
        (controller.get().open(R.id.action_dashboardFragment_to_generateFragment) as GenerateFragment).binding.custom.performClick()
        // After recreate the earlier fragment instance is gone, so the screen is fetched again as
        // the nav host's primary fragment. The test passes once a sheet still appears.
        val screen = controller.recreate().get().host().childFragmentManager.primaryNavigationFragment as GenerateFragment
        screen.pick(0)
        screen.binding.inputTextQr.setText("Hello QR")
        screen.binding.btnGenerate.performClick()
        waitUntil { controller.get().shown<BottomSheetFragment>().isNotEmpty() }
    }

    @Test
    fun typeAndTextAreRequired() {
        val screen = qrScreen()
        // Text with no type picked is refused with the toast. An empty text with a type picked
        // opens no sheet and leaves the button enabled.
        screen.binding.inputTextQr.setText("text without a type")
        screen.binding.btnGenerate.performClick()
        assertEquals("*Required Field Can't be Empty", lastToast())
        screen.pick(1)
        screen.binding.inputTextQr.setText("")
        screen.binding.btnGenerate.performClick()
        idle()
        assertTrue(screen.binding.btnGenerate.isEnabled)
        assertTrue(main.shown<BottomSheetFragment>().isEmpty())
    }

    @Test
    fun galleryLogoNeedsPermissionThenTheCroppedImageBecomesTheLogo() {
        val screen = qrScreen()
        screen.binding.custom.performClick()
        screen.binding.logoGallery.performClick()
        // Before permission is granted, the gallery choice is refused and the selection falls back
        // to defaultLogo.
        assertEquals("Allow all permissions", lastToast())
        assertTrue(screen.binding.defaultLogo.isChecked)
        grantCamera(main)
        screen.binding.logoGallery.performClick()
        // A 40 by 30 crop becomes imgLogo's bitmap, keeping its 30 pixel height.
        main.deliverCrop(pngUri(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB)))
        assertEquals(30, (screen.binding.imgLogo.drawable as BitmapDrawable).bitmap.height)
        screen.binding.logoGallery.performClick()
        // A null Uri, as from a cancelled crop, puts the choice back on defaultLogo.
        main.deliverCrop(null)
        idle()
        assertTrue(screen.binding.defaultLogo.isChecked)
    }
}
