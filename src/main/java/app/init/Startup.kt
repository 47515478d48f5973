package app.init

import android.os.SystemClock

/** Start-up work that runs once per process, however often it is asked for. */
object Startup {
    val task = StartupTask()
}

class StartupTask {
    var startedAt: Long? = null
        private set

    fun execute() {
        if (startedAt == null) startedAt = SystemClock.elapsedRealtime()
    }
}
