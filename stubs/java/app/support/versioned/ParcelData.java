// Stand-in for androidx's VersionedParcelable: a value that ParcelAdapter writes into a Parcel. Its
// maker hands it in; a Parcelable or Serializable one is written with its content.
package app.support.versioned;

public interface ParcelData {
}
