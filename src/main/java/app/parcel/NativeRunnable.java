package app.parcel;

public class NativeRunnable implements Runnable {

    /**
     * run's work is done entirely in native code.
     */
    @Override
    public native void run();

    // Loads the native library and binds this class's native methods.
    static {
        NativeLoader.load();
        NativeRegistry.register(NativeRunnable.class, 26062);
    }
}
