package app.parcel;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class ResultCallback extends ResultReceiver {

    /**
     * A null Handler: results are received on the thread that sends them.
     */
    protected ResultCallback() {
        super((Handler)null);
    }

    @Override
    public final void onReceiveResult(int resultCode, Bundle resultData) {
        // Always fails; results are not handled here.
        throw null;
    }
}
