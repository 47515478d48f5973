/*
 * Supplies accessibility nodes for a view whose answers come from native code. Each
 * AccessibilityNodeProvider callback passes its arguments straight to a matching native method and
 * returns that method's result unchanged.
 */
package app.parcel;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

public class NativeAccessibilityProvider extends AccessibilityNodeProvider {

    private final View view;

    public native AccessibilityNodeInfo a(int focusType);

    public native List a(String text, int virtualViewId);

    public native boolean a(int virtualViewId, int action, Bundle arguments);

    public native AccessibilityNodeInfo b(int virtualViewId);

    public NativeAccessibilityProvider(View view) {
        this.view = view;

    }

    @Override
    public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {

        return b(virtualViewId);
    }

    @Override
    public List findAccessibilityNodeInfosByText(String text, int virtualViewId) {

        return a(text, virtualViewId);
    }

    @Override
    public AccessibilityNodeInfo findFocus(int focusType) {

        return a(focusType);
    }

    @Override
    public boolean performAction(int virtualViewId, int action, Bundle arguments) {

        return a(virtualViewId, action, arguments);
    }

    // Loads the native library and binds this class's native methods.
    static {
        // Class initialization finishes before any instance exists, so the natives are bound
        // before the first callback can reach them. Loading runs first so that registration has
        // the library to bind from.
        NativeLoader.load();
        NativeRegistry.register(NativeAccessibilityProvider.class, 26960);
    }

}
