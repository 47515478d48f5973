// Stand-in for Firebase Messaging's TopicsSubscriber: topic operations wait in a queue, and a sync
// runs them in order, completing each one's task with its operation.
package com.google.firebase.messaging;

import app.tasks.Task2;
import java.util.ArrayDeque;
import java.util.Map;

public class x_2 {
    private final ArrayDeque<Map.Entry<u_2, Task2>> queue = new ArrayDeque<>();

    public synchronized Task2 d(u_2 operation) {
        Task2 task = new Task2();
        queue.add(Map.entry(operation, task));
        return task;
    }

    public synchronized void f() {
        for (Map.Entry<u_2, Task2> next; (next = queue.poll()) != null; ) {
            next.getValue().complete(next.getKey(), null);
        }
    }
}
