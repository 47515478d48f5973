// Stand-in for Flutter's ActivityAware and ActivityPluginBinding (one type for the names the
// plugins use: activity.*, app.plugin.activity.*, activityapi.*).
package activity

interface ActivityAware {
    fun onAttachedToActivity(binding: ActivityPluginBinding)

    fun onDetachedFromActivityForConfigChanges()

    fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding)

    fun onDetachedFromActivity()
}

interface ActivityPluginBinding
