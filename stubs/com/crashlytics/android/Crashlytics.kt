// Stand-in for Crashlytics crash reporting, which is not rebuilt here: it does nothing.
package com.crashlytics.android

class Crashlytics
