// Stand-in for kotlin-stdlib's KClass and ClassBasedDeclarationContainer under the code's names,
// and ClassReference, the class reference that is both.
package app.reflect

interface ClassHolder

interface ClassSource {
    fun getJavaClass(): Class<*>
}

class ClassReference(private val jClass: Class<*>) : ClassHolder, ClassSource {
    override fun getJavaClass() = jClass
}
