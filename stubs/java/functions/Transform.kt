// Stand-in for a generic function interface.
package functions

interface Transform {
    fun apply(t: Any?): Any?
}
