package detection;

/** Why a liveness detection failed. */
public enum DetectionError {
    TIMEOUT,
    NO_BEST_IMAGE,
    FACEMISSING,
    MULTIPLEFACE,
    MUCHMOTION,
    UNDEFINED
}
