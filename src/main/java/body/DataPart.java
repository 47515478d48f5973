package body;

/** One file of a multipart body. */
public final class DataPart {
    public final String name;
    public final String fileName;
    public final String contentType;
    public final byte[] data;

    public DataPart(String name, String fileName, String contentType, byte[] data) {
        this.name = name;
        this.fileName = fileName;
        this.contentType = contentType;
        this.data = data;
    }
}
