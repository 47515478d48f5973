package preview;

import android.hardware.Camera;

import analytics.EventBuilder;
import app.sdk.views.PreviewSizeSelector;
import events.DetectResult;
import events.Supplier;

/** The event of the preview size a selector chose (kind 3): the size, the tier that chose it and the sizes offered. */
public final class PreviewSizeEvent implements Supplier {
    private final PreviewSizeSelector selector;
    private final Camera.Size size;
    private final String tier;
    private final int kind;

    public PreviewSizeEvent(PreviewSizeSelector selector, Camera.Size size, String tier, int kind) {
        this.selector = selector;
        this.size = size;
        this.tier = tier;
        this.kind = kind;
    }

    @Override
    public DetectResult build() {
        EventBuilder event = new EventBuilder("preview_size");
        event.put(size.width + "x" + size.height, "size");
        event.put(tier, "tier");
        event.put(PreviewSizeSelector.sizesToJson(selector.getSupportedPreviewSizeList()).toString(), "supported");
        return event.build();
    }
}
