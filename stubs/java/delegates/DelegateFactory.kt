// Stand-in for the Maps SDK's delegate creator, which Play services provides: it is there only
// where Play services is available, and makes the delegate of a map view.
package delegates

import android.content.Context
import android.os.RemoteException
import app.parcel.ViewOptions
import availability.AvailabilityBase
import availability.ServicesAvailability
import availability.UnavailableException
import lifecycle.ObjectRef

class DelegateFactory private constructor() {
    @Throws(RemoteException::class)
    fun createViewDelegate(context: ObjectRef, options: ViewOptions?): ViewDelegate? = ViewDelegate(context.value, options)

    companion object {
        @JvmStatic
        @Throws(UnavailableException::class)
        fun get(context: Context, preferredRenderer: Any?): DelegateFactory {
            val status = AvailabilityBase.instance.check(context, ServicesAvailability.MIN_VERSION)
            if (status != 0) throw UnavailableException(status)
            return DelegateFactory()
        }
    }
}

class ViewDelegate(val context: Context, val options: ViewOptions?)
