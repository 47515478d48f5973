/*
 * Collects counts of selected result codes and the list of motion codes for one session. countCode
 * maps seven specific codes to slots 0 to 6 of a ten-slot array and ignores every other code.
 * getStatsText prints those seven slots, and getStepCount counts the motion codes plus one when
 * hasExtra is set. counters is created lazily by ensureCounters, so clear can drop it and the next
 * count or text call recreates it zeroed.
 */
package com.pingan.ai;

import java.util.ArrayList;
import java.util.List;

import app.parcel.StringTable;

public final class ResultStatistics {
    public int[] counters;
    public List<Integer> motionCodes;
    public boolean hasExtra;

    public int getStepCount() {
        // Before setMotionCodes has ever run, the list is null and the count is 0 even when
        // hasExtra is true.
        if (motionCodes == null) {
            return 0;
        }
        return motionCodes.size() + (hasExtra ? 1 : 0);
    }

    public ResultStatistics() {
        ensureCounters();
    }

    public void countCode(int code) {
        ensureCounters();
        if (code == 2003) {
            counters[0]++;
        } else if (code == 2019) {
            counters[1]++;
        } else if (code == 2020) {
            counters[2]++;
        } else if (code == 2018) {
            counters[3]++;
        } else if (code == 3003) {
            counters[4]++;
        } else if (code == 3001) {
            counters[5]++;
        } else if (code == 3004) {
            counters[6]++;
        }
    }

    public void setMotionCodes(List<Integer> motionCodes) {
        if (this.motionCodes == null) {
            this.motionCodes = new ArrayList<>();
        }
        // Elements are copied into this object's own list, so later changes to the caller's list
        // do not reach it. A null or empty argument leaves the list empty.
        this.motionCodes.clear();
        if (motionCodes != null && !motionCodes.isEmpty()) {
            this.motionCodes.addAll(motionCodes);
        }
    }

    public void setHasExtra(boolean hasExtra) {
        this.hasExtra = hasExtra;
    }

    public String getStatusText() {
        // hasExtra takes precedence over the motion codes when choosing the text.
        if (hasExtra) {
            return StringTable.decode(546387989);
        }
        if (motionCodes != null && !motionCodes.isEmpty()) {
            return StringTable.decode(1313712191);
        }
        return StringTable.decode(994895842);
    }

    public String getStatsText() {
        ensureCounters();
        return StringTable.decode(1842931546) + counters[0] +
                StringTable.decode(1147204772) + counters[1] +
                StringTable.decode(1567768504) + counters[2] +
                StringTable.decode(1661290824) + counters[3] +
                StringTable.decode(1915344036) + counters[4] +
                StringTable.decode(928303209) + counters[5] +
                StringTable.decode(1839908484) + counters[6];
    }

    public final void ensureCounters() {
        if (counters == null) {
            counters = new int[10];
            int length = counters.length;
            int i = 0;
            while (i < length) {
                counters[i] = 0;
                i += 1;
            }
        }
    }

    /**
     * Keeps the same motionCodes list object but empties it.
     */
    public void clear() {
        counters = null;

        hasExtra = false;
        if (motionCodes != null) {
            motionCodes.clear();
        }
    }
}
