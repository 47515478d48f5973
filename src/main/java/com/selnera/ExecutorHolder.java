package com.selnera;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's threads, one each: start-up and scheduled work, the error report, and the two that hand
 * on and send the config request while start-up waits for it at the barrier.
 */
public class ExecutorHolder {
    private static final ExecutorHolder instance = new ExecutorHolder();
    public final ExecutorService executor = single();
    public final ExecutorService reportExecutor = single();
    public final ExecutorService dispatchExecutor = single();
    public final ExecutorService workExecutor = single();

    public static ExecutorHolder getInstance() {
        return instance;
    }

    private static ExecutorService single() {
        return Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        });
    }
}
