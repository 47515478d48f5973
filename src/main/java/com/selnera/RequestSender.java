package com.selnera;

import android.content.Context;
import android.net.Uri;

import com.galbenia.vangogh.bridge.crypto;
import com.galbenia.vangogh.util.ExceptionUtil;
import com.galbenia.vangogh.util.network.AnyCastDNS;

import app.parcel.StringTable;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import R6.o_2;
import R6.p_2;
import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a request with retries and reports the outcome in DisplayContextFactory.status. Most
 * statuses come from send: 17 for 304, 16 for 550, 6 for 4xx and 7 for other non-2xx codes. I/O
 * failures map to 5, 9, 10 or 18 to 24, and 10 is also used when no attempt ran.
 */
public class RequestSender {

	/** The type of every request body: opaque bytes. */
	private static final String BODY_TYPE = "application/octet-stream";

	private static OkHttpClient client;

	static {
		OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
		builder.connectTimeout(10, TimeUnit.SECONDS);
		builder.writeTimeout(10, TimeUnit.SECONDS);
		builder.readTimeout(10, TimeUnit.SECONDS);
		// The field is replaced whole rather than changed in place. send reads it on every
		// attempt, so a swap during a retry loop takes effect from the next attempt.
		client = builder.build();
	}

	/**
	 * A null or empty map only logs; the current client stays as it is.
	 */
	public static void setDnsServers(Map<String, String> dnsServers) {
		if (dnsServers == null || dnsServers.isEmpty()) {
			Logger.log(StringTable.get(1508908824));
			return;
		}

		OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
		builder.connectTimeout(10, TimeUnit.SECONDS);
		builder.writeTimeout(10, TimeUnit.SECONDS);
		builder.readTimeout(10, TimeUnit.SECONDS);
		builder.dns(new AnyCastDNS(dnsServers));
		client = builder.build();
	}

	/**
	 * The four entry points differ only in endpoint type and flags. Flags picks the body branch in
	 * send, and flags 3 also stops retrying on status 16. None of them enables the UDP fallback,
	 * which only a direct send call with bypass true can reach.
	 */
	public static DisplayContextFactory sendTimed(Map<String, String> params, byte[] body, Context context) {
		return sendWithRetries(1, 0, EndpointPool.getInstance(context).getEndpointCount(), params, body, null, context);
	}

	public static DisplayContextFactory sendPrimary(Map<String, String> params, byte[] body, Context context) {
		return sendWithRetries(1, 1, EndpointPool.getInstance(context).getEndpointCount(), params, body, null, context);
	}

	public static DisplayContextFactory sendSecondary(Map<String, String> params, byte[] body, Context context) {
		return sendWithRetries(3, 0, EndpointPool.getInstance(context).getEndpointCount(), params, body, null, context);
	}

	public static DisplayContextFactory sendDefault(Map<String, String> params, byte[] body, Context context) {
		return sendWithRetries(1, 3, EndpointPool.getInstance(context).getEndpointCount(), params, body, null, context);
	}

