/*
 * Hosts the Flutter engine and ties window protection and display reporting to a mode that
 * isSecureMode reads from the intent extra or from prefs. onCreate sets prefs before anything
 * calls isSecureMode, then sets or clears FLAG_SECURE and records an initial deep link.
 * configureFlutterEngine creates the channels that the display checks and onNewIntent use, plus
 * the throttle for obscured touches.
 */
package app.parcel

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.content.SharedPreferences
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.view.MotionEvent
import android.view.WindowManager

import app.callbacks.ActivityConsumer
import app.callbacks.ActivityTask
import app.calls.ActivityCallHandler
import app.dispatch.TaskDispatcher
import app.engine.EngineHandle
import app.handler.DeepLink
import app.handler.DeepLinkState
import app.host.HostActivity
import app.init.Startup
import app.support.util.PluginRegistrant
import app.ui.WindowApi
import security.ChainedBitSet

import com.google.android.gms.internal.measurement.L1_2

import io.flutter.plugin.common.MethodChannel

class LaunchActivity : HostActivity(), DisplayManager.DisplayListener {

    /**
     * Assigned in configureFlutterEngine, and refreshDisplays and checkDisplay invoke it only
     * after isSecureMode returns true.
     */
    lateinit var channel: MethodChannel


    val screenRecordingCallback = ActivityConsumer(this, 1)


    /**
     * Created on first access and shared, so onCreate and onDestroy register and unregister on the
     * same DisplayManager.
     */
    val displayManagerLazy = lazy(ActivityTask(this, 1))

    override fun onStart() {
        super.onStart()
        if (SDK_INT >= 35) {
            // On API 35 and up this returns the current recording state, which is passed to the
            // same consumer so it acts before any change arrives.
            windowManager.addScreenRecordingCallback(mainExecutor, screenRecordingCallback).let(
                screenRecordingCallback::accept
            )
        }
    }

    override fun onStop() {
        super.onStop()
        if (SDK_INT >= 35) {
            windowManager.removeScreenRecordingCallback(screenRecordingCallback)
        }
    }

    fun refreshDisplays() {
        if (!isSecureMode()) {
            return
        }

        // This registers the listener again on each call, and onResume calls it on every resume.
        val manager = getSystemService(StringTable.lookup(471141970)) as DisplayManager
        manager.registerDisplayListener(
            this,
            null,
        )
        val category = StringTable.lookup(1896030499)
        val displays = manager.getDisplays(category)
        // An empty result is queried once more, and only two empty results in a row skip the call,
        // so sizes 0 then 1 still reach invokeMethod.
        if (displays.size == 0) {
            val displaysAgain = manager.getDisplays(category)
            if (displaysAgain.size == 0) {
                return
            }
        }
        channel.invokeMethod(StringTable.lookup(1495664184), null)
    }

    fun checkDisplay(displayId: Int) {
        if (!isSecureMode()) {
            return
        }

        val display =
            (getSystemService(StringTable.lookup(1043739538)) as DisplayManager).getDisplay(
                displayId
            )

        // getDisplay gives null for an id with no current display, so a display that is gone by
        // the time it is checked gets reported.
        if (display == null) {
            channel.invokeMethod(StringTable.lookup(19943452), null)
        }
    }

    override fun configureFlutterEngine(flutterEngine: EngineHandle) {
        // Plugins register unless the settings already report them attached, and a null delegate
        // or null settings counts as not attached.
        if (delegate?.settings?.pluginsAttached != true) {
            PluginRegistrant.register(flutterEngine)
        }
        // Prepare for checking connected displays (multi-screen).
        channel = MethodChannel(flutterEngine.executor.messenger, StringTable.lookup(1069975452))
        channel.setMethodCallHandler(ActivityCallHandler(1, this))
        val dispatchChannel = MethodChannel(flutterEngine.executor.messenger, StringTable.lookup(357278693))
        DeepLinkState.channel = dispatchChannel
        dispatchChannel.setMethodCallHandler(TaskDispatcher(11))

        measurement = L1_2(this)
        // throttle must be set here before dispatchTouchEvent reads it.
        throttle = ChainedBitSet(ActivityTask(this, 0))
    }

