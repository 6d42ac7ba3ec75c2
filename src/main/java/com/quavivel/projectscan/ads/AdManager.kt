/*
 * Keeps one reference to the banner set up most recently, so the screens' lifecycle hooks can
 * pause, resume and destroy it. Interstitials are fetched on demand and show themselves as soon as
 * they load.
 */
package com.quavivel.projectscan.ads

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.quavivel.projectscan.R

/**
 * Loads the screens' banners and the home grid's interstitial. Pause, resume and destroy act on
 * the banner loaded last.
 */
object AdManager {
    private var bannerAd: AdView? = null

    fun initializeBannerAds(context: Context, adView: AdView) {
        MobileAds.initialize(context)
        adView.adUnitId = context.getString(R.string.banner_ad_unit_id)
        adView.loadAd(AdRequest.Builder().build())
        // Each call replaces the stored banner, so an earlier banner no longer gets pause, resume
        // or destroy from here.
        bannerAd = adView
    }

    fun bannerAdPause() {
        bannerAd?.pause()
    }

    fun bannerAdResume() {
        bannerAd?.resume()
    }

    fun bannerAdDestroy() {
        bannerAd?.destroy()
    }

    fun showInterstitialAd(activity: Activity) {
        InterstitialAd.load(activity, activity.getString(R.string.interstitial_ad_unit_id), AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    // The ad is shown from inside the load callback, so it appears whenever
                    // loading finishes. A failed load shows nothing, since only onAdLoaded is
                    // overridden.
                    interstitialAd.show(activity)
                }
            })
    }
}
