// Stand-in for the library job that CallbackTask's resolver runs on the holder's executor: it
// completes the completer with its value.
package app.job;

import R.ExecutorHolder;
import app.future.ResultSink;

public class ExecutorJob implements Runnable {
    private final ResultSink sink;
    private final int value;

    public ExecutorJob(ExecutorHolder holder, ResultSink sink, int value) {
        this.sink = sink;
        this.value = value;
    }

    @Override
    public void run() {
        sink.set(value);
    }
}
