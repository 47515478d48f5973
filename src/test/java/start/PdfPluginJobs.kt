package start

import android.app.AlarmManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.graphics.Color
import android.net.Uri
import android.os.Vibrator
import android.provider.BaseColumns
import android.provider.ContactsContract
import app.parcel.StringTable
import barcodescanner.PdfPlatformView
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowToast

/**
 * The start's `pdf` line and the `job` lines of PdfFlutterPlugin's parts (README "The start"): the
 * PDF view's prompt colour, a file served on 127.0.0.1, and the device's contacts, vibrator and alarms.
 */
object PdfPluginJobs {
    /**
     * Starts behind PdfPlatformView.kt:100 when [known]: the prompt's colour is a hidden string that
     * names no colour, so its token is made a colour name, as a service is registered under its token.
     */
    @JvmStatic
    fun promptColour(known: Boolean) {
        @Suppress("UNCHECKED_CAST")
        val names = Color::class.java.getDeclaredField("sColorNameMap").apply { isAccessible = true }.get(null) as HashMap<String, Int>
        if (known) names[StringTable.get(1836216708)] = 0xF2EEEEEE.toInt() else names.remove(StringTable.get(1836216708))
    }

    /** Serves [file] at http://127.0.0.1:PORT/NAME (a free port for 0). */
    @JvmStatic
    fun serve(file: File, port: Int): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/" + file.name) { exchange ->
            exchange.sendResponseHeaders(200, file.length())
            exchange.responseBody.use { it.write(file.readBytes()) }
        }
        start()
    }

    /** `pdf ID [PASSWORD]`: types the password in the view's prompt and taps Open, then prints what the view shows. */
    @JvmStatic
    fun pdf(view: PdfPlatformView, password: String?) {
        if (password != null) {
            view.passwordField.setText(password)
            view.passwordLayout.getChildAt(2).performClick()
            print("toast ${ShadowToast.getTextOfLatestToast() ?: "none"}, field \"${view.passwordField.text}\"")
            ShadowToast.reset()
        }
        print("file ${view.pdfFile?.parentFile?.name}/${view.pdfFile?.name}, password prompt ${if (view.passwordLayout.parent == null) "hidden" else "shown"}, ${view.pdfView.pageCount} page(s) open")
    }

    /** Runs the job if it is one of these; false if not. */
    @JvmStatic
    fun run(name: String, args: JSONObject): Boolean {
        val app = RuntimeEnvironment.getApplication()
        when (name) {
            "pdf.colour" -> promptColour(true).also { print("the prompt colour's token is a colour name") }
            "pdf.serve" -> serve(File(args.getString("file")), args.getInt("port")).also { print("serving http://127.0.0.1:${it.address.port}/${File(args.getString("file")).name}") }
            "contacts" -> {
                val contacts = DeviceContacts.install()
                args.optJSONArray("add")?.let { names -> for (i in 0 until names.length()) contacts.rows["${contacts.rows.size + 1}"] = names.getString(i) }
                print("raw contacts on the device: ${contacts.rows}")
            }
            "vibrator" -> shadowOf(app.getSystemService(Vibrator::class.java)).let { print("vibrating ${it.isVibrating}, for ${it.milliseconds} ms") }
            "alarms" -> shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.forEach {
                print("alarm at ${it.triggerAtTime}, type ${it.type}, opens ${shadowOf(it.operation).savedIntent.component?.className}")
            }.also { print("${shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.size} alarm(s) set") }
            else -> return false
        }
        return true
    }

    private fun print(line: String) = println("  $line")
}

/**
 * The device's contacts provider: raw contacts by id with a display name. A query gets them all; a
 * delete removes the ones whose ids are its selection arguments (the code's selection is hidden).
 */
class DeviceContacts : ContentProvider() {
    val rows = LinkedHashMap<String, String>()

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        MatrixCursor(projection).apply { rows.forEach { (id, name) -> addRow(projection!!.map { if (it == BaseColumns._ID) id else name }) } }

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = args!!.count { rows.remove(it) != null }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        /** The provider, under the contacts authority and under the token that the delete batch names. */
        @JvmStatic
        fun install(): DeviceContacts = ShadowContentResolver.getProvider(ContactsContract.RawContacts.CONTENT_URI) as? DeviceContacts
            ?: DeviceContacts().also { provider ->
                provider.attachInfo(RuntimeEnvironment.getApplication(), ProviderInfo().apply { authority = ContactsContract.AUTHORITY })
                for (authority in listOf(ContactsContract.AUTHORITY, StringTable.get(1795749413))) ShadowContentResolver.registerProviderInternal(authority, provider)
            }
    }
}
