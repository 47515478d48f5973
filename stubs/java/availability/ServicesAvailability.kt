// Stand-in for Play services' availability check: whether the Play services package is installed
// at the version asked for (0), missing (1) or too old (2), and the store page that resolves it.
package availability

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

open class ServicesAvailability {
    fun check(context: Context, minVersion: Int): Int = try {
        val info = context.packageManager.getPackageInfo(PACKAGE, 0)
        if (info.longVersionCode < minVersion) 2 else 0
    } catch (e: PackageManager.NameNotFoundException) {
        1
    }

    fun resolutionIntent(context: Context, status: Int, tag: String?): Intent? =
        if (status == 1 || status == 2) Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$PACKAGE")) else null

    companion object {
        const val PACKAGE = "com.google.android.gms"

        @JvmField
        val MIN_VERSION = 12451000
    }
}

object AvailabilityBase {
    @JvmField
    val instance = ServicesAvailability()
}

class UnavailableException(val status: Int) : Exception("Play services unavailable: $status")
