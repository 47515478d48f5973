package app.liveness;

import app.task.DetectResult;
import app.task.Supplier;

public final class KeyedTask implements Supplier {
    public final String key;
    public final int mode;

    public KeyedTask(String key, int mode) {
        this.mode = mode;
        this.key = key;
    }

    @Override
    public final DetectResult create() {
        int mode = this.mode;
        String key = this.key;
        // Modes 0 and 1 pick their own factories; every other value, negative included, goes to
        // ValueFactory.
        return switch (mode) {
            case 0 -> DeferredFactory.fromKey(key);
            case 1 -> KeyFactory2.fromKey(key);
            default -> ValueFactory.fromKey(key);
        };
    }
}
