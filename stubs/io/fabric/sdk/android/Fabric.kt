// Stand-in for the Fabric crash reporting SDK, which is not rebuilt here: it does nothing.
package io.fabric.sdk.android

import android.content.Context

object Fabric {
    /**
     * Ignores the kits, which the real Fabric starts.
     */
    fun with(context: Context, vararg kits: Any) {}
}
