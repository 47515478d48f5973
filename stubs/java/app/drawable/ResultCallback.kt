// The name the code gives Guava's FutureCallback (CameraX's future callbacks).
package app.drawable

typealias ResultCallback = com.google.common.util.concurrent.FutureCallback<Any?>
