package holder

/** The throttle's action, as LaunchActivity hands it to ChainedBitSet. */
typealias ValueHolder = app.callbacks.ActivityTask
