package events

/** A synthetic class made by kind; CameraFeatureResolver's `create` yields it as kind 12. */
class CodedEvent(kind: Int)
