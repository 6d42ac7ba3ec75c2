package com.quavivel.projectscan

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.google.firebase.FirebaseApp

/**
 * Hosts the navigation graph, with DashboardFragment first. The light/dark choice saved in the
 * "ThemeManager" preferences is applied before the first view is made.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        val sharedPreference = getSharedPreferences("ThemeManager", Context.MODE_PRIVATE)
        if (sharedPreference.contains("dark_mode")) {
            AppCompatDelegate.setDefaultNightMode(
                if (sharedPreference.getBoolean("dark_mode", true)) AppCompatDelegate.MODE_NIGHT_YES
                else AppCompatDelegate.MODE_NIGHT_NO
            )
        }
        super.onCreate(savedInstanceState)
        // OCRFragment calls FirebaseApp.getInstance(), which needs the app initialised first.
        FirebaseApp.initializeApp(this)
        setContentView(R.layout.activity_main)
    }
}
