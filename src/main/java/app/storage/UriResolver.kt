/*
 * Lets one class fill several callback and helper roles: its integer kind and untyped target
 * decide which role an instance plays. The roles cover Android key-store access, turning content
 * URIs into file paths (by lookup or by copying), ContentInfo building, bridging a Task to a
 * coroutine continuation, cleanup after camera session failures, map marker clicks, forwarding
 * upload errors and delivering locations. Each constructor sets kind and target, and most instance
 * methods cast target to the type their role needs, so calling a method meant for another role
 * throws ClassCastException. getFilePath picks among queryColumn, copyToFilesDir and
 * copyToCacheDir by URI authority and scheme.
 */
package app.storage

import app.drawable.ResultCallback

import app.support.util.Logger

import camera.StreamSession
import camera.SyncedSession

import capture.ImageHandle

import checks.Checks

import clustering.ClusterMarkerRenderer
import clusteritems.ClusterEntry

import compat.ContentInfoBuilders

import consumers.ValueConsumer

import content.EventCallback

import contentinfo.ContentBuilder
import contentinfo.ContentPayload

import continuations.TaskContinuations

import coroutines.AwaitContinuation

import executors.TaskExecutors

import listeners.ListenerId
import listeners.ListenerNotifier

import locationupdates.LocationCallbackHolder

import mapmarkers.MapMarker
import maps.MarkerClickListener

import measurement.MeasurementLog
import measurement.MeasurementService
import measurement.NetworkCallback
import measurement.UploadScheduler

import observers.StateObserver

import format.ElapsedKeyFormatter

import quirks.QuirkRegistry

import states.StateOrdinals

import tasks.CompletableTask
import tasks.TaskSource

import text.TextUtil

import work.PendingAction

import android.app.Service
import android.content.ClipData
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.location.Location
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.ContentInfo

import androidx.camera.camera2.internal.compat.quirk.ExtraCroppingQuirk
import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedSurfaceCombinationsQuirk
import androidx.fragment.app.FragmentActivity

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.security.KeyPair
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.PublicKey
import java.security.UnrecoverableKeyException
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger

import crypto2.LocationBatch
import app.parcel.StringTable

/**
 * Multi-purpose callback; [kind] selects which role is played and what [target] holds.
 */
