// Stand-in for the generated Parcelable creators of androidx.activity's ActivityResult (kind 1) and
// IntentSenderRequest (2), and of ML Kit's barcode (10) and calendar event (12) records.
package app.parcel;

import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import app.support.util.ParcelReader;

@SuppressWarnings("unchecked")
public final class ParcelCreator<T> implements Parcelable.Creator<T> {
    private final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public T createFromParcel(Parcel parcel) {
        switch (kind) {
            case 1:
                return (T) new ActivityResult(parcel.readInt(), parcel.readInt() == 0 ? null : Intent.CREATOR.createFromParcel(parcel));
            case 2:
                ClassLoader loader = IntentSender.class.getClassLoader();
                return (T) new IntentSenderRequest(parcel.readParcelable(loader, IntentSender.class),
                        parcel.readParcelable(loader, Intent.class), parcel.readInt(), parcel.readInt());
            case 10:
                return (T) readBarcode(parcel);
            default:
                return (T) readEvent(parcel);
        }
    }

    private static BarcodeResult readBarcode(Parcel parcel) {
        BarcodeResult barcode = new BarcodeResult();
        ParcelReader reader = new ParcelReader(parcel);
        for (int id; (id = reader.next()) >= 0; ) {
            switch (id) {
                case 2: barcode.code = parcel.readInt(); break;
                case 3: barcode.label = parcel.readString(); break;
                case 4: barcode.description = parcel.readString(); break;
                case 5: barcode.level = parcel.readInt(); break;
                case 6: barcode.points = parcel.createTypedArray(Point.CREATOR); break;
                case 7: barcode.bounds = ItemData.CREATOR.createFromParcel(parcel); break;
                case 8: barcode.layout = EntryData.CREATOR.createFromParcel(parcel); break;
                case 9: barcode.style = StringPair.CREATOR.createFromParcel(parcel); break;
                case 10: barcode.meta = MetaData.CREATOR.createFromParcel(parcel); break;
                case 11: barcode.options = TagPair.CREATOR.createFromParcel(parcel); break;
                case 12: barcode.titleInfo = DoublePair.CREATOR.createFromParcel(parcel); break;
                case 13: barcode.detailInfo = AddressRecord.CREATOR.createFromParcel(parcel); break;
                case 14: barcode.summaryInfo = ArrayRecord.CREATOR.createFromParcel(parcel); break;
                case 15: barcode.extras = StringRecord.CREATOR.createFromParcel(parcel); break;
                case 16: barcode.payload = parcel.createByteArray(); break;
                case 17: barcode.enabled = parcel.readInt() != 0; break;
                case 18: barcode.ratio = parcel.readDouble(); break;
                default: break;
            }
        }
        return barcode;
    }

    private static AddressRecord readEvent(Parcel parcel) {
        AddressRecord event = new AddressRecord();
        ParcelReader reader = new ParcelReader(parcel);
        for (int id; (id = reader.next()) >= 0; ) {
            switch (id) {
                case 2: event.company = parcel.readString(); break;
                case 3: event.department = parcel.readString(); break;
                case 4: event.jobTitle = parcel.readString(); break;
                case 5: event.website = parcel.readString(); break;
                case 6: event.note = parcel.readString(); break;
                case 7: event.start = BoundaryData.CREATOR.createFromParcel(parcel); break;
                case 8: event.end = BoundaryData.CREATOR.createFromParcel(parcel); break;
                default: break;
            }
        }
        return event;
    }

    @Override
    public T[] newArray(int size) {
        switch (kind) {
            case 1: return (T[]) new ActivityResult[size];
            case 2: return (T[]) new IntentSenderRequest[size];
            case 10: return (T[]) new BarcodeResult[size];
            default: return (T[]) new AddressRecord[size];
        }
    }
}
