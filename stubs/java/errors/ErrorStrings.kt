// Stand-in for Play services' texts of an availability error and its button.
package errors

import android.content.Context

object ErrorStrings {
    @JvmStatic
    fun message(context: Context, status: Int) =
        if (status == 2) "Google Play services must be updated." else "Google Play services is not available ($status)."

    @JvmStatic
    fun buttonText(context: Context, status: Int) = if (status == 2) "Update" else "Install"
}
