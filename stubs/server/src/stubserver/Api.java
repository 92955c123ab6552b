/*
 * Gives each server area a Store and a register/answer pair tied by the names the area files with
 * the Registry. setStore must run before the first answer because file and the areas' lookups read
 * the store. The static helpers shape every reply alike: fastjson text in UTF-8 built from
 * insertion-ordered JSONObjects, so keys come out in the order written, and list turns an empty
 * result into the blank answer. Rows are mutable maps, so copy and pick hand out new objects
 * wherever a reply adds keys. Stored times are the fixed-width TIME_FORMAT text, so comparing them
 * as strings orders them as times, which timeCursor and the sorts rely on.
 */
package stubserver;

// Base of each area of the replacement server, with the helpers the areas share: compact JSON,
// the blank answer, paging, trees, row copies, times and stored files.

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Api {

	public static final String API_HOST = "api.legalapp.example";
	public static final String[] IMAGE_HOSTS = { "www.app.example", "www.legalapp.example" };
	public static final int PAGE_SIZE = 10;
	public static final String JSON_TYPE = "application/json; charset=utf-8";
	public static final String BLANK = "[{\"result\":0}]";
	public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	protected Store store;

	void setStore(Store store) {
		this.store = store;
	}

	/**
	 * Puts the area's interface names, paths and prefixes into the registry.
	 */
	public abstract void register(Registry registry);

	/**
	 * Answers a request; name is the interface name, path or prefix the area registered.
	 */
	public abstract Reply answer(String name, Request req) throws Exception;

	// ---- answers

	/**
	 * Compact JSON (no space after ':'), no "$ref" for repeated objects.
	 */
	public static Reply json(Object value) {
		String text = JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect);
		return new Reply(200, JSON_TYPE, text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The blank ("no data" / failed) answer [{"result":0}].
	 */
	public static Reply blank() {
		return json(Collections.singletonList(obj("result", 0)));
	}

	/**
	 * [{"result":n}]
	 */
	public static Reply result(int result) {
		return json(Collections.singletonList(obj("result", result)));
	}

	/**
	 * The rows as an array, or the blank answer when there are none.
	 */
	public static Reply list(List<JSONObject> rows) {
		return rows.isEmpty() ? blank() : json(rows);
	}

	/**
	 * A flat array for the clients that cut the text from the first '[' to the first ']'.
	 */
	public static Reply flat(List<JSONObject> rows) {
		Reply reply = json(rows);
		String text = reply.getText();
		if (text.indexOf(']') != text.length() - 1 || text.indexOf('[', 1) >= 0) {
			throw new IllegalStateException("flat list with '[' or ']' inside: " + text);
		}
		return reply;
	}

	/**
	 * A stored file (/stubserver/files/<name>) with Content-Length; a "Range: bytes=<start>-"
	 * header (as UpdateService sends it) gets 206 with the rest from there; no such file gives 404.
	 */
	public Reply file(String name, String type, Request req) throws IOException {
		byte[] bytes = store.file(name);
		if (bytes == null) {
			return Registry.notFound(name);
		}
		String range = req.header("Range");
		if (range == null || !range.startsWith("bytes=") || !range.endsWith("-")) {
			return new Reply(200, type, bytes);
		}
		int start = Integer.parseInt(range.substring(6, range.length() - 1));
		return new Reply(206, type, Arrays.copyOfRange(bytes, start, bytes.length)).header("Content-Range",
				"bytes " + start + "-" + (bytes.length - 1) + "/" + bytes.length);
	}

	// ---- rows

	/**
	 * A JSON object of the name/value pairs, in order.
	 */
	public static JSONObject obj(Object... pairs) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			o.put((String) pairs[i], pairs[i + 1]);
		}
		return o;
	}

	/**
	 * A copy of the given keys of a row; a missing key becomes "" (clients dereference strings).
	 */
	public static JSONObject pick(JSONObject row, String... keys) {
		JSONObject o = new JSONObject(true);
		for (String key : keys) {
			Object value = row.get(key);
			o.put(key, value == null ? "" : value);
		}
		return o;
	}

	/**
	 * Puts "" for each of the keys the row lacks (clients dereference these strings).
	 */
	public static void strings(JSONObject row, String... keys) {
		for (String key : keys) {
			if (row.get(key) == null) {
				row.put(key, "");
			}
		}
	}

	/**
	 * A copy of the whole row without the given keys.
	 */
	public static JSONObject copy(JSONObject row, String... without) {
		JSONObject o = new JSONObject(true);
		o.putAll(row);
		for (String key : without) {
			o.remove(key);
		}
		return o;
	}

	/**
	 * Sorts rows by the keys in turn (numbers numerically, the rest as text).
	 */
	public static void sort(List<JSONObject> rows, final boolean descending, final String... keys) {
		Collections.sort(rows, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				for (String key : keys) {
					int c = compareValues(a.get(key), b.get(key));
					if (c != 0) {
						return descending ? -c : c;
					}
				}
				return 0;
			}
		});
	}

	public static int compareValues(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) {
			return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
		}
		return String.valueOf(a == null ? "" : a).compareTo(String.valueOf(b == null ? "" : b));
	}

	/**
	 * Page n (1-based; below 1 counts as 1) of PAGE_SIZE rows.
	 */
	public static <T> List<T> page(List<T> rows, int n) {
		int from = (Math.max(n, 1) - 1) * PAGE_SIZE;
		if (from >= rows.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
	}

	/**
	 * The first n rows.
	 */
	public static <T> List<T> first(List<T> rows, int n) {
		return new ArrayList<T>(rows.subList(0, Math.min(n, rows.size())));
	}

	/**
	 * A tree of flat rows linked by "parentid" (0 = top): every node carries idKey, the given keys,
	 * parentid and "node" (an empty array on leaves); siblings in id order.
	 */
	public static List<JSONObject> tree(List<JSONObject> rows, String idKey, String... keys) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(rows);
		sort(sorted, false, idKey);
		Map<Integer, List<JSONObject>> children = new HashMap<Integer, List<JSONObject>>();
		for (JSONObject row : sorted) {
			int parent = row.getIntValue("parentid");
			if (!children.containsKey(parent)) {
				children.put(parent, new ArrayList<JSONObject>());
			}
			children.get(parent).add(row);
		}
		return nodes(children, 0, idKey, keys);
	}

	private static List<JSONObject> nodes(Map<Integer, List<JSONObject>> children, int parent,
			String idKey, String[] keys) {
		List<JSONObject> nodes = new ArrayList<JSONObject>();
		List<JSONObject> rows = children.get(parent);
		if (rows == null) {
			return nodes;
		}
		for (JSONObject row : rows) {
			int id = row.getIntValue(idKey);
			JSONObject node = obj(idKey, id);
			node.putAll(pick(row, keys));
			node.put("parentid", parent);
			node.put("node", id == parent ? new ArrayList<JSONObject>() : nodes(children, id, idKey, keys));
			nodes.add(node);
		}
		return nodes;
	}

	// ---- times

	/**
	 * Now as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String now() {
		return format(new Date());
	}

	public static String format(Date date) {
		return new SimpleDateFormat(TIME_FORMAT).format(date);
	}

	/**
	 * A time the app sends ("yyyy-MM-ddTHH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", also
	 * "yyyy-M-d"); null for "" (no cursor); IllegalArgumentException for anything else.
	 */
	public static Date parseTime(String text) {
		String t = text == null ? "" : text.trim().replace('T', ' ');
		if (t.length() == 0) {
			return null;
		}
		String[] patterns = { TIME_FORMAT, "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String pattern : patterns) {
			SimpleDateFormat f = new SimpleDateFormat(pattern);
			f.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = f.parse(t, pos);
			if (d != null && pos.getIndex() == t.length()) {
				return d;
			}
		}
		throw new IllegalArgumentException("not a time: " + text);
	}

	/**
	 * A time cursor as the stored fixed-width "yyyy-MM-dd HH:mm:ss" text (compare it with stored
	 * times as text); "" when there is no cursor.
	 */
	public static String timeCursor(String text) {
		Date d = parseTime(text);
		return d == null ? "" : format(d);
	}
}
