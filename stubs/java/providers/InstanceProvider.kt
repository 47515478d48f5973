// Stand-in for a generic provider interface.
package providers

interface InstanceProvider {
    fun create(): Any?
}
