// Stand-in: the same hidden string table as StringTable, under the name FaceLivenessView uses.
package app.parcel;

public final class cm {
    public static String b(int id) {
        return StringTable.get(id);
    }
}
