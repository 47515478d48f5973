// Stand-in for the Flutter engine (FlutterEngine with its DartExecutor, plugin registry and
// platform-view registry). The Dart side is played in memory: a Dart call reaches the handler set
// on that channel name, and every call the platform side sends to Dart is recorded in toDart.
package app.engine

import activity.ActivityAware
import android.content.Context
import android.util.Log
import androidx.fragment.app.FragmentActivity
import engineimpl.ActivityConnection
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import plugins.FlutterPlugin
import plugins.FlutterPluginBinding

class EngineHandle(context: Context) {
    val executor = DartExecutor()
    val platformViews = PlatformViewRegistry()
    val plugins = PluginRegistry(FlutterPluginBinding(context.applicationContext, executor.messenger, platformViews))
}

class DartExecutor {
    val messenger = DartMessenger()
}

/** A call between Dart and the platform, and the reply it got (null while none came). */
data class DartCall(val channel: String, val method: String, val arguments: Any?) {
    var reply: String? = null
}

class DartMessenger : BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()
    val toDart = ArrayList<DartCall>()

    override fun setMessageHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    override fun send(channel: String, method: String, arguments: Any?, callback: MethodChannel.Result?) {
        toDart.add(DartCall(channel, method, arguments))
    }

    fun hasHandler(channel: String) = handlers.containsKey(channel)

    /** The Dart side calls [method] on [channel]; the reply reads success(..), error(..) or notImplemented. */
    fun call(channel: String, method: String, arguments: Any?): DartCall {
        val call = DartCall(channel, method, arguments)
        val handler = handlers[channel]
        if (handler == null) {
            call.reply = "no handler"
            return call
        }
        handler.onMethodCall(MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) { call.reply = "success($result)" }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                call.reply = "error($errorCode, $errorMessage, $errorDetails)"
            }
            override fun notImplemented() { call.reply = "notImplemented" }
        })
        return call
    }
}

class PlatformViewRegistry {
    private val factories = HashMap<String, PlatformViewFactory>()
    val views = HashMap<Int, PlatformView>()

    fun registerViewFactory(viewTypeId: String, factory: PlatformViewFactory): Boolean =
        factories.putIfAbsent(viewTypeId, factory) == null

    fun hasFactory(viewTypeId: String) = factories.containsKey(viewTypeId)

    /** The Dart side creates a view of a registered type with its creation parameters. */
    fun create(context: Context, viewTypeId: String, viewId: Int, args: Any?): PlatformView {
        val factory = factories[viewTypeId] ?: throw IllegalArgumentException("no factory for view type $viewTypeId")
        return factory.create(context, viewId, args).also { views[viewId] = it }
    }
}

/** Attaches plugins to the engine, and to the activity while one is attached, as Flutter does. */
class PluginRegistry(private val binding: FlutterPluginBinding) {
    val plugins = LinkedHashMap<Class<*>, Any>()
    private var connection: ActivityConnection? = null

    fun add(plugin: Any) {
        if (plugins.containsKey(plugin.javaClass)) {
            Log.w("EngineHandle", "plugin ${plugin.javaClass.name} is already registered")
            return
        }
        plugins[plugin.javaClass] = plugin
        (plugin as? FlutterPlugin)?.onAttachedToEngine(binding)
        connection?.let { (plugin as? ActivityAware)?.onAttachedToActivity(it) }
    }

    fun attachToActivity(activity: FragmentActivity) {
        val attached = ActivityConnection(activity)
        connection = attached
        plugins.values.filterIsInstance<ActivityAware>().forEach { it.onAttachedToActivity(attached) }
    }

    fun detachFromActivity() {
        if (connection == null) return
        plugins.values.filterIsInstance<ActivityAware>().forEach { it.onDetachedFromActivity() }
        connection = null
    }

    fun removeAll() {
        detachFromActivity()
        plugins.values.filterIsInstance<FlutterPlugin>().forEach { it.onDetachedFromEngine(binding) }
        plugins.clear()
    }
}
