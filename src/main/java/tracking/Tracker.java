package tracking;

/** Made by HttpClient and set aside; it holds nothing. */
public final class Tracker {
    public Tracker(int kind) {
    }
}
