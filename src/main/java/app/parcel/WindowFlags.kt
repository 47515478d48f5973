package app.parcel

import android.view.Window

/** Sets and clears window flags (FLAG_SECURE for the secure window). */
object WindowFlags {
    fun setFlags(window: Window, flags: Int, mask: Int) = window.setFlags(flags, mask)

    fun clearFlags(window: Window, flags: Int) = window.clearFlags(flags)
}
