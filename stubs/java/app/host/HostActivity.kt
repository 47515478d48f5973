// Stand-in for Flutter's FlutterFragmentActivity: creates the engine in onCreate, attaches this
// activity to its plugin registry, then calls configureFlutterEngine, as Flutter's own activity does.
package app.host

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.engine.EngineHandle

/** What the host knows of its engine: pluginsAttached is true only for an engine handed in from outside. */
class EngineSettings(val pluginsAttached: Boolean)

class HostDelegate(val settings: EngineSettings?)

open class HostActivity : FragmentActivity() {
    lateinit var engine: EngineHandle
    open var delegate: HostDelegate? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        engine = EngineHandle(this)
        delegate = HostDelegate(EngineSettings(pluginsAttached = false))
        engine.plugins.attachToActivity(this)
        configureFlutterEngine(engine)
    }

    open fun configureFlutterEngine(flutterEngine: EngineHandle) {}

    override fun onDestroy() {
        engine.plugins.removeAll()
        super.onDestroy()
    }
}
