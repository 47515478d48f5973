// Stand-in for Play services' completable Task: setResult completes it with a result.
package tasks;

import app.tasks.Task2;

public class CompletableTask extends Task2 {
    public void setResult(Object result) {
        complete(result, null);
    }
}
