// Stand-in for kotlin-stdlib's ReflectSdkVersion: the Android SDK level that the code runs on.
package app.compat

import android.os.Build

object SdkVersion {
    val sdkInt: Int? = Build.VERSION.SDK_INT
}
