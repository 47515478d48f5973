/*
 * Builds a timing result on request. Its name comes from the string table, and its params map
 * holds the milliseconds elapsed since the start and stop times given at construction.
 */
package app.sdk.views;

import format.ElapsedKeyFormatter;

import events.DetectResult;
import events.Supplier;
import app.parcel.StringTable;
import app.sdk.FaceNativeBridge;

import java.util.HashMap;

public final class TimingResultBuilder implements Supplier {
    public final long startTimeMillis;
    public final long stopTimeMillis;

    public TimingResultBuilder(long startTimeMillis, long stopTimeMillis) {
        this.startTimeMillis = startTimeMillis;
        this.stopTimeMillis = stopTimeMillis;
    }

    @Override
    public final DetectResult build() {
        String typeStr = String.valueOf(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1761217517)));
        HashMap timingMap = new HashMap();
        String totalKey = FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1137902100));
        long totalTime = System.currentTimeMillis() - this.startTimeMillis;
        // Each putElapsed call takes the key returned by the previous one, and the last returned
        // key is stored directly with the total time.
        String stopKey = ElapsedKeyFormatter.putElapsed((int) totalTime, timingMap, totalKey, StringTable.get(420979039));
        long stopTime = System.currentTimeMillis() - this.stopTimeMillis;
        String lastKey = ElapsedKeyFormatter.putElapsed((int) stopTime, timingMap, stopKey, StringTable.get(299584519));
        // The clock is read again here, so this total may be slightly larger than the first. The
        // int casts wrap for spans beyond about 24.8 days.
        long totalMillis = System.currentTimeMillis() - this.startTimeMillis;
        timingMap.put(lastKey, (int) totalMillis);
        DetectResult result = new DetectResult();

        result.name = typeStr;
        result.params = timingMap;
        result.flag = false;
        return result;
    }
}
