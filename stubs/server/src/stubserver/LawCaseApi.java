package stubserver;

// Law-case area of the replacement server (seed lawcases.json: lawCases): the newest cases, the
// search, cases by specialty and one case by id (reading it counts it). Every answer is a
// non-empty array: the app reads its first element unchecked.

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class LawCaseApi extends Api {

	/** Trial procedure labels by the code the search sends. */
	public static final String[] PROCEDURE = { "", "一审", "二审", "再审", "其他程序" };

	public void register(Registry registry) {
		registry.service("lawcaselist", this);
		registry.service("searchlawcase", this);
		registry.service("getlawcasebyspecialty", this);
		registry.service("getlawcasebyid", this);
	}

	public Reply answer(String name, Request req) {
		if ("lawcaselist".equals(name)) {
			return older(store.list("lawCases"), req);
		} else if ("getlawcasebyspecialty".equals(name)) {
			// "" or below 1: every case
			int specialtyId = req.intParam("specialtyid", 0);
			Set<Integer> ids = store.subtree("specialties", "specialtyid", specialtyId);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject row : store.list("lawCases")) {
				if (specialtyId <= 0 || ids.contains(row.getIntValue("specialtyId"))) {
					rows.add(row);
				}
			}
			return older(rows, req);
		} else if ("searchlawcase".equals(name)) {
			return older(search(req), req);
		} else {
			JSONObject row = store.find("lawCases", "lawCaseId", req.intParam("lawcaseid", -1));
			if (row == null) {
				return blank();
			}
			// the answer carries the count before this reading; the app adds one in its lists
			Reply reply = json(Collections.singletonList(lawCase(row)));
			row.put("count", row.getIntValue("count") + 1);
			return reply;
		}
	}

	/**
	 * The cases matching every filter the search sends: case size (part of the text), cause and
	 * document category (each with its children), settled on that day, trial procedure code, key
	 * in the title ("1") or in title and text.
	 */
	private List<JSONObject> search(Request req) {
		String caseSize = req.param("casesize");
		int causeId = req.intParam("causeid", 0);
		Set<Integer> causes = store.subtree("causes", "causeId", causeId);
		int dcid = req.intParam("dcid", 0);
		Set<Integer> docs = store.subtree("documentCategories", "documentCategoryID", dcid);
		String settled = timeCursor(req.param("settleddate"));
		String procedure = req.param("procedure");
		for (int i = 1; i < PROCEDURE.length; i++) {
			if (procedure.equals(String.valueOf(i))) {
				procedure = PROCEDURE[i];
			}
		}
		String key = req.param("key");
		String type = req.param("type");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : store.list("lawCases")) {
			String title = row.getString("title");
			String text = "1".equals(type) ? title : title + row.getString("intro");
			if (row.getString("caseSize").contains(caseSize)
					&& (causeId <= 0 || causes.contains(row.getIntValue("causeId")))
					&& (dcid <= 0 || docs.contains(row.getIntValue("documentCategoryId")))
					&& (settled.length() == 0
							|| row.getString("settledDate").startsWith(settled.substring(0, 10)))
					&& (procedure.length() == 0 || procedure.equals(row.getString("trialProcedure")))
					&& text.contains(key)) {
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * Ten of the rows, newest (highest id) first, older than the case id lcid when the app sends
	 * one.
	 */
	private static Reply older(List<JSONObject> rows, Request req) {
		int lcid = req.intParam("lcid", 0);
		List<JSONObject> sorted = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			if (lcid <= 0 || row.getIntValue("lawCaseId") < lcid) {
				sorted.add(row);
			}
		}
		sort(sorted, true, "lawCaseId");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : first(sorted, PAGE_SIZE)) {
			out.add(lawCase(row));
		}
		return list(out);
	}

	/**
	 * A law case as the app reads it (id repeats lawCaseId).
	 */
	public static JSONObject lawCase(JSONObject row) {
		JSONObject o = pick(row, "lawCaseId", "title", "intro", "causeId", "caseSize", "judge",
				"documentCategoryId", "settledDate", "court", "count", "time", "trialProcedure",
				"specialtyId");
		o.put("id", row.getIntValue("lawCaseId"));
		return o;
	}
}
