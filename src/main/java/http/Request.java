package http;

import java.util.HashMap;
import java.util.UUID;

import body.RequestBody;

import request.RequestSpec;

public final class Request {
    public final RequestBody body;
    public final String certificate;
    public final String url;
    public final String method;
    public final HashMap headers;
    public final String filePath;

    /**
     * The generated UUID is discarded. headers is the spec's own map object, so later changes to
     * it show through.
     */
    public Request(RequestSpec spec) {
        UUID.randomUUID().toString();
        url = (String)spec.url;
        headers = (HashMap)spec.headers;
        body = (RequestBody)spec.body;
        method = (String)spec.method;
        certificate = (String)spec.certificate;
        filePath = (String)spec.filePath;
    }
}
