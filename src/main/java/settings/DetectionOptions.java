package settings;

/** The detection request's options: the host's keys, and how many audit images may be reported. */
public class DetectionOptions {
    public static final int MAX_REPORT_COUNT = 10;

    public String signKey;
    public boolean enabled;
    public String accountId;
    public String accessKey;
}
