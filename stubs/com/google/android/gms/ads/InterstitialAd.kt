// Stand-in for the mobile ads service, which is not rebuilt here: no ad is ever loaded, so isLoaded
// stays false and nothing is shown.
package com.google.android.gms.ads

import android.content.Context

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    val isLoaded: Boolean = false

    fun loadAd(request: AdRequest) {}

    fun show() {}
}
