// Stand-in for kotlin-stdlib's PlatformImplementations: the base that a platform's version
// overrides. Without a platform's own way, it calls Throwable.addSuppressed by reflection.
package app.platform

open class ExceptionSupport(kind: Int) {
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        Throwable::class.java.getMethod("addSuppressed", Throwable::class.java).invoke(cause, exception)
    }
}