	private static DisplayContextFactory sendWithRetries(
			int endpoint, int flags, int retryCount,
			Map<String, String> headers, byte[] body,
			Map<String, String> extra, Context context
	) {
		try {
			prepareHeaders(headers, endpoint);
			DisplayContextFactory response = null;
			int ep = 0;
			JSONObject stats = new JSONObject();
			// Stops on 0, 6, 7 or 17, so only I/O failures and status 16 (unless flags is 3) are
			// retried. For example, retryCount 3 with every attempt timing out gives three
			// attempts and two 4-second pauses. A retryCount of 0 skips the loop and yields status
			// 10.
			for (int i = 0; i < retryCount; i++) {
				String url = buildUrl(context, endpoint, ep);
				long start = System.nanoTime();

				response = send(url, flags, headers, body, extra, context, false);

				long end = System.nanoTime();
				// Timings are only kept for sendTimed (type 1, flags 0), as one list of
				// milliseconds per host. Two attempts on the same host give one array with two
				// entries.
				if (endpoint == 1 && flags == 0) {
					try {
						// For example, 1,500,000,000 ns gives 1500 ms.
						long ms = (end - start) / 1000000L;
						String host = Uri.parse(url).getHost();
						if (StringUtils.isNotEmpty(host)) {
							if (!stats.has(host)) {
								stats.put(host, new JSONArray());
							}
							JSONArray arr = stats.optJSONArray(host);
							if (arr != null) arr.put(ms);
						}
					} catch (Throwable t) {
						Logger.error(t);
					}
				}

				int state = response.status;

				if (state == 0 || state == 6 || state == 17 || state == 7) break;
				if (flags == 3 && state == 16) break;

				// No pause after the last attempt; the next attempt uses the next host index.
				if (i < retryCount - 1) {
					ep = EndpointPool.getInstance(context).nextIndex(ep);
					try {
						Thread.sleep(4000);
					} catch (InterruptedException interrupted) {
						// An interrupt cancels the retries and stays set for the caller.
						Thread.currentThread().interrupt();
						break;
					}
				}
			}

			if (endpoint == 1 && flags == 0) {
				try {
					StartAction.getInstance().requestTimings = stats.toString();
				} catch (Throwable t) {
					Logger.error(t);
				}
			}

			if (response == null) {
				response = new DisplayContextFactory();
				response.status = 10;
			}
			return response;
		} catch (Throwable t) {
			Logger.error(t);
			return null;
		}
	}

	/**
	 * Types 4 and 8 have their own host, while types 1, 2, 3 and 5 use the rotating host at index
	 * ep. Other types, an empty host or any error give the base string with no path appended.
	 */
	private static String buildUrl(Context context, int type, int ep) {
		String base = StringTable.get(170589367);
		try {
			String main;
			if (type == 4) {
				main = EndpointPool.getInstance(context).getPrimaryAddress();
			} else if (type == 8) {
				main = EndpointPool.getInstance(context).getSecondaryAddress();
			} else if (type == 1 || type == 2 || type == 3 || type == 5) {
				main = EndpointPool.getInstance(context).getEndpoint(ep);
			} else {
				main = base;
			}
			if (StringUtils.isEmpty(main)) return base;

			switch (type) {
				case 1:
					return main + StringTable.get(1601071972);
				case 2:
					return main + StringTable.get(489566476);
				case 3:
					return main + StringTable.get(1422899720);
				case 4:
					return main + StringTable.get(1581875912);
				case 5:
					return main + StringTable.get(1883165028);
				case 8:
					return main + StringTable.get(103990085);
			}
		} catch (Throwable t) {
			Logger.error(t);
		}
		return base;
	}

	private static void prepareHeaders(Map<String, String> headers, int endpoint) {}

	/**
	 * Maps a URL path back to types 1 to 5, or 0 when nothing matches or parsing fails. The result
	 * decides logging and becomes the first byte of the UDP packet.
	 */
	private static int getEndpointType(String url) {
		try {
			String path = Uri.parse(url).getPath();
			if (StringUtils.isEmpty(path)) return 0;
			if (path.equals(StringTable.get(1806178224))) return 1;
			if (path.equals(StringTable.get(401856223))) return 2;
			if (path.equals(StringTable.get(1759080951))) return 3;
			if (path.equals(StringTable.get(1336468662))) return 4;
			if (path.equals(StringTable.get(1358296187))) return 5;
		} catch (Throwable ignored) {}
		return 0;
	}

