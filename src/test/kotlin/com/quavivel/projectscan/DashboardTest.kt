/*
 * Robolectric tests for the home grid. Tapping each row must open its screen. The theme row must
 * flip night mode, store the choice in the ThemeManager preferences and relabel itself, and the
 * choice must be applied again on the next start. resetMode puts the process-wide night mode back
 * after each test, so every test begins from the system default.
 */
package com.quavivel.projectscan

import android.content.Context
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    @After
    fun resetMode() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    private fun row(activity: MainActivity, position: Int): android.view.View {
        idle()
        // findViewHolderForAdapterPosition returns null for a row that is not laid out yet, and
        // the !! would then throw, so the lookup follows idle().
        return activity.findViewById<RecyclerView>(R.id.dashboardRV).findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun tap(activity: MainActivity, position: Int) {
        row(activity, position).performClick()
        idle()
    }

    @Test
    fun eachEntryOpensItsScreen() {
        // Position 4 is the theme entry, tested separately. Each position gets a fresh activity,
        // so every tap starts from the dashboard.
        val screens = mapOf(0 to R.id.scanFragment, 1 to R.id.OCRFragment, 2 to R.id.generateFragment,
            3 to R.id.generateBarFragment, 5 to R.id.aboutFragment)
        for ((position, screen) in screens) {
            val activity = startMain()
            tap(activity, position)
            assertEquals(screen, activity.host().navController.currentDestination!!.id)
        }
        val about = startMain().open(R.id.action_dashboardFragment_to_aboutFragment).requireView() as TextView
        assertTrue(about.text.startsWith("ProjectScan\n\nScans QR codes"))
    }

    @Test
    fun themeEntryFlipsTheModeAndTheChoiceHolds() {
        val controller = startMainController()
        val prefs = controller.get().getSharedPreferences("ThemeManager", Context.MODE_PRIVATE)
        // Three taps in a row go to night, then day, then night again. Each tap must also write
        // dark_mode, set first_time to false and relabel the row with the opposite choice.
        for ((mode, label) in listOf(AppCompatDelegate.MODE_NIGHT_YES to "Light Mode",
            AppCompatDelegate.MODE_NIGHT_NO to "Dark Mode", AppCompatDelegate.MODE_NIGHT_YES to "Light Mode")) {
            tap(controller.get(), 4)
            assertEquals(mode, AppCompatDelegate.getDefaultNightMode())
            assertEquals(mode == AppCompatDelegate.MODE_NIGHT_YES, prefs.getBoolean("dark_mode", false))
            assertFalse(prefs.getBoolean("first_time", true))
            assertEquals(label, row(controller.get(), 4).findViewById<TextView>(R.id.title).text)
        }
        // Night mode is reset to follow-system before the restart, so the YES seen afterwards can
        // only come from MainActivity reading dark_mode in onCreate.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        startMain()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }
}
