package stubserver;

// Home-page area of the replacement server (seed home.json: indexHot, indexColumns, appVersions):
// hot items, columns, the city's newest asks, newest knowledge, recommended lawyers, device
// statistics, the version check with its APK download, and the lawyer photo files.

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HomeApi extends Api {

	/** Rows in each home-page block. */
	public static final int HOME_SIZE = 5;

	public static final String IMAGE_PATH = "/LawyerImage/";
	public static final String DOWNLOAD_PATH = "/download/";

	public void register(Registry registry) {
		registry.service("indexHot", this);
		registry.path(API_HOST, "/indexcolumn.txt", this);
		registry.service("IndexAskByCityId", this);
		registry.service("indexknowledge", this);
		registry.service("indexlawyer", this);
		registry.service("addstatistics", this);
		registry.service("getSysVersion", this);
		registry.prefix(API_HOST, DOWNLOAD_PATH, this);
		for (String host : IMAGE_HOSTS) {
			registry.prefix(host, IMAGE_PATH, this);
		}
	}

	public Reply answer(String name, Request req) throws Exception {
		if ("indexHot".equals(name)) {
			return flat(hot());
		} else if ("/indexcolumn.txt".equals(name)) {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject row : store.list("indexColumns")) {
				rows.add(pick(row, "id", "name", "url"));
			}
			sort(rows, false, "id");
			return flat(rows);
		} else if ("IndexAskByCityId".equals(name)) {
			return list(asks(req.intParam("cityId", 0)));
		} else if ("indexknowledge".equals(name)) {
			List<JSONObject> rows = new ArrayList<JSONObject>(store.list("knowledge"));
			sort(rows, true, "date", "knowledgeId");
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject row : first(rows, HOME_SIZE)) {
				out.add(knowledge(row));
			}
			return list(out);
		} else if ("indexlawyer".equals(name)) {
			return list(lawyers(req.intParam("cityId", 0)));
		} else if ("addstatistics".equals(name)) {
			JSONObject row = new JSONObject(true);
			for (Map.Entry<String, String> p : req.params().entrySet()) {
				if (!"interface".equals(p.getKey())) {
					row.put(p.getKey(), p.getValue());
				}
			}
			row.put("datetime", now());
			store.add("statistics", row);
			return result(1);
		} else if ("getSysVersion".equals(name)) {
			JSONObject version = latestVersion();
			if (version == null) {
				return blank();
			}
			return json(obj("versionNum", version.getString("versionNum"), "url",
					"http://" + API_HOST + DOWNLOAD_PATH + version.getString("file"), "explain",
					version.getString("explain")));
		} else if (DOWNLOAD_PATH.equals(name)) {
			String file = req.getPath().substring(DOWNLOAD_PATH.length());
			if (store.find("appVersions", "file", file) == null) {
				return Registry.notFound(file);
			}
			return file(file, "application/vnd.android.package-archive", req);
		} else {
			String file = req.getPath().substring(IMAGE_PATH.length());
			if (store.file(file) == null && file.startsWith("s_")) {
				file = file.substring(2);
			}
			return file(file, "image/png", req);
		}
	}

	/**
	 * Hot items: each indexHot row ({type, id}; CollectType codes 2 law, 3 law case, 4 knowledge)
	 * with the title of the item it names; rows whose item does not exist are left out.
	 */
	private List<JSONObject> hot() {
		List<JSONObject> rows = new ArrayList<JSONObject>(store.list("indexHot"));
		sort(rows, false, "hotId");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			int type = row.getIntValue("type");
			JSONObject item = null;
			if (type == 2) {
				item = store.find("laws", "lawsId", row.getIntValue("id"));
			} else if (type == 3) {
				item = store.find("lawCases", "lawCaseId", row.getIntValue("id"));
			} else if (type == 4) {
				item = store.find("knowledge", "knowledgeId", row.getIntValue("id"));
			}
			if (item != null) {
				out.add(obj("id", row.getIntValue("id"), "title", item.getString("title"), "type", type));
			}
		}
		return out;
	}

	/**
	 * The newest asks of a city and its towns (0 = every city).
	 */
	private List<JSONObject> asks(int cityId) {
		Set<Integer> cities = store.subtree("cities", "cityID", cityId);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject ask : store.list("asks")) {
			if (cityId == 0 || cities.contains(ask.getIntValue("cityId"))) {
				rows.add(ask);
			}
		}
		sort(rows, true, "datetime", "askId");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject ask : first(rows, HOME_SIZE)) {
			out.add(ask(store, ask));
		}
		return out;
	}

	/**
	 * The first recommended lawyers of a city and its towns (0 = every city), by LawyerApi's rule.
	 */
	private List<JSONObject> lawyers(int cityId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject lawyer : first(LawyerApi.recommended(store, cityId), HOME_SIZE)) {
			out.add(UserApi.lawyer(store, lawyer));
		}
		return out;
	}

	private JSONObject latestVersion() {
		JSONObject latest = null;
		for (JSONObject row : store.list("appVersions")) {
			if (latest == null || Float.parseFloat(row.getString("versionNum")) > Float
					.parseFloat(latest.getString("versionNum"))) {
				latest = row;
			}
		}
		return latest;
	}

	/**
	 * An ask as the app's lists read it: the stored row plus userName and account (the asker's
	 * account, "" for a guest) and replies (number of its answers).
	 */
	public static JSONObject ask(Store store, JSONObject ask) {
		JSONObject o = copy(ask);
		strings(o, "title", "intro", "phone", "datetime");
		JSONObject member = store.find("members", "memberID", ask.getIntValue("memberId"));
		String account = member == null ? "" : member.getString("account");
		o.put("userName", account);
		o.put("account", account);
		o.put("replies", store.findAll("answers", "askId", ask.getIntValue("askId")).size());
		return o;
	}

	/**
	 * A knowledge item as the app reads it (the stored row).
	 */
	public static JSONObject knowledge(JSONObject knowledge) {
		JSONObject o = copy(knowledge);
		strings(o, "title", "author", "source", "date", "intro");
		return o;
	}
}
