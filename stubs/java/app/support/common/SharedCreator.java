// Stand-in for Play services' generated Parcelable creators, chosen by kind: 10 method-invocation
// telemetry (ValueRecord), 13 root telemetry configuration (FlagRecord), 18 a PendingIntent holder
// (IntentHolder), 21 androidx's versioned-parcelable wrapper (ParcelWrapper).
package app.support.common;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.FlagRecord;
import app.parcel.IntentHolder;
import app.parcel.ParcelWrapper;
import app.parcel.ValueRecord;
import app.support.util.ParcelReader;

public final class SharedCreator implements Parcelable.Creator {
    private final int kind;

    public SharedCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        if (kind == 21) return new ParcelWrapper(parcel);
        ParcelReader reader = new ParcelReader(parcel);
        if (kind == 18) {
            PendingIntent intent = null;
            for (int id; (id = reader.next()) >= 0; ) {
                if (id == 1) intent = PendingIntent.CREATOR.createFromParcel(parcel);
            }
            return new IntentHolder(intent);
        }
        // ValueRecord and FlagRecord: ints, booleans as ints, longs at ids 4 and 5 and strings at 6
        // and 7 of ValueRecord
        long[] numbers = new long[10];
        String[] texts = new String[10];
        for (int id; (id = reader.next()) >= 0; ) {
            if (id >= 10) continue;
            if (kind == 10 && (id == 6 || id == 7)) texts[id] = parcel.readString();
            else numbers[id] = kind == 10 && (id == 4 || id == 5) ? parcel.readLong() : parcel.readInt();
        }
        if (kind == 13) {
            return new FlagRecord((int) numbers[1], (int) numbers[4], (int) numbers[5], numbers[2] != 0, numbers[3] != 0);
        }
        return new ValueRecord((int) numbers[1], (int) numbers[2], (int) numbers[3], numbers[4], numbers[5], texts[6], texts[7], (int) numbers[8], (int) numbers[9]);
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 10: return new ValueRecord[size];
            case 13: return new FlagRecord[size];
            case 18: return new IntentHolder[size];
            default: return new ParcelWrapper[size];
        }
    }
}
