package runner;

/**
 * A piece of work that CallbackTask runs.
 */
public interface TaskRunner {
    void execute();
}
