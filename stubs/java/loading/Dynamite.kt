// Stand-in for Play services' Dynamite module loading: a version policy, its selection result
// (selection 1 the local module, -1 the remote one, 0 none) and the versions it is handed.
package loading

import android.content.Context

interface LoadPolicy {
    fun loadLibrary(appContext: Context, libName: String?, libLoader: VersionSource?): LoadResult
}

class LoadResult {
    @JvmField var preferredVersion = 0
    @JvmField var fallbackVersion = 0
    @JvmField var selection = 0
}

interface VersionSource {
    fun getPreferredVersion(context: Context, libName: String?, force: Boolean): Int

    fun getFallbackVersion(context: Context, libName: String?): Int
}