class UriResolver(
    @JvmField val kind: Int,
    @JvmField var target: Any?
) : ResultCallback,
    ListenerNotifier,
    MarkerClickListener,
    ContentBuilder,
    OnCompleteListener<Any?>,
    ValueConsumer,
    NetworkCallback {

    /**
     * Leaves target null; the Boolean is not stored.
     */
    constructor(kind: Int, flag: Boolean) : this(kind, null)

    /**
     * Uses kind 25 with the scheduler as target, which onUploadError casts; the name is not
     * stored.
     */
    constructor(uploader: UploadScheduler, name: String) : this(25, uploader)

    @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
    constructor(context: Context) : this(6, null) {
        val fileName = StringTable.get(107857747)
        val fileStore = File(context.filesDir, fileName)
        val store = KeyStore.getInstance(StringTable.get(1022685932))
        // With no saved file, load(null) starts an empty store, so later lookups find no aliases
        // instead of failing on a missing file.
        if (!fileStore.exists()) {
            store.load(null)
        } else {
            // The null password means the file is read without an integrity check; use closes the
            // stream even when load throws.
            FileInputStream(fileStore).use { store.load(it, null) }
        }
        // The keyStore getter reads this lazy value, which holds the store loaded here.
        target = lazyOf(store)
    }

    constructor(kind: Int) : this(kind, null) {
        // Picks the target that the methods for each kind cast: 19 a counter, 21 the observer set
        // for removeListener, 22 and 23 device quirk entries, 29 the TaskSource for resetState,
        // and a HashMap for any other kind.
        target = when (kind) {
            19 -> AtomicInteger(0)
            21 -> LinkedHashSet<StateObserver>()
            22 -> QuirkRegistry.deviceQuirks.get(ExtraSupportedSurfaceCombinationsQuirk::class.java)
            23 -> QuirkRegistry.deviceQuirks.get(ExtraCroppingQuirk::class.java)
            29 -> TaskSource(0)
            else -> HashMap<Any?, Any?>()
        }
    }

    /**
     * Kind 12 holds a ContentInfo builder, which build2 and the three setters cast and fill.
     */
    constructor(clip: ClipData, source: Int) : this(12, ContentInfoBuilders.create(clip, source))

    companion object {
        @JvmField
        @Volatile
        var instance: UriResolver? = null

        @JvmStatic
        fun transportNames(nc: NetworkCapabilities?): ArrayList<String> {
            val names = ArrayList<String>()
            if (nc == null || !nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                names.add(StringTable.get(614746726))
                return names
            }
            if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)
            ) names.add(StringTable.get(371707095))
            if (nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) names.add(StringTable.get(314343252))
            if (nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) names.add(StringTable.get(1231393356))
            if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) names.add(StringTable.get(1429506483))
            if (nc.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) names.add(StringTable.get(667944917))
            // Internet is known to be present at this point, so an unlisted transport still yields
            // a generic label rather than an empty list.
            if (names.isEmpty() && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) names.add(
                StringTable.get(428339550)
            )
            if (names.isEmpty()) names.add(StringTable.get(614746726))
            return names
        }

        @JvmStatic
        fun queryColumn(
            context: FragmentActivity, uri: Uri?, selection: String?, selectionArgs: Array<String>?
        ): String? {
            var cursor: Cursor? = null
            val column = StringTable.get(2061410038)
            val projection = arrayOf<String>(column)
            try {
                cursor = context.contentResolver.query(uri!!, projection, selection, selectionArgs, null)
                if (cursor != null && cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndexOrThrow(column)
                    return cursor.getString(columnIndex)
                }
            } finally {
                // Runs on every path, including the early return inside try, so the cursor is
                // always closed.
                cursor?.close()
            }
            return null
        }
    }

    private fun handleError(throwable: Throwable) {}

    override fun build2(): ContentPayload {
        // Builds the ContentInfo from the kind 12 builder and wraps it for the caller.
        return ContentPayload(EventCallback((target as ContentInfo.Builder).build()))
    }

    override fun onSuccess(result: Any?) {
        // Kinds 16, 17 and 27 act only on failure. Every other kind runs its PendingAction, and a
        // target of any other type throws.
        when (kind) {
            16, 17, 27 -> {
            }
            else -> (target as PendingAction).run()
        }
    }

    override fun setExtras(extras: Bundle?) {
        ContentInfoBuilders.setExtras(target as ContentInfo.Builder, extras)
    }

    override fun setLinkUri(linkUri: Uri?) {
        ContentInfoBuilders.setLinkUri(target as ContentInfo.Builder, linkUri)
    }

    override fun setFlags(flags: Int) {
        ContentInfoBuilders.setFlags(target as ContentInfo.Builder, flags)
    }

    fun resetState() {
        ((target as TaskSource).task as CompletableTask).setResult(null)
    }

    /**
     * Synchronized on this instance, because the LinkedHashSet itself is not thread-safe.
     */
    @Synchronized
    fun removeListener(listener: StateObserver) {
        (target as LinkedHashSet<StateObserver>).remove(listener)
    }

    /** Copies the content behind [uri] into the files dir, optionally inside [folderName]. */
    fun copyToFilesDir(uri: Uri, folderName: String): String? {
        val context = target as FragmentActivity
        val contentResolver = context.contentResolver
        val nameColumn = StringTable.get(1472098942)
        val extraColumn = StringTable.get(85067771)
        val returnCursor = contentResolver.query(uri, arrayOf(nameColumn, extraColumn), null, null, null)
        val nameIndex = returnCursor!!.getColumnIndex(nameColumn)
        returnCursor.getColumnIndex(extraColumn)
        returnCursor.moveToFirst()
        // use closes the cursor as soon as the name has been read, before any file work starts.
        val fileName = returnCursor.use { File(it.getString(nameIndex)).name }
        val file = if (folderName != StringTable.get(1257929570)) {
            val folder = File(context.filesDir.toString() + "/" + folderName)
            if (!folder.exists()) {
                // mkdir creates only one level, so if it fails the FileOutputStream below throws
                // and the method returns null.
                folder.mkdir()
            }
            File(context.filesDir.toString() + "/" + folderName + "/" + fileName)
        } else {
            File(context.filesDir.toString() + "/" + fileName)
        }
        try {
            context.contentResolver.openInputStream(uri)!!.use { inputStream ->
                FileOutputStream(file).use { outputStream ->
                    val buffers = ByteArray(1024)
                    var read = 0
                    while (inputStream.read(buffers).also { read = it } != -1) {
                        // Writes only the count actually read, so the last partial chunk is not
                        // padded with stale buffer bytes.
                        outputStream.write(buffers, 0, read)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(StringTable.get(2097735560), e.toString())
            // A failed copy gives no path, since the file may be missing or short.
            return null
        }
        return file.path
    }

    @Throws(KeyStoreException::class, NoSuchAlgorithmException::class, UnrecoverableKeyException::class)
    fun getKeyPair(alias: String): KeyPair? {
        val privateKey = keyStore.getKey(alias, null) as PrivateKey?
        var publicKey: PublicKey? = null
        val cert: Certificate? = keyStore.getCertificate(alias)
        if (cert != null) {
            publicKey = cert.publicKey
        }
        return if (privateKey != null && publicKey != null) {
            KeyPair(publicKey, privateKey)
        } else {
            null
        }
    }

    /** Copies the content behind [uri] into the cache dir. */
    fun copyToCacheDir(uri: Uri): String? {
        val messagePrefix = StringTable.get(2113233830)
        val tag = StringTable.get(1109830206)
        val context = target as FragmentActivity
        val returnCursor = context.contentResolver.query(uri, null, null, null, null)
        val nameIndex = returnCursor!!.getColumnIndex(StringTable.get(1889599963))
        returnCursor.getColumnIndex(StringTable.get(1756926042))
        returnCursor.moveToFirst()
        val fileName = returnCursor.use { File(it.getString(nameIndex)).name }
        val file = File(context.cacheDir, fileName)
        try {
            context.contentResolver.openInputStream(uri)!!.use { inputStream ->
                FileOutputStream(file).use { outputStream ->
                    var read = 0
                    val maxBufferSize = 1024 * 1024
                    val bytesAvailable = inputStream.available()
                    // available() may report 0; an empty buffer would never reach end of stream
                    val bufferSize = Math.min(bytesAvailable, maxBufferSize).coerceAtLeast(1024)
                    val buffers = ByteArray(bufferSize)
                    while (inputStream.read(buffers).also { read = it } != -1) {
                        outputStream.write(buffers, 0, read)
                    }
                    Log.e(tag, messagePrefix + file.length())
                }
            }
            Log.e(StringTable.get(1244556868), StringTable.get(2032505028) + file.path)
            Log.e(
                tag,
                messagePrefix + file.length()
            )
        } catch (e: Exception) {
            Log.e(StringTable.get(13000897), e.toString())
            // A failed copy gives no path, since the file may be missing or short.
            return null
        }

        return file.path
    }

    val keyStore: KeyStore
        get() = (target as Lazy<*>).value as KeyStore

    /** Resolves a local file path for [uri], copying the content where no path is available. */
    fun getFilePath(uri: Uri): String? {
        val separator = StringTable.get(1801232356)

        if (StringTable.get(2136469012) == uri.authority) {
            val docId = DocumentsContract.getDocumentId(uri)!!
            // The document id must contain the separator, or split[1] throws; the part before it
            // names the storage volume type.
            val split = docId.split(separator).toTypedArray()
            val type = split[0]
            val pathSuffix = StringBuilder(StringTable.get(1717575121)).append(split[1]).toString()
            val primary = StringTable.get(1089118643).equals(type, ignoreCase = true)
            // sentinel compared by reference: no existing path was found
            val missingPath = StringTable.get(1242024449)
            var filePath: String? = null
            if (primary) {
                // For the primary type, the external storage root is tried first; the
                // environment-variable roots are tried only if that path does not exist.
                val primaryPath = Environment.getExternalStorageDirectory().toString() + pathSuffix
                if (File(primaryPath).exists()) filePath = primaryPath
            }
            if (filePath == null) {
                filePath = System.getenv(StringTable.get(383002985)) + pathSuffix
                if (!File(filePath).exists()) {
                    val fallbackRoot = System.getenv(StringTable.get(2108475428))
                    filePath = fallbackRoot?.let { ElapsedKeyFormatter.format(it, pathSuffix) } ?: missingPath
                    if (!File(filePath).exists()) filePath = missingPath
                }
            }
            // Compared by identity: null is returned only when no checked file exists and filePath
            // is the sentinel object itself, not another string with equal text.
            return if (filePath !== missingPath) filePath else null
        }

        val context = target as FragmentActivity
        // Returns a path built from the queried name without checking that the file exists; the
        // document-id fallbacks run only when the query yields no row.
        if (StringTable.get(440776566) == uri.authority) {
            var cursor: Cursor? = null
            try {
                cursor = context.contentResolver.query(uri, arrayOf(StringTable.get(368494777)), null, null, null)
                if (cursor != null && cursor.moveToFirst()) {
                    val fileName = cursor.getString(0)
                    val path = Environment.getExternalStorageDirectory().toString() + StringTable.get(1577588596) + fileName
                    if (!TextUtils.isEmpty(path)) {
                        return path
                    }
                }
            } finally {
                cursor?.close()
            }

            val docId: String = DocumentsContract.getDocumentId(uri)
            if (!TextUtils.isEmpty(docId)) {
                val prefix = StringTable.get(1275500075)
                if (docId.startsWith(prefix)) {
                    // The prefix is used as a regular expression, and only its first match is
                    // removed.
                    return Regex(prefix).replaceFirst(docId, "")
                }
                val baseUri = arrayOf(StringTable.get(1867125035), StringTable.get(1915761662))[0]
                try {
                    val contentUri = Uri.parse(baseUri)

                    // A numeric id is appended to the first base URI and its column read through
                    // queryColumn; a non-numeric id makes Long.valueOf throw.
                    return queryColumn(context, ContentUris.withAppendedId(contentUri, java.lang.Long.valueOf(docId)), null, null)
                } catch (e: NumberFormatException) {
                    // the document id is not numeric
                    val cleaned = Regex(StringTable.get(2133590419)).replaceFirst(uri.path!!, "")
                    return Regex(StringTable.get(1330853446)).replaceFirst(cleaned, "")
                }
            }
        }

        if (StringTable.get(101200315) == uri.authority) {
            // The part after the separator becomes the selection argument in the media table
            // chosen by the type.
            val wholeID = DocumentsContract.getDocumentId(uri)!!
            val id = wholeID.split(separator).toTypedArray()
            val type = id[0]

            // contentUri stays null for any type other than the three below, which gives null.
            var contentUri: Uri? = null
            if (StringTable.get(1138623016) == type) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            } else if (StringTable.get(1139577111) == type) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            } else if (StringTable.get(1113534923) == type) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            }

            return contentUri?.let { queryColumn(context, it, StringTable.get(151786803), arrayOf(id[1])) }
        }

        val cacheAuthority = StringTable.get(815097251)
        // A URI under either cache authority skips all these checks and is copied into cacheDir at
        // the end.
        if (cacheAuthority != uri.authority) {
            val otherCacheAuthority = StringTable.get(1438263038)
            if (otherCacheAuthority != uri.authority) {
                if (StringTable.get(574850351) == uri.authority) {
                    // This authority is always copied into its own folder under filesDir.
                    return copyToFilesDir(uri, StringTable.get(710515506))
                }
                if (StringTable.get(1239398625).equals(uri.scheme, ignoreCase = true)) {
                    if (StringTable.get(1599778513) == uri.authority) {
                        // For this authority the last path segment is returned as the path.
                        return uri.lastPathSegment
                    }
                    if (cacheAuthority != uri.authority && otherCacheAuthority != uri.authority) {
                        return copyToFilesDir(uri, StringTable.get(1886822627))
                    }
                    return copyToCacheDir(uri)
                }
                // For this scheme the URI's own path is returned as is; any other scheme gives
                // null.
                if (StringTable.get(321605511).equals(uri.scheme, ignoreCase = true)) {
                    return uri.path
                }
                return null
            }
        }
        return copyToCacheDir(uri)
    }

    override fun onUploadError(key: String?, uploadStatus: Int, e: IOException?, body: ByteArray?, info: Map<*, *>?) {
        (target as UploadScheduler).onNetworkResponse(true, uploadStatus, e, body)
    }

    override fun onComplete(task: Task<Any?>) {
        // Resumes the kind's continuation from the finished Task. A Task with an exception fails
        // the continuation, a cancelled one without an exception cancels it, and any other Task
        // resumes it with the result.
        val exception = task.exception
        val continuation = target as AwaitContinuation<Any?>

        if (exception == null) {
            if (task.isCanceled) {
                continuation.cancel(null)
                return
            }
            continuation.resumeWith(Result.success(task.result))
            return
        }
        continuation.resumeWith(Result.failure(exception))
    }

    override fun onFailure(e: Throwable) {
        // Kind 16 stops its session timer, and releases the session only in ordinals 4 to 6 when
        // the failure is not a cancellation. Both steps run under the session lock.
        when (kind) {
            16 -> {
                val prefix = StringTable.get(533268230)
                val session = target as StreamSession
                synchronized(session.lock) {
                    session.timer.cancel()
                    val ordinal = StateOrdinals.ordinalOf(session.state)
                    if ((ordinal == 4 || ordinal == 5 || ordinal == 6) && e !is CancellationException) {
                        Logger.log(StringTable.get(51162319), prefix + TextUtil.describe(session.state), e)
                        session.release()
                    }
                }
            }
            17 -> {
                val failedSession = target as SyncedSession
                synchronized(failedSession.lock) {
                    // Setting surfaces to null under the lock stops a later pass from releasing
                    // the same surfaces again.
                    val surfaces = failedSession.surfaces
                    if (surfaces != null) {
                        for (surface in surfaces) {
                            surface.release()
                        }
                        failedSession.surfaces = null
                    }
                }
                failedSession.closer.finish()

                // Releases the sessions created before this one.
                val repository = failedSession.repository
                // Walks the snapshot up to the failed session. If that session is not in the
                // snapshot, every session in it is cleaned the same way.
                for (earlierSession in repository.sessionsSnapshot()) {
                    if (earlierSession === failedSession) break
                    synchronized(earlierSession.lock) {
                        val surfaces = earlierSession.surfaces
                        if (surfaces != null) {
                            for (surface in surfaces) {
                                surface.release()
                            }
                            earlierSession.surfaces = null
                        }
                    }
                    earlierSession.closer.finish()
                }

                // Takes the repository lock only for the removal, after every per-session lock has
                // been released.
                synchronized(repository.lock) {
                    (repository.sessions as LinkedHashSet<SyncedSession>).remove(failedSession)
                }
            }
            27 -> {
                (target as ImageHandle).close()
            }
            else -> {
            }
        }
    }

    override fun onMarkerClick(marker: MapMarker): Boolean {
        // Returns false when the renderer has no item listener. Otherwise it looks up the entry
        // cached for this marker, which may be null, and returns the listener's result.
        val renderer = target as ClusterMarkerRenderer
        return ClusterMarkerRenderer.itemClickListenerOf(renderer) != null &&
            ClusterMarkerRenderer.itemClickListenerOf(renderer).onClusterItemClick(
                ClusterMarkerRenderer.markerCacheOf(renderer).itemsByMarker.get(marker) as ClusterEntry?
            )
    }

    @Throws(KeyStoreException::class)
    fun deleteAlias(alias: String) {
        // Deleting an alias that is not present does nothing.
        if (keyStore.containsAlias(alias)) {
            keyStore.deleteEntry(alias)
        }
    }

    fun getServiceHandle(): MeasurementLog {
        // Checks that the service's log is initialized before handing it out, so callers never get
        // a log that has not been set up.
        val log = MeasurementService.getInstance(target as Service, null, null).log
        MeasurementService.checkInitialized(log)
        return log
    }

    override fun notifyListener(listener: Any?) {
        // Runs under the holder's lock. With a listener present, the batch's last location gets
        // the request flag in its extras, is recorded and is then passed to the listener. An empty
        // batch delivers nothing.
        val holder = listener as LocationCallbackHolder
        val batch = target as LocationBatch
        synchronized(holder) {
            if (holder.session.listener != null) {
                val locations = batch.locations
                val location =
                    if (locations.size == 0) null else locations.get(locations.size - 1) as Location?

                if (location == null) return
                if (location.extras == null) {
                    location.extras = Bundle.EMPTY
                }
                if (holder.request != null) location.extras!!.putBoolean(
                    StringTable.get(228871219),
                    holder.request.enabled
                )

                holder.session.recorder.record(location)
                holder.session.listener.onLocation(location)
                return
            }
            // With no listener, the callback is unregistered under an id made of the callback and
            // this class's simple name, and the status listener is told 2.
            Log.e(StringTable.get(1317108295), StringTable.get(271611397))
            // the listener is gone, so unregister the callback
            val session = holder.session
            val client = session.client
            val callback = session.callback
            val simpleName = LocationCallbackHolder::class.java.simpleName
            Checks.notNull(callback, StringTable.get(144124855))
            Checks.notEmpty(simpleName, StringTable.get(849877385))
            client.unregister(ListenerId(callback, simpleName), 2418)
                .f(TaskExecutors.executor, TaskContinuations.continuation)

            val statusListener = holder.session.statusListener
            statusListener?.onStatusChanged(2)
        }
    }
}
