// Stand-in for the native loader of a code protector. The code does not name the library it
// loads, so nothing is loaded: the native methods it would bind stay unbound.
package app.parcel;

public final class NativeLoader {
    public static void load() {
    }
}
