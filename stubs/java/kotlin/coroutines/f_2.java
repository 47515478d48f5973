// Stand-in for a renamed kotlin-coroutines marker interface (no members).
package kotlin.coroutines;

public interface f_2 {
}
