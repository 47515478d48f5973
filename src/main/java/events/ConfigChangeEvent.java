package events;

import android.content.res.Configuration;

import analytics.EventBuilder;
import app.sdk.views.PreviewSizeSelector;

/** The event of the screen a liveness start runs on (kind 7): orientation, size in dp, and whether the preview is portrait. */
public final class ConfigChangeEvent implements Supplier {
    private final PreviewSizeSelector preview;
    private final int kind;
    private final Configuration config;

    public ConfigChangeEvent(PreviewSizeSelector preview, int kind, Configuration config) {
        this.preview = preview;
        this.kind = kind;
        this.config = config;
    }

    @Override
    public DetectResult build() {
        EventBuilder event = new EventBuilder("screen_configuration");
        event.put(config.orientation, "orientation");
        event.put(config.screenWidthDp + "x" + config.screenHeightDp, "screenDp");
        event.put(preview.isPortrait(), "portrait");
        return event.build();
    }
}
