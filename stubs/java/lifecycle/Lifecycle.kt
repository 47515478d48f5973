// Stand-in for Play services' ObjectWrapper, DeferredLifecycleHelper's pending operation and the
// click listener that starts an error's resolution.
package lifecycle

import android.content.Context
import android.content.Intent
import android.view.View

class ObjectRef(val value: Context)

interface PendingOperation {
    fun state(): Int

    fun run()
}

class LaunchIntentListener(private val context: Context, private val intent: Intent) : View.OnClickListener {
    override fun onClick(view: View) = context.startActivity(intent)
}
