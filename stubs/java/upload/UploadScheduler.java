// Stand-in for datatransport's WorkScheduler: keeps each upload it is asked to try again.
package upload;

import java.util.ArrayList;
import java.util.List;

import request.UploadRequest;

public class UploadScheduler {
    public final List<UploadRequest> scheduled = new ArrayList<>();

    public void schedule(UploadRequest request, int attempt, boolean force) {
        scheduled.add(request);
    }
}
