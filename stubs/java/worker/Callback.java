// Stand-in for a work-runtime callback interface that the shrinker merged into the SDK's task classes
// (ResultTask, ModeTask implement it); nothing in the app calls it.
package worker;

public interface Callback {
    void invoke();
}
