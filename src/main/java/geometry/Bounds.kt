/*
 * Axis-aligned rectangle with top numerically below bottom. contains counts points on the edges,
 * but intersects is strict, so rectangles that only touch do not intersect.
 */
package geometry

class Bounds(val left: Double, val right: Double, val top: Double, val bottom: Double) {
    val centerX = (left + right) / 2.0
    val centerY = (top + bottom) / 2.0
    fun contains(x: Double, y: Double) = x >= left && x <= right && y>=top && y<=bottom
    fun intersects(bounds: Bounds) = bounds.left < right && left < bounds.right && bounds.top < bottom && top < bounds.bottom
}
