/*
 * Attaches a suppressed exception to its cause: the inherited ExceptionSupport path runs when
 * SdkVersion.sdkInt is known and below 19, and Throwable.addSuppressed runs otherwise.
 */
package app.compat

import app.platform.ExceptionSupport

open class SuppressCompat : ExceptionSupport {
    constructor() : super(0)

    constructor(i: Int) : super(0)

    final override fun addSuppressed(cause: Throwable, exception: Throwable) {
        val sdkVersion = SdkVersion.sdkInt
        if (sdkVersion != null && sdkVersion < 19) super.addSuppressed(cause, exception)
        else cause.addSuppressed(exception)
    }
}
