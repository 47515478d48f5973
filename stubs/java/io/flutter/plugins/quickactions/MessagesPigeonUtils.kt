// Stand-in for the helpers that Pigeon generates beside quick_actions' messages: equality and hash
// that look into arrays as well as lists and maps.
package io.flutter.plugins.quickactions

import java.util.Objects

object MessagesPigeonUtils {
    fun deepEquals(a: Any?, b: Any?): Boolean = Objects.deepEquals(a, b)

    fun deepHash(value: Any?): Int = if (value is Array<*>) value.contentDeepHashCode() else Objects.hashCode(value)
}
