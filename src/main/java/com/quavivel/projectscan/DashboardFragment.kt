/*
 * Shows the home screen as a two-column grid of dashboard entries and sends each tap either to
 * another screen or to the theme toggle. The theme state lives in isDarkMode. onViewCreated loads
 * it from the "ThemeManager" preferences before building the adapter, so the adapter callback can
 * label the toggle entry, and the DARK_MODE branch of navigateToDashboardItemPage updates it.
 * onViewCreated must run before any tap because it assigns sharedPreference, which the toggle
 * reads. The lifecycle callbacks drive banner and interstitial ads through AdManager.
 */
package com.quavivel.projectscan

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavivel.projectscan.adapter.DashboardAdapter
import com.quavivel.projectscan.ads.AdManager
import com.quavivel.projectscan.databinding.FragmentDashboardBinding

class DashboardFragment : Fragment() {

    private lateinit var binding: FragmentDashboardBinding

    private lateinit var sharedPreference: SharedPreferences

    /**
     * Starts true and is then overwritten from the "dark_mode" key, which also defaults to true,
     * so a fresh install is treated as dark.
     */
    private var isDarkMode = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentDashboardBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Banner ads start before the grid is set up; onPause, onResume and onDestroy later
        // forward to the same AdManager banner.
        AdManager.initializeBannerAds(requireContext(), binding.bannerAd)

        sharedPreference = requireActivity().getSharedPreferences(
            "ThemeManager", Context.MODE_PRIVATE
        )
        isDarkMode = sharedPreference.getBoolean("dark_mode", true)

        // The callback receives a row's binding, which shadows the field of the same name, plus
        // its item and position. It relabels the toggle entry from the current isDarkMode and
        // attaches the click handler. In dashboardItemList, index 4 is the DARK_MODE item.
        val adapter = DashboardAdapter { binding, item, position ->

            // Position 4 is the theme toggle entry
            if (isDarkMode && position == 4) {
                item.title = "Light Mode"
                item.icon = R.drawable.light
            } else if (!isDarkMode && position == 4) {
                item.title = "Dark Mode"
                item.icon = R.drawable.dark
            }



            binding.root.setOnClickListener {
                navigateToDashboardItemPage(item)
            }


        }

        val gridLayoutManager: RecyclerView.LayoutManager =
            GridLayoutManager(requireActivity(), 2)

        binding.dashboardRV.layoutManager = gridLayoutManager
        binding.dashboardRV.adapter = adapter


    }

    private fun navigateToDashboardItemPage(item: DashboardItem) {


        // Each navigation type fires its own nav-graph action from the dashboard, while DARK_MODE
        // changes the theme in place and stays on this screen.
        when (item.type) {

            DashboardItemType.SCAN_QR -> {
                findNavController().navigate(R.id.action_dashboardFragment_to_scanFragment)
            }
            DashboardItemType.OCR -> {
                findNavController().navigate(R.id.action_dashboardFragment_to_OCRFragment)
            }
            DashboardItemType.GENERATE_QR -> {
                findNavController().navigate(R.id.action_dashboardFragment_to_generateFragment)
            }
            DashboardItemType.GENERATE_BAR -> {
                findNavController().navigate(R.id.action_dashboardFragment_to_generateBarFragment)
            }
            DashboardItemType.ABOUT -> {
                findNavController().navigate(R.id.action_dashboardFragment_to_aboutFragment)
            }
            DashboardItemType.DARK_MODE -> {

                val editor = sharedPreference.edit()
                // The "first_time" flag defaults to true, so the very first toggle always selects
                // night mode and clears the flag, whatever isDarkMode was; after that each tap
                // flips between the two modes.
                if (sharedPreference.getBoolean("first_time", true)) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                    editor.putBoolean("dark_mode", true)
                    editor.putBoolean("first_time", false)
                    editor.apply()
                    isDarkMode = true
                } else {
                    if (isDarkMode) {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                        editor.putBoolean("dark_mode", false)
                        editor.apply()
                        isDarkMode = false
                    } else {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                        editor.putBoolean("dark_mode", true)
                        editor.apply()
                        isDarkMode = true
                    }
                }

                // Relabels the tapped item to offer the opposite mode, matching what the adapter
                // callback does at position 4.
                if (isDarkMode) {
                    item.title = "Light Mode"
                    item.icon = R.drawable.light
                } else {
                    item.title = "Dark Mode"
                    item.icon = R.drawable.dark

                }

            }

        }

    }


    override fun onPause() {
        AdManager.bannerAdPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // An interstitial is requested on every resume, including the first one after the view is
        // created.
        AdManager.showInterstitialAd(requireActivity())
        AdManager.bannerAdResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        AdManager.bannerAdDestroy()
    }


}
