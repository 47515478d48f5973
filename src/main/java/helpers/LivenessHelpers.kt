package helpers

import detection.DetectionStage
import logging.LogConfig
import model.LivenessAction

/** The face view's log switch: the SDK's own. */
object DebugConfig {
    val logEnabled: Boolean get() = LogConfig.enabled
}

/** The action the view prompts for in a stage; none for FINAL or no stage. */
fun DetectionStage?.toLivenessAction(): LivenessAction? = LivenessAction.entries.firstOrNull { it.name == this?.name }
