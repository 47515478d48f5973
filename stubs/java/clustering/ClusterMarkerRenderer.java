// Stand-in for maps-utils' DefaultClusterRenderer as the code reaches it: its item click listener
// and its cache of the item each marker shows.
package clustering;

import clusteritems.ClusterEntry;
import java.util.HashMap;
import java.util.Map;

public class ClusterMarkerRenderer {
    public ClusterItemClickListener itemClickListener;
    public final MarkerCache markerCache = new MarkerCache();

    public static ClusterItemClickListener itemClickListenerOf(ClusterMarkerRenderer renderer) {
        return renderer.itemClickListener;
    }

    public static MarkerCache markerCacheOf(ClusterMarkerRenderer renderer) {
        return renderer.markerCache;
    }

    public interface ClusterItemClickListener {
        boolean onClusterItemClick(ClusterEntry item);
    }

    public static final class MarkerCache {
        public final Map<Object, ClusterEntry> itemsByMarker = new HashMap<>();
    }
}
