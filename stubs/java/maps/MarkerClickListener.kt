// Stand-in for the Maps SDK's OnMarkerClickListener.
package maps

import mapmarkers.MapMarker

interface MarkerClickListener {
    fun onMarkerClick(marker: MapMarker): Boolean
}
