/*
 * Builds the about page in code as one padded TextView holding the app name, a blank line and the
 * about text, both read from string resources when the view is made.
 */
package com.quavivel.projectscan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

/**
 * A plain page with the app's name and what it does.
 */
class AboutFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply {
            text = "${getString(R.string.app_name)}\n\n${getString(R.string.about_text)}"
            setPadding(48, 48, 48, 48)
        }
}
