// Stand-in for Kotlin's Ref.ObjectRef, the box of a captured var, under the name the code uses
// (the Int it takes selects nothing).
package refs

class StateHolder(kind: Int) {
    var value: Any? = null
}
