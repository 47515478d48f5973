// Stand-in for Flutter's FlutterEngineActivityPluginBinding: the one activity binding object the
// engine hands to every plugin.
package engineimpl

import activity.ActivityPluginBinding
import androidx.fragment.app.FragmentActivity

class ActivityConnection(val activity: FragmentActivity?) : ActivityPluginBinding
