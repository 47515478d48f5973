// Stand-in for Play services' LocationResult: a batch of locations, oldest first.
package crypto2

import android.location.Location

class LocationBatch(val locations: List<Location>)
