package encoding;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import body.DataBody;
import body.DataPart;

/** Encodes the parts of a DataBody as a multipart/form-data body. */
public final class BodyEncoder {
    private static final String BOUNDARY = "a9f1c0d4e7b2";

    private BodyEncoder() {
    }

    public static byte[] encode(DataBody body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (DataPart part : body.parts) {
            write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + part.name + "\"; filename=\""
                    + part.fileName + "\"\r\nContent-Type: " + part.contentType + "\r\n\r\n");
            if (part.data != null) out.write(part.data, 0, part.data.length);
            write(out, "\r\n");
        }
        write(out, "--" + BOUNDARY + "--\r\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }
}
