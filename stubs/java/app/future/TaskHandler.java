// Stand-in for androidx.concurrent.futures' CallbackToFutureAdapter.Resolver: attaches a completer and
// answers a tag for the future's toString.
package app.future;

public interface TaskHandler {
    Object attach(ResultSink sink);
}
