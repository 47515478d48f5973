package app.camera.tasks;

import android.net.Uri;

import io.flutter.plugin.common.MethodChannel;

import links.LinkState;

public final class ResultReplier implements Runnable {
    public final int code;
    public final MethodChannel.Result result;

    public ResultReplier(int code, MethodChannel.Result result) {
        this.code = code;
        this.result = result;
    }

    @Override
    public final void run() {
        MethodChannel.Result reply = this.result;
        // Replies exactly once when run. Code 0 reports not implemented, and every other code, 2
        // included, succeeds with a null result.
        switch (this.code) {
            case 0:
                reply.notImplemented();
                return;
            default: {
                Uri uri = LinkState.uri;
                reply.success(null);
                return;
            }
            case 2: {
                Uri uri = LinkState.uri;
                reply.success(null);
                return;
            }
        }
    }
}
