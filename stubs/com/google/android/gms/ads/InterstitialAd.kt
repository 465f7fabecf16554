// Stand-in for the mobile ads service, which is not rebuilt here: no ad ever loads.
package com.google.android.gms.ads

import android.content.Context

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    /**
     * Always false, unlike real loaded ads.
     */
    val isLoaded: Boolean = false

    fun loadAd(request: AdRequest) {}

    fun show() {}
}
