/*
 * Carries an activity's result code and optional Intent as a Parcelable, and its CREATOR comes
 * from ParcelCreator.
 */
package app.parcel

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

class ActivityResult(val resultCode: Int, val data: Intent?) : Parcelable {
		override fun describeContents(): Int {
				return 0;
		}

		override fun writeToParcel(parcel: Parcel, flags: Int) {
				parcel.writeInt(resultCode)
				val intent = data
				// A 0/1 marker tells a reader whether Intent fields follow, so a null data writes
				// only the code and then 0.
				parcel.writeInt(if (intent == null) 0 else 1)
				intent?.writeToParcel(parcel, flags)
		}

		/**
		 * RESULT_OK and RESULT_CANCELED print by name, and any other code prints as its number,
		 * e.g. 5 gives "resultCode=5".
		 */
		override fun toString(): String {
				return "ActivityResult{" +
								"resultCode=" +
								when (resultCode) {
										RESULT_OK -> "RESULT_OK"
										RESULT_CANCELED -> "RESULT_CANCELED"
										else -> resultCode.toString()
								} +
								", data=" +
								data +
								'}'
		}

		companion object {
				@JvmField
				val CREATOR: Parcelable.Creator<ActivityResult> = ParcelCreator(1)
		}
}
