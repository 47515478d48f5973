// Stand-in for CameraX's capture sessions as the code reaches them: a session with its lock,
// timeout timer, state and release; a synchronized session with its surfaces, its closer and the
// repository of open sessions.
package camera

import android.view.Surface
import java.util.Timer

class StreamSession(var state: Enum<*>) {
    val lock = Any()
    val timer = Timer()
    var released = false

    fun release() {
        released = true
    }
}

class SyncedSession(val repository: SessionRepository) {
    val lock = Any()
    var surfaces: MutableList<Surface>? = null
    val closer = SessionCloser()
}

class SessionCloser {
    var finished = false

    fun finish() {
        finished = true
    }
}

class SessionRepository {
    val lock = Any()
    val sessions: MutableSet<SyncedSession> = LinkedHashSet()

    fun sessionsSnapshot(): List<SyncedSession> = synchronized(lock) { ArrayList(sessions) }
}
