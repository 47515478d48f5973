// Stand-in for Firebase's components: the container a component factory asks for its dependencies
// (by class), and the factory.
package components

open class ComponentContainer(vararg instances: Any) {
    private val instances = instances.toList()

    fun get(type: Class<*>): Any? = instances.firstOrNull(type::isInstance)
}

interface ComponentFactory {
    fun createComponent(component: ComponentContainer?): Any
}
