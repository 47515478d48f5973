package app.liveness;

/** The names of the session's telemetry events. */
public enum UiEvent {
    liveness_frontend_flow_started,
    liveness_frontend_flow_finished,
    device_support_check_finished,
    auth_started,
    auth_finished,
    dv_init_started,
    dv_init_finished,
    dv_result_received,
    camera_open_started,
    camera_open_finished,
    native_init_finished,
    near_ellipse_config_changed,
    upload_face_data_started,
    upload_face_data_finished,
    video_upload_started,
    video_upload_finished,
    tracking_images_upload_started,
    tracking_images_upload_finished
}
