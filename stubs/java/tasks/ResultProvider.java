// Stand-in for the Play-services callable that gives a task its result (or throws its failure).
package tasks;

public interface ResultProvider {
    Object fail();
}
