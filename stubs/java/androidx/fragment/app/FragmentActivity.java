// Stand-in for androidx.fragment's FragmentActivity, the base of Flutter's host activity.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
