package com.selnera;

import java.nio.charset.StandardCharsets;

/**
 * Packs request bodies. The native packing behind it is not known, so a body is the JSON text as
 * UTF-8, in both modes (1 the config request, 0 the report).
 */
public class ByteCodec {
    public static class Result {
        /** 0 when packed; 1 when there was nothing to pack. */
        public int code;
        public byte[] data;
    }

    public static class ParseResult extends Result {
    }

    public static ParseResult encode(String json, int mode) {
        ParseResult result = new ParseResult();
        result.data = StringUtils.isEmpty(json) ? null : encode(json.getBytes(StandardCharsets.UTF_8));
        result.code = result.data == null ? 1 : 0;
        return result;
    }

    public static byte[] encode(byte[] body) {
        return body;
    }
}
