// Stand-in for Flutter's FlutterEngineActivityPluginBinding: the one activity binding object the
// engine hands to every plugin (app.storage.ActivityHolder and ActivityHost are this class).
package engineimpl

import activity.ActivityPluginBinding
import androidx.fragment.app.FragmentActivity

class ActivityConnection(val activity: FragmentActivity?) : ActivityPluginBinding
