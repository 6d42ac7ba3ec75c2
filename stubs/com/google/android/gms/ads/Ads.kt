// Stand-in for the ad network's SDK (Google Mobile Ads), which is not rebuilt here: only the
// members AdManager calls. It serves no ad.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

object MobileAds {
    @JvmStatic
    fun initialize(context: Context) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

/** A banner slot that layouts can hold; it stays empty and takes no height, as no ad is served. */
class AdView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var adUnitId: String = ""

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0)

    fun loadAd(request: AdRequest) {}
    fun pause() {}
    fun resume() {}
    fun destroy() {}
}
