// Stand-in for the mobile ads service, which is not rebuilt here: a request that nothing serves.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
