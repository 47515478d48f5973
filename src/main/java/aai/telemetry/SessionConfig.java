package aai.telemetry;

/** What a telemetry session is started with; sessionStart needs appId, userId, sdkVersion, bizType and sessionId. */
public class SessionConfig {
    public String appId;
    public int mode;
    public String userId;
    public String bizType;
    public String deviceId;
    public String sdkVersion;
    public boolean debug;
    public String label;
    public String category;
    public String source;
    public String extra;
    public String sessionId;
}
