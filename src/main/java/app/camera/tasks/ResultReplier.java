/*
 * Answers a Flutter MethodChannel result when run, choosing the reply from a code fixed at
 * construction.
 */
package app.camera.tasks;

import io.flutter.plugin.common.MethodChannel;

public final class ResultReplier implements Runnable {
    public final int code;
    public final MethodChannel.Result result;

    public ResultReplier(int code, MethodChannel.Result result) {
        this.code = code;
        this.result = result;
    }

    @Override
    public final void run() {
        // Code 0 reports notImplemented; code 2 and every other code answer success with null, so
        // the case 2 branch behaves like default.
        switch (this.code) {
            case 0:
                this.result.notImplemented();
                return;
            default: {
                this.result.success(null);
                return;
            }
            case 2: {
                this.result.success(null);
                return;
            }
        }
    }
}
