package request;

import java.util.HashMap;

import app.parcel.StringTable;
import body.RequestBody;

/**
 * What an http.Request is made of: path is its address, content the file a download is written
 * to, baseUrl the certificate it is pinned to.
 */
public final class RequestBuilder {
    public String path;
    public String baseUrl;
    /** The method whose body HttpClient.writeRequestBody sends, as uploads set none. */
    public String method = StringTable.lookup(1775890131);
    public String content;
    public final HashMap<String, Object> headers = new HashMap<>();
    public RequestBody body;
}
