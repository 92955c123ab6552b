package stubserver;

// One request to the replacement server: host and path (from the proxy-form absolute URI or the
// Host header) and its query parameters, UTF-8 percent-decoded, names matched case-insensitively.

import com.sun.net.httpserver.Headers;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Request {

	private String method;
	private String host;
	private String path;
	private String query;
	private Headers headers;
	// lower-cased name -> values in order of appearance
	private Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
	// name as sent -> first value
	private Map<String, String> sent = new LinkedHashMap<String, String>();

	public Request(String method, URI uri, Headers headers) {
		this.method = method;
		this.headers = headers == null ? new Headers() : headers;
		this.host = uri.getHost();
		if (host == null) {
			host = this.headers.getFirst("Host");
		}
		if (host != null) {
			int colon = host.indexOf(':');
			if (colon >= 0) {
				host = host.substring(0, colon);
			}
			host = host.toLowerCase(Locale.ROOT);
		} else {
			host = "";
		}
		path = uri.getRawPath() == null ? "" : decode(uri.getRawPath(), false);
		query = uri.getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.length() == 0) {
					continue;
				}
				int eq = pair.indexOf('=');
				String name = decode(eq < 0 ? pair : pair.substring(0, eq), true);
				String value = eq < 0 ? "" : decode(pair.substring(eq + 1), true);
				String key = name.toLowerCase(Locale.ROOT);
				if (!params.containsKey(key)) {
					params.put(key, new ArrayList<String>());
				}
				params.get(key).add(value);
				if (!sent.containsKey(name)) {
					sent.put(name, value);
				}
			}
		}
	}

	public String getHost() {
		return host;
	}

	public String getPath() {
		return path;
	}

	public String header(String name) {
		return headers.getFirst(name);
	}

	/**
	 * The first non-empty value of the parameter (any spelling case); "" when it is missing, empty
	 * or the literal "null".
	 */
	public String param(String name) {
		List<String> values = params.get(name.toLowerCase(Locale.ROOT));
		if (values != null) {
			for (String value : values) {
				if (value.length() > 0 && !"null".equals(value)) {
					return value;
				}
			}
		}
		return "";
	}

	/**
	 * The parameter as an int; def when it is empty or not a number.
	 */
	public int intParam(String name, int def) {
		String value = param(name).trim();
		try {
			return value.length() == 0 ? def : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Every parameter as sent (first value of each name).
	 */
	public Map<String, String> params() {
		return sent;
	}

	public String toString() {
		return method + " http://" + host + path + (query == null ? "" : "?" + query);
	}

	/**
	 * UTF-8 percent-decoding that leaves a '%' not followed by two hex digits as it is.
	 */
	public static String decode(String text, boolean plusIsSpace) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < bytes.length; i++) {
			byte b = bytes[i];
			if (b == '+' && plusIsSpace) {
				out.write(' ');
			} else if (b == '%' && i + 2 < bytes.length && hex(bytes[i + 1]) >= 0
					&& hex(bytes[i + 2]) >= 0) {
				out.write(hex(bytes[i + 1]) * 16 + hex(bytes[i + 2]));
				i += 2;
			} else {
				out.write(b);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static int hex(byte b) {
		return Character.digit((char) b, 16);
	}
}
