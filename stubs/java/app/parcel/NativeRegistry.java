// Stand-in for the native binder of a code protector, which binds a class's native methods from
// the library that NativeLoader loads. With no library, there is nothing to bind.
package app.parcel;

public final class NativeRegistry {
    public static void register(Class<?> cls, int id) {
    }
}
