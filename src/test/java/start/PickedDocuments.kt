package start

import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowContentResolver

/**
 * Another app's document provider, as a file picker hands its documents out: a document answers
 * its display name in every column asked for (the code names the columns by hidden ids), and its
 * content.
 */
class PickedDocuments : ContentProvider() {
    private val documents = HashMap<Uri, Pair<String, ByteArray>>()

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor? {
        val name = documents[uri]?.first ?: return null
        val columns = projection ?: NAME_COLUMNS
        return MatrixCursor(columns).apply { addRow(columns.map { name }) }
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = File.createTempFile("picked", null).apply { writeBytes(documents.getValue(uri).second) }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        /** The columns of a query that names none: copyToCacheDir's display name (a hidden id). */
        private val NAME_COLUMNS = arrayOf(app.parcel.StringTable.get(1889599963))

        /** Serves [content] under [uri]'s authority with the display [name]. */
        @JvmStatic
        fun serve(uri: Uri, name: String, content: ByteArray) {
            val provider = ShadowContentResolver.getProvider(uri) as? PickedDocuments
                ?: PickedDocuments().also {
                    it.attachInfo(RuntimeEnvironment.getApplication(), ProviderInfo().apply { authority = uri.authority })
                    ShadowContentResolver.registerProviderInternal(uri.authority, it)
                }
            provider.documents[uri] = name to content
        }
    }
}
