// Stand-in for the Maps SDK's Marker.
package mapmarkers

class MapMarker
