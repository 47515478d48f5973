// Stand-in for Flutter's PlatformViewFactory: makes a platform view for a view type. The in-memory
// engine hands creation arguments over as Java objects, so the codec is not used.
package io.flutter.plugin.platform;

import android.content.Context;
import io.flutter.plugin.common.MessageCodec;

public abstract class PlatformViewFactory {
    public PlatformViewFactory(MessageCodec<Object> createArgsCodec) {
    }

    public abstract PlatformView create(Context context, int viewId, Object args);
}
