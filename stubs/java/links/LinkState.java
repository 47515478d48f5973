// Stand-in for the app-links plugin's state: the latest link the app was opened with.
package links;

import android.net.Uri;

public final class LinkState {
    public static volatile Uri uri;

    private LinkState() {
    }
}