    fun isSecureMode(): Boolean {
        val firstAllowed = StringTable.lookup(1427093237)
        val secondAllowed = StringTable.lookup(1762258910)
        // Only allow known values.
        val allowedValues = setOf(firstAllowed, secondAllowed)

        // Read the requested value from the launch intent.
        val requested =
            intent
                .getStringExtra(StringTable.lookup(539999438))
                ?.trim()
                .let {
                    // it is null when the extra is missing, and the trim lets a value with
                    // surrounding spaces still match.
                    val prefsKey = StringTable.lookup(387465616)
                    // Persist an accepted value; otherwise fall back to the stored one.
                    if (!it.isNullOrBlank() && allowedValues.contains(it)) {
                        val editor = prefs.edit()
                        editor.putString(prefsKey, it)
                        editor.apply()
                        it
                    } else {
                        prefs.getString(prefsKey, null)
                    }
                }

        // The result is true unless the value equals secondAllowed: no extra and nothing stored
        // gives null, so the mode is on; an extra of secondAllowed is saved and turns it off; an
        // unknown extra falls back to the saved value.
        return requested == firstAllowed || requested != secondAllowed
    }

    lateinit var measurement: L1_2
    lateinit var throttle: ChainedBitSet

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // From Android 12 (S) on, every event passes unfiltered, and the obscured check runs only
        // on older versions.
        if (SDK_INT >= Build.VERSION_CODES.S) {
            return super.dispatchTouchEvent(ev)
        }
        // Touches through an obscuring window are swallowed; the action runs at most every 100 ms.
        if ((ev.flags and MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) {
            val currentTimeMillis = System.currentTimeMillis()
            // For example, obscured touches at 1000 and 1050 ms run the action once, at 1000,
            // provided 100 ms have passed since lastTime, and both touches are dropped.
            if (currentTimeMillis - throttle.lastTime >= 100L) {
                throttle.action.invoke()
                throttle.lastTime = currentTimeMillis
            }
            return false
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // prefs must be set before the isSecureMode call below, which may read or write it.
        prefs = getSharedPreferences(StringTable.lookup(708534384), MODE_PRIVATE)

        if (isSecureMode()) {
            WindowFlags.setFlags(window, WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            WindowFlags.clearFlags(window, WindowManager.LayoutParams.FLAG_SECURE)
        }

        (displayManagerLazy.value as DisplayManager).registerDisplayListener(this, null)

        Startup.task.execute()
        Startup.task.execute()

        val notificationChannel =
            NotificationChannel(
                StringTable.lookup(692375380),
                StringTable.lookup(979546206),
                NotificationManager.IMPORTANCE_HIGH,
            )
                .apply {
                    setSound(null, null)
                    enableVibration(true)
                    enableLights(true)
                }

        (getSystemService(StringTable.lookup(1845023991)) as NotificationManager).createNotificationChannel(
            notificationChannel,
        )

        val initialDeepLink = intent.data?.toString()?.trim()
        // The whole trimmed URI string is tried in byLink and then in byPath, and a miss on both
        // leaves pendingTarget unchanged.
        initialDeepLink?.let { DeepLink.byLink[it] ?: DeepLink.byPath[it] }?.also {
            DeepLinkState.pendingTarget = it.target
        }
    }

    override fun onResume() {
        super.onResume()
        if (SDK_INT >= Build.VERSION_CODES.S) {
            WindowApi.hideSystemNavigationBar(window)
        }
        refreshDisplays()
    }

    override fun onDestroy() {
        // One unregistering removes the listener that onCreate and refreshDisplays registered.
        (displayManagerLazy.value as DisplayManager).unregisterDisplayListener(this)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later isSecureMode calls read the extra from this intent instead of the
        // launch intent.
        setIntent(intent)
        val deepLink = intent.data?.toString()?.trim()
        deepLink?.let { DeepLink.byLink[it] ?: DeepLink.byPath[it] }?.also {
            // The target is sent to Dart at once, and nothing is sent while DeepLinkState.channel
            // is still null.
            DeepLinkState.channel?.invokeMethod(StringTable.lookup(1102391275), it.target)
        }
    }

    /**
     * All three display events share checkDisplay, which reports only when the id no longer
     * resolves to a display.
     */
    override fun onDisplayAdded(displayId: Int) {
        checkDisplay(displayId)
    }

    override fun onDisplayChanged(displayId: Int) {
        checkDisplay(displayId)
    }

    override fun onDisplayRemoved(displayId: Int) {
        checkDisplay(displayId)
    }

    lateinit var prefs: SharedPreferences

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
