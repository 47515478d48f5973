// Stand-in for androidx.core's ContentInfoCompat: the platform ContentInfo it wraps.
package content

import android.view.ContentInfo

class EventCallback(val info: ContentInfo)
