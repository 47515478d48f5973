// Stand-in for androidx.concurrent.futures' CallbackToFutureAdapter.Completer: takes the future's value.
package app.future;

public interface ResultSink {
    boolean set(Object value);
}
