// Stand-in for Kotlin's Ref.BooleanRef, the box of a captured var, under the name the code uses
// (the Int it takes selects nothing).
package refs

class FlagHolder(kind: Int) {
    var value = false
}
