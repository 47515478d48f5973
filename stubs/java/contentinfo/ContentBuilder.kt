// Stand-in for androidx.core's ContentInfoCompat.Builder (the builder interface and what it builds).
package contentinfo

import android.net.Uri
import android.os.Bundle
import content.EventCallback

interface ContentBuilder {
    fun build2(): ContentPayload

    fun setExtras(extras: Bundle?)

    fun setLinkUri(linkUri: Uri?)

    fun setFlags(flags: Int)
}

class ContentPayload(val content: EventCallback)
