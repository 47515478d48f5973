// Stand-in for datatransport's lambda that, with no network, schedules the next upload attempt
// inside the guard.
package upload;

import request.UploadRequest;
import sync.CriticalSection;

public class ScheduleTask implements CriticalSection.Work {
    private final UploadService service;
    private final UploadRequest request;
    private final int attempt;

    public ScheduleTask(UploadService service, UploadRequest request, int attempt) {
        this.service = service;
        this.request = request;
        this.attempt = attempt;
    }

    @Override
    public Object execute() {
        service.scheduler.schedule(request, attempt + 1, false);
        return null;
    }
}
