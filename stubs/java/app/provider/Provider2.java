// Stand-in for a renamed library singleton that the code only fetches.
package app.provider;

public final class Provider2 {
    private static final Provider2 INSTANCE = new Provider2();

    private Provider2() {
    }

    public static Provider2 getInstance() {
        return INSTANCE;
    }
}
