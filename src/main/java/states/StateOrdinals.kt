package states

/** The position of a state in its enum, for `when` over states by number. */
object StateOrdinals {
    @JvmStatic
    fun ordinalOf(state: Enum<*>): Int = state.ordinal
}
