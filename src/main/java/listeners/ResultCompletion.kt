package listeners

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import io.flutter.plugin.common.MethodChannel

/** Answers [result] with whether the task succeeded (kind 5: the review availability check). */
class ResultCompletion(val kind: Int, private val result: MethodChannel.Result) : OnCompleteListener<Any?> {
    override fun onComplete(task: Task<Any?>) {
        result.success(task.exception == null && !task.isCanceled)
    }
}
