/*
 * Answers every name from one Store collection: the four trees through tree, keyed by each
 * collection's own id field, and the five .txt paths as flat arrays of picked keys sorted by one
 * key.
 */
package stubserver;

// Basic-data area of the replacement server (seed base.json): the city, specialty, cause and
// document-category trees and the flat .txt lists (work years, languages, dialects, charges, share URLs).

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BaseDataApi extends Api {

	public void register(Registry registry) {
		registry.service("citylist", this);
		registry.service("specialtylist", this);
		registry.service("getcause", this);
		registry.service("getdocument", this);
		registry.path(API_HOST, "/workyear.txt", this);
		registry.path(API_HOST, "/language.txt", this);
		registry.path(API_HOST, "/dialect.txt", this);
		registry.path(API_HOST, "/charge.txt", this);
		registry.path(API_HOST, "/toshare.txt", this);
	}

	public Reply answer(String name, Request req) {
		if ("citylist".equals(name)) {
			return json(tree(store.list("cities"), "cityID", "cityName"));
		} else if ("specialtylist".equals(name)) {
			return json(tree(store.list("specialties"), "specialtyid", "specialtyname"));
		} else if ("getcause".equals(name)) {
			return json(tree(store.list("causes"), "causeId", "name"));
		} else if ("getdocument".equals(name)) {
			return json(tree(store.list("documentCategories"), "documentCategoryID", "name"));
		} else if ("/workyear.txt".equals(name)) {
			return flat(rows("workYears", "workyearid", "id", "workyearid", "value"));
		} else if ("/language.txt".equals(name)) {
			return flat(rows("languages", "languageid", "languageid", "value"));
		} else if ("/dialect.txt".equals(name)) {
			return flat(rows("dialects", "dialectid", "dialectid", "value"));
		} else if ("/charge.txt".equals(name)) {
			return flat(rows("charges", "chargeid", "chargeid", "value"));
		} else {
			return flat(rows("shareUrls", "sharetype", "sharetype", "content", "url"));
		}
	}

	/**
	 * The given keys of every row of a collection, ordered by orderKey.
	 */
	private List<JSONObject> rows(String collection, String orderKey, String... keys) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : store.list(collection)) {
			rows.add(pick(row, keys));
		}
		sort(rows, false, orderKey);
		return rows;
	}
}
