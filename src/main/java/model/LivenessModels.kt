package model

/** The liveness actions the face view prompts for, with a sound each (INIT only resets progress). */
enum class LivenessAction { INIT, BLINK, MOUTH, POS_YAW, SILENT }

/** The flow a liveness start asks the engine for; value is what the detection request carries. */
enum class LivenessType {
    SILENT, ACTIONS;

    val value: String get() = name
}

/** What Dart set up a liveness view with: the flow, the signature id its result is sent back under, and the prompt sound style. */
class LivenessConfig(var livenessType: LivenessType, var signatureId: String, var soundStyle: String?)

/** The tips the face view sends to Dart for a frame's capture state. */
enum class FrameTip {
    OK, FACEMISSING, FACELARGE, FACESMALL, FACENOTCENTER, FACENOTFRONTAL, FACENOTSTILL, CHECK_FACE_FRONTAL,
    WARN_MULTIPLEFACES, WARN_EYE_OCCLUSION, WARN_FACE_OCCLUSION, WARN_MOUTH_OCCLUSION, FACECAPTURE, FACEINACTION,
    OK_ACTIONDONE, ERROR_MULTIPLEFACES, ERROR_FACEMISSING, ERROR_MUCHMOTION, OK_COUNTING, OK_DEFAULT, WARN_MOTION,
    WARN_LARGE_YAW, WARN_FACE_BIAS_RIGHT, WARN_FACE_BIAS_LEFT, WARN_FACE_BIAS_BOTTOM, WARN_FACE_BIAS_UP,
    WARN_WEAKLIGHT, WARN_TOOLIGHT, PLEASE_BLINK, MOVE_TOO_FAST, WARN_LOW_CONTRAST, WARN_NOT_CONTINEOUS,
    WARN_EYE_CLOSED, WARN_MOUTH_OPEN, ERROR_FACE_OCCLUSION, UNKNOWN
}
