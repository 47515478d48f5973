package tasks;

import runner.TaskRunner;

// Runnable that calls execute() on its target; for types other than 0 a null target is skipped.
public final class CallbackTask implements Runnable {
  public final int type;
  public final TaskRunner target;

  /**
   * @param target runner.
   * @param type   selects whether a null target is tolerated.
   */
  public CallbackTask(final TaskRunner target, int type) {
    this.type = type;
    this.target = target;
  }

  /** Calls execute() on the target. */
  @Override
  public final void run() {
    switch (type) {
      case 0:
        // A null target here throws NullPointerException on whichever thread runs the task.
        target.execute();
        break;

      default:
        if (target != null) {
          target.execute();
        }
        break;
    }
  }
}
