// Stand-in for the face-guard device SDK (an outside risk service, not rebuilt). It lets the app's
// code run: init answers 10000 (ready) for an app key and -1 without one, on the caller's thread,
// and the device token is a random id made at init, answered with 10000; before init it has no
// token and code -1.
package face.security.device.api;

import android.content.Context;
import java.util.Map;
import java.util.UUID;

public class FaceSecDevice {
    private static final FaceSecDevice INSTANCE = new FaceSecDevice();
    private volatile String token;

    public static FaceSecDevice getInstance() {
        return INSTANCE;
    }

    public void initWithOptions(Context context, String appKey, Map<String, String> options, FaceSecInitListener listener) {
        boolean ready = appKey != null && !appKey.isEmpty();
        if (ready && token == null) token = UUID.randomUUID().toString();
        if (listener != null) listener.onInitFinished(ready ? 10000 : -1);
    }

    public FaceSecToken getDeviceToken() {
        FaceSecToken result = new FaceSecToken();
        result.token = token;
        result.code = token == null ? -1 : 10000;
        return result;
    }
}
