// Stand-in for Play-services measurement internals as the code reaches them: the service's shared
// instance and its log, the upload network callback and its scheduler.
package measurement

import android.content.Context
import java.io.IOException

class MeasurementLog

class MeasurementService private constructor(val log: MeasurementLog) {
    companion object {
        private var instance: MeasurementService? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context, first: Any?, second: Any?): MeasurementService =
            instance ?: MeasurementService(MeasurementLog()).also { instance = it }

        @JvmStatic
        fun checkInitialized(log: MeasurementLog?) {
            if (log == null) throw IllegalStateException("Component not created")
        }
    }
}

interface NetworkCallback {
    fun onUploadError(key: String?, status: Int, e: IOException?, body: ByteArray?, info: Map<*, *>?)
}

interface UploadScheduler {
    fun onNetworkResponse(failed: Boolean, status: Int, e: IOException?, body: ByteArray?)
}
