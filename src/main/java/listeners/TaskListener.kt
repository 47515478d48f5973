package listeners

import barcodescanner.ImageScanCallback
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import scanning.CodeScanner
import tasks.TaskFailureListener

/**
 * A task's listener; the kind selects its role: 9 and 10 hand the result to a function, 11 hands the
 * failure to an ImageScanCallback, 12 closes the scanner once the task is complete.
 */
class TaskListener(private val kind: Int, private val target: Any) :
    OnSuccessListener<Any?>, TaskFailureListener, OnCompleteListener<Any?> {

    override fun onSuccess(result: Any?) {
        if (kind == 9 || kind == 10) (target as (Any?) -> Unit)(result)
    }

    override fun onFailure(e: Exception) {
        if (kind == 11) (target as ImageScanCallback).onFailure(e)
    }

    override fun onComplete(task: Task<Any?>) {
        if (kind == 12) (target as CodeScanner).close()
    }
}
