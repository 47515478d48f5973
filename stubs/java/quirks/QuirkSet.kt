// Stand-in for CameraX's Quirks: a device's quirks, looked up by class.
package quirks

class QuirkSet(vararg quirks: Any) {
    private val quirks = quirks.toList()

    fun <T> get(type: Class<T>): T? = quirks.firstOrNull(type::isInstance)?.let(type::cast)
}
