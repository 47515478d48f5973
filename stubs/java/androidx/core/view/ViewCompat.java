// Stand-in for androidx.core's ViewCompat: the member the code calls, on the platform's own View.
package androidx.core.view;

import android.view.View;

public final class ViewCompat {
    private ViewCompat() {
    }

    public static void setElevation(View view, float elevation) {
        view.setElevation(elevation);
    }
}