	/**
	 * HTTP error codes and IOExceptions come back as a status, never as an exception. Other
	 * throwables escape, but only after duration is set. When bypass is true, an I/O failure also
	 * tries the UDP fallback.
	 */
	public static DisplayContextFactory send(
			String url, int flags,
			Map<String, String> headers, byte[] body,
			Map<String, String> extra, Context context, boolean bypass
	) {
		Request.Builder request = new Request.Builder();
		DisplayContextFactory response = new DisplayContextFactory();

		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				String key = e.getKey();
				String value = e.getValue();
				request.addHeader(key, value);
			}
		}

		if (body != null) {
			if (flags == 1) {
				MediaType mediaType = null;
				try {
					mediaType = MediaType.get(BODY_TYPE);
				} catch (IllegalArgumentException ignored) {}
				RequestBody bodyObj = RequestBody.create(mediaType, body);
				request.method(StringTable.get(1643806579), bodyObj);
			} else if (flags == 0) {
				MediaType mediaType = null;
				try {
					mediaType = MediaType.get(BODY_TYPE);
				} catch (IllegalArgumentException ignored) {}
				RequestBody bodyObj = RequestBody.create(mediaType, body);
				request.method(StringTable.get(75875991), bodyObj);
			} else if (flags == 3) {
				MediaType mediaType = null;
				try {
					mediaType = MediaType.get(BODY_TYPE);
				} catch (IllegalArgumentException ignored) {}
				RequestBody bodyObj = RequestBody.create(mediaType, body);
				request.method(StringTable.get(931575731), bodyObj);
			} else {
				request.method(StringTable.get(921071785), null);
			}
		}

		// Extra entries are appended as encoded query pairs, but only when the URL parses. If it
		// does not, they are dropped and the URL is used unchanged.
		boolean isUrl = false;
		if (extra != null && extra.size() > 0) {
			p_2 parsedUrl = null;
			try {
				o_2 parser = new o_2();
				parser.b(null, url);
				parsedUrl = parser.a();
			} catch (IllegalArgumentException ignored) {}

			if (parsedUrl != null) {
				isUrl = true;
				o_2 queryUrl = parsedUrl.g();
				for (Map.Entry<String, String> e : extra.entrySet()) {
					String k = e.getKey();
					String v = e.getValue();
					// A null key throws out of send. A null value still adds its key, followed by
					// a null entry, so the list keeps alternating key and value.
					if (k == null) throw new NullPointerException(StringTable.get(1038336866));
					if (queryUrl.g == null) queryUrl.g = new ArrayList<>();

					queryUrl.g.add(p_2.a(k, 0, k.length(), StringTable.get(938487131), false, false, true, true));
					queryUrl.g.add(v != null ? p_2.a(v, 0, v.length(), StringTable.get(414436185), false, false, true, true) : null);
				}
				request.url(queryUrl.a().real);
			}
		}

		if (!isUrl) {
			if (url == null) throw new NullPointerException(StringTable.get(551575185));
			String req = url;
			// The first 3 or 4 characters are compared ignoring case and replaced before parsing.
			if (req.regionMatches(true, 0, StringTable.get(1221302833), 0, 3)) {
				req = StringTable.get(237192784) + req.substring(3);
			} else if (req.regionMatches(true, 0, StringTable.get(1998450466), 0, 4)) {
				req = StringTable.get(1325249071) + req.substring(4);
			}
			o_2 plainUrl = new o_2();
			plainUrl.b(null, req);
			request.url(plainUrl.a().real);
		}

		Request req = request.build();
		long requestAt = System.currentTimeMillis();
		try {
			try {
				Call call = client.newCall(req);
				Response resp = call.execute();
				Headers content = resp.headers();
				// Status is not assigned here, so a 2xx keeps whatever value the new object holds.
				if (resp.code() >= 200 && resp.code() < 300) {
					response.headers = content.toMultimap();
					response.body = resp.body().bytes();
					response.headersText = content.toString();
					response.duration = System.currentTimeMillis() - requestAt;
					return response;
				}
				// Any other code leaves the body unread, so it is closed to free the connection.
				resp.body().close();
				if (resp.code() == 304) {
					response.status = 17;
					response.duration = System.currentTimeMillis() - requestAt;
					return response;
				} else if (resp.code() == 550) {
					response.status = 16;
				} else if (resp.code() >= 400 && resp.code() < 500) {
					response.status = 6;
				} else {
					response.status = 7;
				}
				if (getEndpointType(url) == 1) {
					ExceptionUtil.logMessage(StringTable.get(532732900), resp.toString(), context);
				}
				response.duration = System.currentTimeMillis() - requestAt;
				return response;
			} catch (IOException e) {
				// Order matters: ConnectException must be tested before its superclass
				// SocketException, and each SSL subtype before SSLException. Otherwise those cases
				// would fall into the broader code.
				if (e instanceof SocketTimeoutException) {
					response.status = 9;
				} else if (e instanceof java.net.ConnectException) {
					response.status = 5;
				} else if (e instanceof java.net.UnknownHostException) {
					response.status = 18;
				} else if (e instanceof javax.net.ssl.SSLHandshakeException) {
					response.status = 19;
				} else if (e instanceof javax.net.ssl.SSLPeerUnverifiedException) {
					response.status = 20;
				} else if (e instanceof javax.net.ssl.SSLKeyException) {
					response.status = 21;
				} else if (e instanceof javax.net.ssl.SSLProtocolException) {
					response.status = 22;
				} else if (e instanceof javax.net.ssl.SSLException) {
					response.status = 23;
				} else if (e instanceof java.net.SocketException) {
					response.status = 24;
				} else {
					response.status = 10;
				}
				response.error = e;

				Logger.error(e);

				if (bypass) {
					byte[] b = sendUdpFallback(url, body, headers);
					// The reply's first byte is a flag and the rest is the body. A reply of one
					// byte or less counts as failure. A 5-byte reply gives a 4-byte body, and
					// status becomes 0 while response.error still holds the exception.
					if (b != null && b.length > 1) {
						response.status = 0;
						HashMap hdr = new HashMap<>();
						if (b[0] != 0) {
							ArrayList v = new ArrayList<>();
							v.add(StringTable.get(358513016));
							hdr.put(StringTable.get(1744642261), v);
						}
						response.headers = hdr;
						byte[] out = new byte[b.length - 1];
						System.arraycopy(b, 1, out, 0, b.length - 1);
						response.body = out;

						ExceptionUtil.logException(StringTable.get(753977928) + url, e, context);
					} else {
						ExceptionUtil.logException(StringTable.get(1254315162) + url, e, context);
					}
				} else if (getEndpointType(url) == 1) {
					ExceptionUtil.logException(StringTable.get(1356417153) + url, e, context);
				}

				response.duration = System.currentTimeMillis() - requestAt;
				return response;
			}
		} catch (Throwable th) {
			response.duration = System.currentTimeMillis() - requestAt;
			throw th;
		}
	}

	/**
	 * Packet layout is [type][flag][compressed][signature]. A 100-byte compressed body with a
	 * 32-byte signature gives 134 bytes.
	 */
	private static byte[] sendUdpFallback(String url, byte[] body, Map<String, String> headers) {
		if (StringUtils.isEmpty(url)) return null;
		if (body == null) return null;

		DatagramSocket s = null;
		try {
			String host = Uri.parse(url).getHost();
			byte[] compressed = crypto.reduce(body);
			if (compressed == null) return null;

			byte[] signature = crypto.sign(compressed);
			if (signature == null) return null;

			int packetLen = 2 + compressed.length + signature.length;

			byte[] packet = new byte[packetLen];

			byte type = (byte) (getEndpointType(url) & 0xFF);

			byte flag = 0;
			if (headers != null) {
				String headerValue = headers.get(StringTable.get(502611158));
				if (StringUtils.isNotEmpty(headerValue)) {
					if (headerValue.equals(StringTable.get(1300027873))) {
						flag = 1;
					}
				}
			}

			packet[0] = type;
			packet[1] = flag;

			System.arraycopy(compressed, 0, packet, 2, compressed.length);
			System.arraycopy(signature, 0, packet, 2 + compressed.length, signature.length);

			// The local port is fixed, so a second fallback running at the same time fails to bind
			// and returns null.
			s = new DatagramSocket(9111);
			// Waits up to 20 s; a timeout is caught and returns null.
			s.setSoTimeout(20000);
			InetAddress ip = InetAddress.getByName(host);
			DatagramPacket out = new DatagramPacket(packet, packetLen, ip, 9111);
			s.send(out);

			// Replies longer than 2048 bytes are cut to 2048.
			DatagramPacket response = new DatagramPacket(new byte[2048], 2048);
			s.receive(response);

			int n = response.getLength();
			if (n > 0) {
				byte[] replyBytes = new byte[n];
				byte[] src = response.getData();
				System.arraycopy(src, 0, replyBytes, 0, n);
				return replyBytes;
			}
		} catch (Throwable t) {
			Logger.error(t);
		} finally {
			if (s != null) s.close();
		}
		return null;
	}
}
