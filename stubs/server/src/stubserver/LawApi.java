package stubserver;

// Laws area of the replacement server (seed laws.json: laws): the newest laws, the search, laws by
// specialty and one law by id (reading it counts it).

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class LawApi extends Api {

	/** Status labels by the code the search sends. */
	public static final String[] STATUS = { "", "有效", "失效", "已修正", "尚未生效" };

	public void register(Registry registry) {
		registry.service("lawslist", this);
		registry.service("searchlaws", this);
		registry.service("getlawsbyspecialty", this);
		registry.service("getlawsbyid", this);
	}

	public Reply answer(String name, Request req) {
		if ("lawslist".equals(name)) {
			// newest first by id; lid = the last law the app holds
			int lid = req.intParam("lid", 0);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject law : store.list("laws")) {
				if (lid <= 0 || law.getIntValue("lawsId") < lid) {
					rows.add(law);
				}
			}
			sort(rows, true, "lawsId");
			return laws(first(rows, PAGE_SIZE));
		} else if ("getlawsbyspecialty".equals(name)) {
			// 0 or -1: nothing chosen, every law
			int specialtyId = req.intParam("specialtyid", 0);
			Set<Integer> ids = store.subtree("specialties", "specialtyid", specialtyId);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject law : store.list("laws")) {
				if (specialtyId <= 0 || ids.contains(law.getIntValue("specialtyId"))) {
					rows.add(law);
				}
			}
			sort(rows, true, "date", "lawsId");
			return laws(page(rows, req.intParam("page", 1)));
		} else if ("searchlaws".equals(name)) {
			return laws(page(search(req), req.intParam("page", 1)));
		} else {
			JSONObject law = store.find("laws", "lawsId", req.intParam("lawsid", -1));
			if (law == null) {
				return blank();
			}
			// the answer carries the count before this reading; the app adds one in its lists
			Reply reply = json(Collections.singletonList(law(law)));
			law.put("count", law.getIntValue("count") + 1);
			return reply;
		}
	}

	/**
	 * The laws matching every filter the search sends: key in the title ("1") or in title and text,
	 * issuing body, document number, status code, region (with its towns), promulgated between
	 * sdate and edate; by promulgation ("1") or publish date ("2"), newest first.
	 */
	private List<JSONObject> search(Request req) {
		String key = req.param("key");
		String type = req.param("type");
		String unit = req.param("unit");
		String size = req.param("size");
		String status = req.param("status");
		int cityId = req.intParam("city", 0);
		Set<Integer> cities = store.subtree("cities", "cityID", cityId);
		String from = day(req.param("sdate"));
		String to = day(req.param("edate"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject law : store.list("laws")) {
			String title = law.getString("title");
			String text = "1".equals(type) ? title : title + law.getString("intro");
			String time = law.getString("promulgatedTime");
			if (text.contains(key) && law.getString("promulgatedUnit").contains(unit)
					&& law.getString("dispatchSize").contains(size)
					&& (status.length() == 0 || status(status).equals(law.getString("status")))
					&& (cityId <= 0 || cities.contains(law.getIntValue("cityId")))
					&& (from.length() == 0 || time.compareTo(from) >= 0)
					&& (to.length() == 0 || time.compareTo(to) <= 0)) {
				rows.add(law);
			}
		}
		if ("2".equals(req.param("order"))) {
			sort(rows, true, "date", "lawsId");
		} else {
			sort(rows, true, "promulgatedTime", "lawsId");
		}
		return rows;
	}

	/**
	 * The label of a status code (1-4); anything else as it is.
	 */
	private static String status(String code) {
		for (int i = 1; i < STATUS.length; i++) {
			if (code.equals(String.valueOf(i))) {
				return STATUS[i];
			}
		}
		return code;
	}

	/**
	 * A date the app sends ("yyyy-M-d") as "yyyy-MM-dd"; "" for none.
	 */
	private static String day(String text) {
		String time = timeCursor(text);
		return time.length() == 0 ? "" : time.substring(0, 10);
	}

	private static Reply laws(List<JSONObject> rows) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			out.add(law(row));
		}
		return list(out);
	}

	/**
	 * A law as the app reads it.
	 */
	public static JSONObject law(JSONObject law) {
		return pick(law, "lawsId", "title", "promulgatedUnit", "promulgatedTime", "dispatchSize",
				"effectiveTime", "status", "intro", "count", "date");
	}
}
