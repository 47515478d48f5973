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
    /** What the SDK-info event reports beside the above; nothing sets them, so it reports their defaults. */
    public int type;
    public String appId;
    public boolean debug;
    public Source source;
    public String scope;
    public int mode;
    public String level;
    public int count;
    public String version;

    public interface Source {
        String getLabel();
    }
}
