// Stand-in for datatransport's Uploader: its guard, event store and scheduler; upload counts the
// attempts made for each backend.
package upload;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import request.UploadRequest;
import store.EventStore;
import sync.CriticalSection;

public class UploadService {
    public final Context context;
    public final CriticalSection guard;
    public final EventStore store;
    public final UploadScheduler scheduler;
    public final Map<String, Integer> attempts = new HashMap<>();

    public UploadService(Context context, CriticalSection guard, EventStore store, UploadScheduler scheduler) {
        this.context = context;
        this.guard = guard;
        this.store = store;
        this.scheduler = scheduler;
    }

    public void upload(UploadRequest request, int attempt) {
        attempts.put(request.backend, attempt);
    }
}
