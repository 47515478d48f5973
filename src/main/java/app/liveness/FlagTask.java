/*
 * Event supplier that stores two strings and a flag and, on build, passes them in the same order
 * to DetectionController.buildTrackResult for any nonzero action or to
 * AuthThread.createKeyCompareRequest for action 0.
 */
package app.liveness;

/**
 * Небольшая обёртка-адаптер: принимает две строки и флаг,
 * позже применяет нужный метод построения события.
 */
public final class FlagTask implements events.Supplier {
    public final boolean flag;
    public final String first;
    public final String second;
    public final int action;

    public FlagTask(int action, String first, String second, boolean flag) {
        this.action = action;
        this.flag = flag;
        this.first = first;
        this.second = second;
    }

    @Override
    public final events.DetectResult build() {
        return this.action != 0
                ? DetectionController.buildTrackResult(this.first, this.second, this.flag)
                : AuthThread.createKeyCompareRequest(this.first, this.second, this.flag);
    }
}
