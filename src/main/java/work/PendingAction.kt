package work

/** An action kept to run when a future succeeds. */
fun interface PendingAction {
    fun run()
}
