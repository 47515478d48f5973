/*
 * Requests two kinds of token through an AAIDVID client and passes every callback on to a
 * TokenCallback. Each fetch first takes a token string from FaceNativeBridge, tells the listener
 * it has started, then hands that string and the context to the client with an anonymous listener.
 * A received token goes to the callback and is then stored through FaceNativeBridge with its code
 * and the current time. Client init success or failure becomes an event with a flag, a code and a
 * message. Any throwable from these steps goes to reportError.
 */
package app.liveness;

import app.sdk.FaceNativeBridge;

import aai.security.AAIDVID;
import aai.security.AliFGTokenListener;
import aai.security.AliFGTokenResult;
import aai.security.DVTokenListener;
import aai.security.DVTokenResult;

import android.content.Context;

import app.parcel.StringTable;

/**
 * 获取 fg token 与 dv token
 */
public class LivenessTokenClient extends ErrorHandler {

    private final TokenCallback listener;
    /**
     * Created once per instance and shared by both fetches; stop() removes both listener kinds
     * from it.
     */
    private AAIDVID aaiClient;

    public LivenessTokenClient(Context context, TokenCallback listener) {
        super(context);
        this.listener = listener;
        aaiClient = new AAIDVID();
    }

    @Override
    public void stop() {
        // 移除DVTokenListener监听器
        aaiClient.removeDVTokenListener();
        // 移除AliFGTokenListener监听器
        aaiClient.removeAliFGTokenListener();
        super.stop();
    }

    /**
     * 获取 fg token
     */
    public void fetchFgToken() {
        try {
            String tcpDPToken = FaceNativeBridge.oo00oo0o0oO0OO00000o00();
            listener.onFlowStart();
            aaiClient.getAliFGToken(tcpDPToken, context, new AliFGTokenListener() {
                @Override
                public void onGetFGTokenResult(AliFGTokenResult fgTokenResult) {
                    listener.onAliToken(fgTokenResult);
                    // The listener is called before the save, so an exception from onAliToken
                    // skips saving the token.
                    FaceNativeBridge.saveAliDPToken(fgTokenResult.getToken(), fgTokenResult.getCode(), System.currentTimeMillis());
                }

                @Override
                public void onInitClientFailed(String s, int i) {
                    listener.onFlowEvent(false, i, s);
                }

                @Override
                public void onInitClientSucceed(int i) {
                    listener.onFlowEvent(true, i, StringTable.decode(614750422));
                }
            });
        } catch (Throwable t) {
            // Catches errors thrown while reading the token, notifying the listener or starting
            // the request.
            reportError(t);
        }
    }

    /**
     * 获取 dv token
     */
    public void fetchDvToken() {
        try {
            String tcpDVToken = FaceNativeBridge.OoOoOooo();
            listener.onDvInitStarted();
            aaiClient.getDVToken(tcpDVToken, context, new DVTokenListener() {
                @Override
                public void onGetDVTokenResult(DVTokenResult dvTokenResult) {
                    listener.onDvToken(dvTokenResult);
                    FaceNativeBridge.OoOoOoo(dvTokenResult.getToken(), dvTokenResult.getCode(), System.currentTimeMillis());
                }

                @Override
                public void onInitClientFailed(String s, int i) {
                    listener.onStepEvent(false, i, s);
                }

                @Override
                public void onInitClientSucceed(int i) {
                    listener.onStepEvent(true, i, StringTable.decode(680393965));
                }
            });
        } catch (Throwable th) {
            reportError(th);
        }
    }


}
