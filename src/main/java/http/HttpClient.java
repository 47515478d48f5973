/*
 * Performs one blocking HTTP or HTTPS exchange per execute call over HttpURLConnection and reports
 * its outcome and per-phase timings. execute runs the phases in a fixed order: openConnection
 * builds the connection and its TLS factory, applyRequestHeaders sets method and headers,
 * writeRequestBody sends the body, and readResponseBody reads a 200 response through the
 * interceptor chain. Every phase writes into the client's single Metrics and Result, which execute
 * returns by reference and reuses on later calls. SslCallback links wrapped socket factories back
 * to the client, and HttpException carries a tagged failure with a body.
 */
package http;

import tracking.Tracker;

import encoding.BodyEncoder;

import client.ClientOptions;

import chain.InterceptorChain;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import body.DataBody;
import body.RequestBody;
import body.TextBody;

import interceptor.Interceptor;

import security.CallbackSocketFactory;
import security.CertificateTrustManager;
import security.SocketFactoryCache;
import app.parcel.StringTable;

public final class HttpClient {
    /**
     * Static, so parent-directory creation in downloadToFile is serialized across every client in
     * the process.
     */
    public static final Object LOCK = new Object();
    /**
     * Replaced by each openConnection; execute disconnects it in its finally block.
     */
    public HttpURLConnection connection;
    /**
     * Starts at -1; execute copies it into readTimeMillis only when it differs from -1.
     */
    public int errorCode;
    public final Metrics metrics;
    public final InterceptorChain interceptors;

    /**
     * Set by execute before any phase runs, and each phase reads its URL, method, headers, body or
     * path from here, so a client serves one request at a time.
     */
    public Request request;
    /**
     * Created once per client and returned by every execute, so a caller keeping an earlier Result
     * sees it overwritten by later calls.
     */
    public final Result result;
    /**
     * Used for both the connect and read timeouts; HttpURLConnection treats 0 as no timeout.
     */
    public final int timeoutMillis;

    /**
     * Copies the builder's timeout and appends its interceptors in order; with none, the chain
     * stays empty, which readResponseBody checks before calling it.
     */
    public HttpClient(ClientOptions builder) {
        new Tracker(2);
        errorCode = -1;
        interceptors = new InterceptorChain(2);
        metrics = new Metrics();
        result = new Result();
        result.success = false;
        result.errorMessage = null;
        result.metrics = metrics;
        // System.setProperty is JVM-wide, so building any client changes this property for every
        // connection in the process.
        System.setProperty(StringTable.lookup(434601331), StringTable.lookup(1358961974));
        timeoutMillis = builder.timeout;
        if (!builder.interceptors.isEmpty()) {
            for (Interceptor interceptor : builder.interceptors) {
                interceptors.interceptors.add(interceptor);
            }
        }
    }

