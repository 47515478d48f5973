package events

import app.parcel.StringTable
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import io.flutter.plugin.common.MethodChannel
import plugin.review.AppReviewPlugin
import reviewing.ReviewInfo
import services.ReviewClient

/**
 * The review-info request of AppReviewPlugin (kind 2) is done: with the info, the review flow is
 * launched over the plugin's activity and [result] answers when the flow ends; without it, [result]
 * answers an error with the plugin's error code.
 */
class ReviewInfoListener(
    private val plugin: AppReviewPlugin,
    private val result: MethodChannel.Result,
    private val client: ReviewClient,
    val kind: Int,
) : OnCompleteListener<ReviewInfo> {
    override fun onComplete(task: Task<ReviewInfo>) {
        val activity = plugin.activity
        if (task.exception != null || activity == null) {
            result.error(StringTable.lookup(859938795), task.exception?.message, null)
            return
        }
        client.launchReviewFlow(activity, task.result).addOnCompleteListener { result.success(null) }
    }
}
