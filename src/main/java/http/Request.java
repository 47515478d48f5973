/*
 * Takes a snapshot of a RequestBuilder's fields at construction: url comes from path, certificate
 * from baseUrl and filePath from content. The headers map is shared by reference, so later changes
 * to it show through.
 */
package http;

import java.util.HashMap;
import java.util.UUID;

import body.RequestBody;

import request.RequestBuilder;

public final class Request {
    public final RequestBody body;
    public final String certificate;
    public final String url;
    public final String method;
    public final HashMap headers;
    public final String filePath;

    public Request(RequestBuilder spec) {
        UUID.randomUUID().toString();
        url = spec.path;
        headers = spec.headers;
        body = spec.body;
        method = spec.method;
        certificate = spec.baseUrl;
        filePath = spec.content;
    }
}