    /**
     * Builds the URL and opens the connection object without touching the network, so
     * connectTimeMillis covers only this setup; the real handshake happens at connect or first
     * I/O.
     */
    public final void openConnection(Metrics metrics) throws IOException {
        String address = request.url;
        // An address lacking the first prefix gets a fixed prefix prepended before it is parsed.
        if (!address.startsWith(StringTable.lookup(1680152279))) {
            address = StringTable.lookup(1057288048).concat(address);
        }
        long start = System.currentTimeMillis();
        URL url = new URL(address);
        // Only addresses with this second prefix are cast to HttpsURLConnection; everything else
        // takes the plain branch below.
        if (address.startsWith(StringTable.lookup(905032245))) {
            connection = (HttpsURLConnection) url.openConnection();
            String certificate = request.certificate;
            // A non-empty certificate selects a per-connection socket factory; without one, the
            // JVM default factory is wrapped instead.
            if (!TextUtils.isEmpty(certificate)) {
                HttpsURLConnection httpsurlconnection = (HttpsURLConnection) connection;
                SslCallback sslcallback = new SslCallback(this, 0);
                try {
                    // The key joins host and certificate, e.g. host example.com with certificate C
                    // gives "example.com/C", so the same certificate on another host gets its own
                    // factory.
                    String host = httpsurlconnection.getURL().getHost();
                    // Pinned factories are cached per host and certificate for the whole process;
                    // each connection wraps the cached one with its own client's callback.
                    String key = host + '/' + certificate;
                    ConcurrentHashMap factories = SocketFactoryCache.factories;
                    SSLSocketFactory factory = (SSLSocketFactory) factories.get(key);
                    // On a miss the factory comes from a fresh SSLContext whose only trust manager
                    // is built from the certificate, and it is stored for later connections.
                    if (factory == null) {
                        TrustManager[] trustmanager = {new CertificateTrustManager(certificate)};
                        SSLContext sslcontext = SSLContext.getInstance(StringTable.lookup(1160673743));
                        sslcontext.init(null, trustmanager, new SecureRandom());
                        factory = sslcontext.getSocketFactory();
                        factories.put(key, factory);
                    }
                    httpsurlconnection.setSSLSocketFactory(new CallbackSocketFactory(factory, sslcallback));
                } catch (Exception exception) {
                    // a pinned request never goes out with the default trust
                    throw new IOException(exception);
                }
            } else if (!(HttpsURLConnection.getDefaultSSLSocketFactory() instanceof CallbackSocketFactory)) {
                // The instanceof check means the default is wrapped once per process, so its
                // callback, with mode 1, refers to whichever client reached this line first.
                SSLSocketFactory defaultFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                HttpsURLConnection.setDefaultSSLSocketFactory(new CallbackSocketFactory(defaultFactory, new SslCallback(this, 1)));
            }
        } else {
            connection = (HttpURLConnection) url.openConnection();
        }
        // Both timeouts must be set before connect; changes after connecting have no effect on the
        // handshake.
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        metrics.connectTimeMillis = System.currentTimeMillis() - start;
    }

    /**
     * Streams a 200 response into request.filePath and records download timing; on any other code
     * only timings and the server's response message are stored.
     */
    public final void downloadToFile(Metrics metrics, HttpURLConnection httpurlconnection) throws IOException {
        long start = System.currentTimeMillis();
        metrics.responseCode = httpurlconnection.getResponseCode();
        if (metrics.responseCode == 200) {
            InputStream inputstream = httpurlconnection.getInputStream();
            String path = request.filePath;
            // An empty path writes nothing and leaves result.success unchanged, though the timings
            // below are still recorded.
            if (!TextUtils.isEmpty(path)) {
                String prefix = StringTable.lookup(1833660322);
                File file = new File(path);
                File parent = file.getParentFile();
                if (parent != null) {
                    synchronized (LOCK) {
                        // The exists check after a failed mkdirs accepts a directory created in
                        // the meantime; if it is still missing only a message is recorded, and the
                        // write below then fails into the catch.
                        if (!parent.exists() && !parent.mkdirs() && !parent.exists()) {
                            metrics.responseMessage = new StringBuilder(prefix).append(path).append(StringTable.lookup(248974747)).toString();
                        }
                    }
                }
                try {
                    try (FileOutputStream fileoutputstream = new FileOutputStream(path)) {
                        // Copies in 8 KB chunks, writing only the count each read returned, so a
                        // 10000-byte body is written as 8192 then 1808 bytes.
                        byte[] buffer = new byte[8192];
                        while (true) {
                            int read = inputstream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            fileoutputstream.write(buffer, 0, read);
                        }
                        fileoutputstream.flush();
                        result.success = true;
                    } catch (Throwable throwable) {
                        // On any failure while copying, the input stream is still closed before
                        // rethrowing, and a failure from that close is attached as suppressed.
                        try {
                            inputstream.close();
                        } catch (Throwable suppressed) {
                            throwable.addSuppressed(suppressed);
                        }
                        throw throwable;
                    }
                    inputstream.close();
                } catch (Exception exception) {
                    // A failed download deletes the partial file and forces success back to false
                    // even if it was set just before.
                    metrics.responseMessage = new StringBuilder(StringTable.lookup(1270718862)).append(exception.getMessage()).toString();
                    if (file.exists()) {
                        file.delete();
                    }
                    result.success = false;
                }
            }
            // Both outcomes set endTimeMillis and downloadTimeMillis from the same start value.
            long end = System.currentTimeMillis();
            metrics.downloadTimeMillis = end - start;
            metrics.endTimeMillis = end;
            return;
        }
        metrics.endTimeMillis = System.currentTimeMillis();
        metrics.downloadTimeMillis = metrics.endTimeMillis - start;
        metrics.responseMessage = httpurlconnection.getResponseMessage();
    }

