package app.camera.tasks

import aai.telemetry.TelemetryMonitor
import java.io.File

/** A task posted once its inputs are ready; the kind selects the task and what the two arguments are. */
class TaskRunner(private val first: Any, private val kind: Int, private val second: Any) : Runnable {
    override fun run() {
        when (kind) {
            28 -> (first as TelemetryMonitor).uploadFile(second as File)
        }
    }
}
