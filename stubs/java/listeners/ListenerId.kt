// Stand-in for Play services' ListenerHolder.ListenerKey and ListenerHolder.Notifier.
package listeners

data class ListenerId(val listener: Any?, val type: String)

interface ListenerNotifier {
    fun notifyListener(listener: Any?)
}
