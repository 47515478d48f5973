package app.parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.ResultReceiver;

class ResultCallback extends ResultReceiver {

    /**
     * Casting null picks the Parcel-taking superclass constructor over the Handler one.
     */
    protected ResultCallback() {
        super((Parcel)null);
    }

    @Override
    public final void onReceiveResult(int resultCode, Bundle resultData) {
        // Always fails; results are not handled here.
        throw null;
    }
}
