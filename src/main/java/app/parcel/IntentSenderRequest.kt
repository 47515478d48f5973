/*
 * Carries an IntentSender, an optional fill-in Intent and two flag ints as a Parcelable.
 */
package app.parcel

import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable

class IntentSenderRequest(
		val intentSender: IntentSender,
		val fillInIntent: Intent?,
		val flagsMask: Int,
		val flagsValues: Int
) : Parcelable {
		override fun describeContents(): Int {
				return 0;
		}

		override fun writeToParcel(dest: Parcel, flags: Int) {
				// Fields are written in a fixed order, sender, fill-in, mask, values, which any
				// reader must follow.
				dest.writeParcelable(intentSender, flags)
				// writeParcelable records a null marker when fillInIntent is null.
				dest.writeParcelable(fillInIntent, flags)
				dest.writeInt(flagsMask)
				dest.writeInt(flagsValues)
		}

		companion object {
				@JvmField
				val CREATOR: Parcelable.Creator<IntentSenderRequest> = ParcelCreator(2)
		}
}
