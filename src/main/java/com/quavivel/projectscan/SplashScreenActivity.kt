/*
 * Shows a full-screen splash layout drawn under a transparent status bar. After 900 ms it opens
 * MainActivity and finishes itself, so pressing back does not return to the splash.
 */
package com.quavivel.projectscan

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.appcompat.app.AppCompatActivity

class SplashScreenActivity : AppCompatActivity() {
    /**
     * A Handler built without a looper binds to the creating thread's looper. This one is created
     * on the main thread, so the delayed start runs on the UI thread.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        // These flags let the layout extend under the status bar, which is then made transparent.
        window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        this.window.statusBarColor = Color.TRANSPARENT
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        handler.postDelayed({
            startActivity(Intent(this,MainActivity::class.java))
            finish()
        },900)
    }

    // Leaving the splash before the delay ends, or rotating it, drops the pending start.
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

}
