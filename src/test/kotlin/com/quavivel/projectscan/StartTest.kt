/*
 * Checks the launch path: the splash screen shows its title and starts nothing until the main
 * looper has run 900 ms, then opens MainActivity and finishes, and the home grid shows six items
 * in two columns.
 */
package com.quavivel.projectscan

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun splashOpensTheHomeGridAfter900ms() {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        val root = splash.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.view.ViewGroup
        assertEquals("ProjectScan", (root.getChildAt(1) as TextView).text)
        assertEquals(null, shadowOf(splash).peekNextStartedActivity())
        // Robolectric runs delayed main-thread work only as the looper is advanced, so a switch
        // due within 900 ms runs here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        // Passing the started intent builds MainActivity as the splash launched it.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val grid = main.findViewById<RecyclerView>(R.id.dashboardRV)
        assertEquals(6, grid.adapter!!.itemCount)
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
    }
}
