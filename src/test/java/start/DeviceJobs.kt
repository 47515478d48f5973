package start

import android.appwidget.AppWidgetManager
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import app.camera.tasks.EncryptedPrefs
import app.parcel.LaunchActivity
import app.parcel.R
import app.parcel.StringTable
import app.storage.UriResolver
import app.support.util.StreamCopier
import app.support.util.TaskAwaiter
import app.tasks.Task2
import app.widget.LargeQuickActionWidget
import app.widget.SmallQuickActionWidget
import io.flutter.plugins.quickactions.ShortcutItemMessage
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import security.KeyStoreHelper

/**
 * The start's `widget` line, and the `job` lines of the device-side helpers: quick-action
 * messages, file paths of picked documents, task awaiting, stream copying, the keystore helper and
 * secure storage (README "The start").
 */
object DeviceJobs {
    /** The widget of that size placed by its provider: each cell's label and the link its click opens, delivered to the activity. */
    @JvmStatic
    fun widget(controller: ActivityController<LaunchActivity>, size: String) {
        val app = RuntimeEnvironment.getApplication()
        val large = size == "large"
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        val id = manager.createWidget(
            if (large) LargeQuickActionWidget::class.java else SmallQuickActionWidget::class.java,
            if (large) R.layout.layout_quick_action_large else R.layout.layout_quick_action_small,
        )
        val cells = manager.getViewFor(id) as ViewGroup
        for (i in 0 until cells.childCount) {
            val cell = cells.getChildAt(i) as ViewGroup
            val label = (cell.getChildAt(0) as ImageView).drawable as BitmapDrawable?
            cell.performClick()
            val started = shadowOf(app).nextStartedActivity
            print("${app.resources.getResourceEntryName(cell.id)}: label ${label?.bitmap?.let { "${it.width}x${it.height}" }}, " +
                "opens ${started?.component?.shortClassName} ${started?.data}")
            if (started != null) controller.newIntent(started)
        }
    }

    /** Runs the job if it is one of these; false if not. */
    @JvmStatic
    fun run(name: String, args: JSONObject): Boolean {
        val app = RuntimeEnvironment.getApplication()
        when (name) {
            "shortcut" -> {
                val message = ShortcutItemMessage(args.getString("type"), args.getString("localizedTitle"), args.optString("icon", null))
                val back = ShortcutItemMessage.fromList(message.toList())
                print("list ${message.toList()}, read back equal ${back == message}, same hash ${back.hashCode() == message.hashCode()}")
            }
            "files.path" -> {
                val uri = Uri.parse(args.getString("uri"))
                if (args.has("content")) PickedDocuments.serve(uri, args.getString("name"), args.getString("content").toByteArray())
                val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
                val path = UriResolver(0, activity).getFilePath(uri)
                val copy = path?.let(::File)?.takeIf { it.isFile }
                print("path ${path?.substringAfter("-dataDir")}" + (copy?.let { ", content ${it.readText()}" } ?: ""))
            }
            "task.await" -> {
                val task = Task2()
                Thread {
                    Thread.sleep(50)
                    if (args.has("error")) task.complete(null, IllegalStateException(args.getString("error"))) else task.complete(args.opt("result"), null)
                }.start()
                print(runCatching { runBlocking { TaskAwaiter.awaitTask(task) } }.fold({ "result $it" }, { "failure $it" }))
            }
            "stream.copy" -> {
                val out = ByteArrayOutputStream()
                print("copied ${StreamCopier.copyStream(args.getString("text").byteInputStream(), out)} bytes: $out")
            }
            "keystore" -> {
                val alias = args.getString("alias")
                print("public key PEM: " + runCatching { KeyStoreHelper.getPublicKeyPem(app, alias) }.fold({ it }, { "threw $it" }))
                print("create key: " + runCatching { KeyStoreHelper.createKey(app, alias, true) { print("created") } }.exceptionOrNull()?.let { "threw $it" })
            }
            "secure" -> {
                val storage = securePrefs(app, args)
                args.optJSONObject("put")?.let { put ->
                    put.keys().forEach { key ->
                        val outcome = runCatching { storage.putValue("${storage.keyPrefix}_$key", put.getString(key)) }.exceptionOrNull()
                        print("put $key: " + (outcome?.let { "threw $it" } ?: "stored"))
                    }
                }
                print("read " + runCatching { java.util.TreeMap(storage.readAll() as Map<String, Any?>) }.fold({ "$it" }, { "threw $it" }) +
                    " from the ${if (storage.prefs is secureprefs.SecurePreferences) "encrypted" else "plain"} file")
            }
            else -> return false
        }
        return true
    }

    /**
     * Secure storage as its plugin makes it: UTF-8, the options from Dart read, not yet fallen back. The
     * `stored` entries are what an earlier version left in its file (the algorithm names).
     */
    @JvmStatic
    fun securePrefs(context: Context, args: JSONObject) = EncryptedPrefs().apply {
        val options = args.getJSONObject("options")
        configMap = options.keys().asSequence().associateWith { options.get(it) }
        charset = Charsets.UTF_8
        this.context = context
        fallbackFlag = false
        loadConfig()
        args.optJSONObject("stored")?.let { stored ->
            val file = context.getSharedPreferences(options.getString(StringTable.get(1777862973)), Context.MODE_PRIVATE).edit()
            stored.keys().forEach { file.putString(it, stored.getString(it)) }
            file.commit()
        }
    }

    private fun print(line: String) = println("  $line")
}
