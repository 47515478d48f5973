package body;

import java.util.ArrayList;

import encoding.BodyEncoder;

/** A binary body: its raw bytes, or without them its parts, encoded by BodyEncoder. */
public final class DataBody extends RequestBody {
    public final byte[] bytes;
    public final ArrayList<DataPart> parts;

    public DataBody(DataBuilder builder) {
        bytes = builder.data;
        parts = builder.parts;
    }

    @Override
    public int size() {
        return bytes != null ? bytes.length : BodyEncoder.encode(this).length;
    }
}
