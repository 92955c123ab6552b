package stubserver;

// One answer of the replacement server: status, content type, body and extra headers.

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Reply {

	private int status;
	private String type;
	private byte[] body;
	private Map<String, String> headers = new LinkedHashMap<String, String>();

	public Reply(int status, String type, byte[] body) {
		this.status = status;
		this.type = type;
		this.body = body == null ? new byte[0] : body;
	}

	public static Reply text(int status, String text) {
		return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	public Reply header(String name, String value) {
		headers.put(name, value);
		return this;
	}

	public int getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

	public byte[] getBody() {
		return body;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public String getText() {
		return new String(body, StandardCharsets.UTF_8);
	}
}
