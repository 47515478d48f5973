// Stand-in for ML Kit's generated Parcelable creator of its barcode value records, chosen by kind:
// 7 contact (ArrayRecord), 8 driver licence (StringRecord), 10 geo point (DoublePair), 16 and 17 the
// two-string records (StringPair, TagPair).
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ArrayRecord;
import app.parcel.DoublePair;
import app.parcel.EntryData;
import app.parcel.GroupData;
import app.parcel.ItemData;
import app.parcel.SourceData;
import app.parcel.StringPair;
import app.parcel.StringRecord;
import app.parcel.TagPair;
import app.support.util.ParcelReader;

public final class BarcodeValueCreator implements Parcelable.Creator {
    private final int kind;

    public BarcodeValueCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        ParcelReader reader = new ParcelReader(parcel);
        switch (kind) {
            case 7: {
                SourceData source = null;
                String name = null, url = null;
                EntryData[] entries = null;
                ItemData[] items = null;
                String[] keys = null;
                GroupData[] groups = null;
                for (int id; (id = reader.next()) >= 0; ) {
                    switch (id) {
                        case 1: source = SourceData.CREATOR.createFromParcel(parcel); break;
                        case 2: name = parcel.readString(); break;
                        case 3: url = parcel.readString(); break;
                        case 4: entries = parcel.createTypedArray(EntryData.CREATOR); break;
                        case 5: items = parcel.createTypedArray(ItemData.CREATOR); break;
                        case 6: keys = parcel.createStringArray(); break;
                        case 7: groups = parcel.createTypedArray(GroupData.CREATOR); break;
                        default: break;
                    }
                }
                return new ArrayRecord(source, name, url, entries, items, keys, groups);
            }
            case 10: {
                double[] values = new double[3];
                for (int id; (id = reader.next()) >= 0; ) {
                    if (id < 3) values[id] = parcel.readDouble();
                }
                return new DoublePair(values[1], values[2]);
            }
            default: {
                // kinds 8, 16 and 17 hold strings only, with ids from 1
                String[] s = new String[15];
                for (int id; (id = reader.next()) >= 0; ) {
                    if (id < 15) s[id] = parcel.readString();
                }
                if (kind == 8) return new StringRecord(s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8], s[9], s[10], s[11], s[12], s[13], s[14]);
                return kind == 16 ? new StringPair(s[1], s[2]) : new TagPair(s[1], s[2]);
            }
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 7: return new ArrayRecord[size];
            case 8: return new StringRecord[size];
            case 10: return new DoublePair[size];
            case 16: return new StringPair[size];
            default: return new TagPair[size];
        }
    }
}
