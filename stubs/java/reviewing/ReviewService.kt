// Stand-in for Play's in-app review service (the Play Store's side of ReviewManager): it hands out
// review info and runs a review flow only while the Play Store answers; it does not unless a test
// sets `available`.
package reviewing

import android.app.Activity
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

class ReviewService(private val context: Context) {
    fun requestReviewFlow(): Task<ReviewInfo> = TaskCompletionSource<ReviewInfo>().apply {
        if (available) setResult(ReviewInfo(context.packageName)) else setException(ReviewException(PLAY_STORE_NOT_FOUND))
    }.task

    /** The flow shows over the activity; its task completes when the flow ends. */
    fun launchReviewFlow(activity: Activity, info: ReviewInfo): Task<Void?> = TaskCompletionSource<Void?>().apply {
        launched += "${info.packageName} over ${activity.javaClass.name}"
        setResult(null)
    }.task

    companion object {
        const val PLAY_STORE_NOT_FOUND = -1

        /** Whether the Play Store answers review requests; only a test's own call sets it. */
        @JvmField
        var available = false

        /** The review flows shown, oldest first. */
        @JvmField
        val launched = ArrayList<String>()
    }
}

class ReviewInfo(val packageName: String)

class ReviewException(val errorCode: Int) : Exception("Review error $errorCode")
