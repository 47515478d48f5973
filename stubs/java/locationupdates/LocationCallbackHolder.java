// Stand-in for Play services' fused-location callback holder as the code reaches it: the location
// session (listener, recorder, client, callback, status listener) and the request it serves.
package locationupdates;

import android.location.Location;
import java.util.concurrent.Executor;
import listeners.ListenerId;

public final class LocationCallbackHolder {
    public final Session session;
    public final Request request;

    public LocationCallbackHolder(Session session, Request request) {
        this.session = session;
        this.request = request;
    }

    public static final class Session {
        public LocationListener listener;
        public Recorder recorder;
        public Client client;
        public Object callback;
        public StatusListener statusListener;
    }

    public static final class Request {
        public boolean enabled;
    }

    public interface LocationListener {
        void onLocation(Location location);
    }

    public interface Recorder {
        void record(Location location);
    }

    public interface StatusListener {
        void onStatusChanged(int status);
    }

    public interface Client {
        PendingCall unregister(ListenerId id, int methodKey);
    }

    /** A pending call's task: f chains a continuation on an executor. */
    public interface PendingCall {
        Object f(Executor executor, Object continuation);
    }
}
