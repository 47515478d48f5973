package detection;

/**
 * The liveness stages, named as the native side reports them. The order is the one the stage
 * timeouts are read by (DetectionController.getStageTimeout): blink 1, yaw 2, actions from 3.
 */
public enum DetectionStage {
    INIT,
    BLINK,
    POS_YAW,
    MOUTH,
    FINAL
}
