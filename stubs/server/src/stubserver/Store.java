package stubserver;

// Data store of the replacement server: named collections of JSON rows, filled from the seed files
// /stubserver/<seed>.json on the class path plus what the app writes; one fresh copy per FxServer.

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

	public static final String SEED_DIR = "/stubserver/";

	private Map<String, List<JSONObject>> collections = new HashMap<String, List<JSONObject>>();

	/**
	 * Adds the rows of /stubserver/<seed>.json: an object whose every key names a collection and
	 * holds an array of row objects.
	 */
	public synchronized void load(String seed) throws IOException {
		byte[] bytes = resource(seed + ".json");
		if (bytes == null) {
			throw new IOException("seed file not found: " + SEED_DIR + seed + ".json");
		}
		JSONObject data = JSON.parseObject(new String(bytes, StandardCharsets.UTF_8),
				Feature.OrderedField);
		for (String name : data.keySet()) {
			JSONArray rows = data.getJSONArray(name);
			for (int i = 0; i < rows.size(); i++) {
				list(name).add(rows.getJSONObject(i));
			}
		}
	}

	/**
	 * The live rows of a collection (created empty when absent).
	 */
	public synchronized List<JSONObject> list(String name) {
		List<JSONObject> rows = collections.get(name);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			collections.put(name, rows);
		}
		return rows;
	}

	/**
	 * The first row whose key has this value (compared as text, so 5 matches "5"), or null.
	 */
	public synchronized JSONObject find(String name, String key, Object value) {
		List<JSONObject> rows = findAll(name, key, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public synchronized List<JSONObject> findAll(String name, String key, Object value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		String text = String.valueOf(value);
		for (JSONObject row : list(name)) {
			if (row.containsKey(key) && text.equals(String.valueOf(row.get(key)))) {
				found.add(row);
			}
		}
		return found;
	}

	/**
	 * The next free id of a collection: the largest int value of key plus one.
	 */
	public synchronized int nextId(String name, String key) {
		int max = 0;
		for (JSONObject row : list(name)) {
			max = Math.max(max, row.getIntValue(key));
		}
		return max + 1;
	}

	public synchronized JSONObject add(String name, JSONObject row) {
		list(name).add(row);
		return row;
	}

	/**
	 * The id and every descendant id of a tree collection (rows linked by "parentid").
	 */
	public synchronized Set<Integer> subtree(String name, String idKey, int id) {
		Set<Integer> ids = new HashSet<Integer>();
		ids.add(id);
		boolean grown = true;
		while (grown) {
			grown = false;
			for (JSONObject row : list(name)) {
				if (ids.contains(row.getIntValue("parentid")) && ids.add(row.getIntValue(idKey))) {
					grown = true;
				}
			}
		}
		return ids;
	}

	/**
	 * Bytes of /stubserver/files/<name> (lawyer photos, the APK), or null when there is none.
	 */
	public byte[] file(String name) throws IOException {
		if (name == null || name.length() == 0 || name.contains("/") || name.contains("\\")
				|| name.startsWith(".")) {
			return null;
		}
		return resource("files/" + name);
	}

	private byte[] resource(String path) throws IOException {
		InputStream in = Store.class.getResourceAsStream(SEED_DIR + path);
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
