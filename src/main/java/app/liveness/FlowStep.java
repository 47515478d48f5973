package app.liveness;

/** The steps of a liveness flow that LivenessTracker reports, named as the events carry them. */
public enum FlowStep {
    user_preparing,
    auth,
    collect_back_camera_image_before_detection,
    native_init,
    open_camera,
    start_detection_worker,
    silent_capture,
    silent_celebration,
    near_capture,
    near_celebration,
    distant_capture,
    distant_celebration,
    motion_blink,
    motion_mouth,
    motion_pos_yaw,
    build_detection_post_data,
    upload_face_data,
    collect_back_camera_image_after_detection,
    flow_end_succeed,
    flow_end_failed
}
