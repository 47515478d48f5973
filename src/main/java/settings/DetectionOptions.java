package settings;

/** The detection request's options: the host's keys, image size and quality, the delayed audit image, and how many audit images may be reported. */
public class DetectionOptions {
    public static final int MAX_REPORT_COUNT = 10;

    public String signKey;
    public boolean enabled;
    public String accountId;
    public String accessKey;
    /** The largest side and the JPEG quality of the images captured. */
    public Integer size;
    public Integer quality;
    /** How long after tracking starts the one delayed audit image is taken; none when null or not positive. */
    public Float delaySeconds;
}
