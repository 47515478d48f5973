package body;

import java.util.ArrayList;

public final class DataBuilder {
    public byte[] data;
    public final ArrayList<DataPart> parts = new ArrayList<>();
}
