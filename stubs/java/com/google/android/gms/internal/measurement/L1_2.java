// Stand-in for a renamed Play-services measurement class: it is built with its owner and holds a
// counter in field c (ChainedBitSet.onFailure stores its bits there).
package com.google.android.gms.internal.measurement;

import java.util.concurrent.atomic.AtomicLong;

public class L1_2 {
    public Object c = new AtomicLong();

    public L1_2(Object owner) {
    }
}
