// Stand-in for Play's ReviewManager: asks the review service for review info and launches its flow.
package services

import android.app.Activity
import reviewing.ReviewInfo
import reviewing.ReviewService

class ReviewClient(private val service: ReviewService) {
    fun requestReviewFlow() = service.requestReviewFlow()

    fun launchReviewFlow(activity: Activity, info: ReviewInfo) = service.launchReviewFlow(activity, info)
}