    /**
     * Returns the body of a 200 response, passed through the interceptors when any exist, or null
     * for any other code after recording the server's message.
     */
    public final String readResponseBody(Metrics metrics, HttpURLConnection httpurlconnection) throws IOException, HttpException {
        long start = System.currentTimeMillis();
        metrics.responseCode = httpurlconnection.getResponseCode();
        if (metrics.responseCode == 200) {
            // Decoded with the platform default charset; try-with-resources closes the reader and
            // the connection's stream on every exit.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(httpurlconnection.getInputStream()))) {
                StringBuilder stringbuilder = new StringBuilder();
                while (true) {
                    // readLine strips line terminators and the loop adds none back, so "a\nb"
                    // becomes "ab".
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    stringbuilder.append(line);
                }
                String body = stringbuilder.toString();
                metrics.endTimeMillis = System.currentTimeMillis();
                metrics.downloadTimeMillis = metrics.endTimeMillis - start;
                // Timing stops before interceptors run, so their cost is not in
                // downloadTimeMillis; a non-empty chain's output replaces the body, starting at
                // index 0.
                InterceptorChain chain = interceptors;
                if (!chain.interceptors.isEmpty()) {
                    return chain.proceed(0, body);
                }
                return body;
            }
        } else {
            metrics.endTimeMillis = System.currentTimeMillis();
            metrics.downloadTimeMillis = metrics.endTimeMillis - start;
            metrics.responseMessage = httpurlconnection.getResponseMessage();
        }
        return null;
    }

    /**
     * Drives one request through all phases and maps every failure to a status code; the returned
     * Result is this client's shared instance.
     */
    public final Result execute(Request request) {
        this.request = request;
        long start = System.currentTimeMillis();
        metrics.startTimeMillis = start;
        try {
            // never runs; lets the InterruptedException handler below compile
            if (false) {
                throw (InterruptedException) null;
            }
            this.openConnection(metrics);
            // Method and headers must be set before writeRequestBody opens the output stream,
            // because HttpURLConnection rejects request properties once connected.
            this.applyRequestHeaders(metrics, connection);
            this.writeRequestBody(metrics, connection);
            // connect does nothing if writing the body already connected, and otherwise starts the
            // exchange here.
            connection.connect();
            // The response body is stored in errorMessage even on success; a non-200 code leaves
            // null there and success false.
            result.errorMessage = this.readResponseBody(metrics, connection);
            result.success = metrics.responseCode == 200;
        } catch (InterruptedException interruptedexception) {
            // Each failure ends in handleError with its own code: -1 for interruption, 200 with
            // the exception's body for HttpException, and -2 for any other exception.
            this.handleError(connection, StringTable.lookup(1448353127), StringTable.lookup(569151027), -1, null);
        } catch (HttpException httpexception) {
            this.handleError(connection, httpexception.tag, httpexception.getMessage(), 200, httpexception.body);
        } catch (Exception exception) {
            this.handleError(connection, StringTable.lookup(2005467037), exception.getMessage(), -2, null);
        } finally {
            // Runs after success and failure alike, so totalTimeMillis always spans the whole call
            // and the connection is always disconnected.
            long end = System.currentTimeMillis();
            metrics.totalTimeMillis = end - start;
            metrics.endTimeMillis = end;
            int code = errorCode;
            if (code != -1) {
                metrics.readTimeMillis = code;
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Overwrites the status and message, disconnects, and stores the given body as errorMessage,
     * which is null except for HttpException; success is always false afterwards.
     */
    public final void handleError(HttpURLConnection httpurlconnection, String tag, String message, int code, String body) {
        metrics.responseCode = code;
        metrics.responseMessage = message;
        if (httpurlconnection != null) {
            httpurlconnection.disconnect();
        }
        result.errorMessage = body;
        result.success = false;
    }

    public final void writeRequestBody(Metrics metrics, HttpURLConnection httpurlconnection) throws IOException {
        RequestBody requestBody = request.body;
        // A body is written only when the method equals one fixed string and a body exists;
        // otherwise writeTimeMillis and attempts keep their earlier values.
        if (StringTable.lookup(1775890131).equals(request.method) && requestBody != null) {
            long start = System.currentTimeMillis();
            // setDoOutput must precede getOutputStream; it is set even when the text turns out
            // empty, in which case nothing is written.
            httpurlconnection.setDoOutput(true);
            // A RequestBody that is neither a TextBody nor a DataBody sends no bytes, though its
            // timing and size are still recorded.
            if (requestBody instanceof TextBody) {
                String text = ((TextBody) requestBody).text;
                if (!TextUtils.isEmpty(text)) {
                    httpurlconnection.setRequestProperty(StringTable.lookup(1493240885), StringTable.lookup(357469926));
                    // Closing the stream finishes the body before the response is read.
                    try (DataOutputStream dataoutputstream = new DataOutputStream(httpurlconnection.getOutputStream())) {
                        // sent as UTF-8: U+00E9 goes out as 0xC3 0xA9, U+20AC as 0xE2 0x82 0xAC
                        dataoutputstream.write(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                    }
                }
            } else if (requestBody instanceof DataBody) {
                byte[] bytes = ((DataBody) requestBody).bytes;
                if (bytes != null) {
                    // Both DataBody cases send the same header value, whether the bytes are raw or
                    // come from BodyEncoder.
                    httpurlconnection.setRequestProperty(StringTable.lookup(1493240885), StringTable.lookup(1890300279));
                    try (OutputStream outputstream = new DataOutputStream(httpurlconnection.getOutputStream())) {
                        outputstream.write(bytes);
                    }
                } else {
                    // With no raw bytes the body is encoded from the DataBody itself.
                    httpurlconnection.setRequestProperty(StringTable.lookup(1493240885), StringTable.lookup(1890300279));
                    try (OutputStream outputstream = new DataOutputStream(httpurlconnection.getOutputStream())) {
                        outputstream.write(BodyEncoder.encode((DataBody) requestBody));
                    }
                }
            }
            metrics.writeTimeMillis = System.currentTimeMillis() - start;
            metrics.attempts = requestBody.size();
        }
    }

    /**
     * setRequestMethod throws ProtocolException for a method HttpURLConnection does not support,
     * which execute reports with code -2.
     */
    public final void applyRequestHeaders(Metrics metrics, HttpURLConnection httpurlconnection) throws ProtocolException {
        long start = System.currentTimeMillis();
        httpurlconnection.setRequestMethod(request.method);
        HashMap hashmap = request.headers;
        if (!hashmap.isEmpty()) {
            for (Map.Entry entry : (Set<Map.Entry>) hashmap.entrySet()) {
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                // Entries with a null or empty key or a null value are skipped; other values are
                // sent via toString, so an Integer 5 becomes "5".
                if (!TextUtils.isEmpty(key) && value != null) {
                    httpurlconnection.setRequestProperty(key, value.toString());
                }
            }
        }
        metrics.headersTimeMillis = System.currentTimeMillis() - start;
    }

}
