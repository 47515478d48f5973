package enums;

/** Compares two enum ordinals, as a switch over an enum does. */
public final class Ordinals {
    private Ordinals() {
    }

    public static boolean equal(int first, int second) {
        return first == second;
    }
}
