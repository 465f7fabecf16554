// Stand-in for the mobile ads service, which is not rebuilt here: an empty banner.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * Does nothing, unlike the real AdView, which fetches an ad.
     */
    fun loadAd(request: AdRequest) {}
}
