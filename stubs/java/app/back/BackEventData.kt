// Stand-in for androidx.activity's BackEventCompat: one back gesture event.
package app.back

class BackEventData(val swipeEdge: Int, val progress: Float, val touchX: Float, val touchY: Float, val frameTimeMillis: Long)
