package settings;

/** A liveness detection request, as SdkConfig keeps it: camera, timeouts, sizes and session labels. */
public class DetectionRequest {
    public int cameraType;
    public boolean debugMode;
    public DetectionOptions options;
    public int pictureSize;
    public int actionTimeoutMillis;
    public int sessionTimeoutMillis;
    public int uploadTimeoutMillis;
    public String theme;
    public String sessionTag;
    public int thumbnailSize;
}
