package state

/** Whether the orientation setup has been completed in this process. */
object SetupState {
    @JvmField
    var completed = false
}
