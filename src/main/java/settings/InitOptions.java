package settings;

/** What LivenessSdk.init is given: code picks the market it reports (1 to 21). */
public class InitOptions {
    public int code;
}
