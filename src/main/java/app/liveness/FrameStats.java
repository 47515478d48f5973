/*
 * Collects timing for a detection session: per-frame latency, latency per DetectState name, and a
 * running frame rate. recordFrame and recordAction share one lock; updateFrameRate does not take
 * it.
 */
package app.liveness;

import app.util.TimeStats;

import java.util.concurrent.ConcurrentHashMap;

public class FrameStats {
    // 线程安全的动作统计项，按阶段名称记录
    private final ConcurrentHashMap<String, TimeStats> statsByAction = new ConcurrentHashMap();
    //帧统计项
    private TimeStats frameStats = new TimeStats();
    //会话统计项
    private TimeStats sessionStats = new TimeStats();
    /**
     * Guards frameStats and recordAction's get-then-put. The getters return the live objects
     * without locking.
     */
    private final Object lock = new Object();
    public TimeStats getSessionStats() {
        return sessionStats;
    }

    public void recordFrame(int latency) {
        synchronized (lock) {
            frameStats.record(latency);
        }
    }

    public void recordAction(DetectState event, int latency) {
        try {
            // Null events are ignored, and exceptions are swallowed so recording cannot disturb
            // the caller.
            if (event == null) return;
            synchronized (lock) {
                TimeStats timeStats = statsByAction.get(event.name());
                if (timeStats == null) {
                    timeStats = new TimeStats();
                }
                timeStats.record(latency);
                statsByAction.put(event.name(), timeStats);
            }
        } catch(Exception e){

        }
    }

    public TimeStats getFrameStats() {
        return frameStats;
    }

    public ConcurrentHashMap<String, TimeStats> getActionStatsMap() {
        return this.statsByAction;
    }

    /**
     * 更新帧率
     * 需要忽略偶发的脏数据
     */
    public void updateFrameRate() {

        // Near overflow, frames are only counted and the rate is left unchanged.
        if(sessionStats.totalMillis > Long.MAX_VALUE - 10000L) {
            sessionStats.counter.incrementAndGet();
            return;
        }

        final long curTime = System.currentTimeMillis();
        // The first call only stamps the time, so a rate needs two calls.
        if(sessionStats.lastMillis==0){
            sessionStats.lastMillis = curTime;
            return;
        }

        int dt = (int)(curTime - sessionStats.lastMillis);

        if ( dt > 0 ) {
            sessionStats.lastMillis = curTime;
            float uf = 1000f/dt;

            // Accepts a sample when there is no rate yet, or when the instant rate differs by less
            // than 10 times the current rate. Example: lastMillis 1000 and now 1033 give dt 33;
            // the total becomes 33, the counter 1, and the rate 1000/33 ≈ 30.3.
            if (sessionStats.rate == 0 || Math.abs(uf - sessionStats.rate) < sessionStats.rate * 10) {
                final long latency =  dt;
                sessionStats.totalMillis += latency;
                long value = sessionStats.counter.incrementAndGet();
                sessionStats.rate = 1000f / ((float) sessionStats.totalMillis / value);
            }
        }
    }
}
