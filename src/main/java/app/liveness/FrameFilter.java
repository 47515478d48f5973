/*
 * Predicate that decides whether a DetectionStage is accepted.
 */
package app.liveness;

import detection.DetectionStage;

public interface FrameFilter {
    public boolean accept(DetectionStage stage);
}
