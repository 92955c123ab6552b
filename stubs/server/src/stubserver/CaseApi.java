/*
 * Stores cases with amount, effectiveTime and pickNumber as the spinner positions sent, and
 * caseRow turns the first two back into AMOUNTS and EFFECTIVE_TIMES text on the way out. The list
 * services share one loop in which the name picks the filter, a nonzero caseId keeps only lower
 * ids, and the ten highest ids are returned; the lawyer-based names answer blank for an unknown
 * lawyerId. A take-on is capped by the CONTACT_TIMES text at the case's pickNumber: position 3
 * reads "3", so a fourth attention is refused, while position 0's text is not a number and means
 * no limit.
 */
package stubserver;

// Case-entrustment area of the replacement server (seed cases.json: cases, attentions): cases
// submitted by members, the lawyers' attentions (take-ons), and the case lists and detail.

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class CaseApi extends Api {

	/** The app's spinner texts (res/values/arrays.xml); the app sends positions into these. */
	public static final String[] AMOUNTS = { "1万元以下", "1万-5万元", "5万-10万元", "10万-50万元", "50万-100万元",
			"100万元以上" };
	public static final String[] EFFECTIVE_TIMES = { "一周", "半个月", "一个月", "三个月", "半年" };
	public static final String[] CONTACT_TIMES = { "不限", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };

	public void register(Registry registry) {
		registry.service("AddCases", this);
		registry.service("getCasesList", this);
		registry.service("getCasesByWhere", this);
		registry.service("getCasesByCityId", this);
		registry.service("getCasesBymemberId", this);
		registry.service("getCasesByLawyerId", this);
		registry.service("getCasesByStatu", this);
		registry.service("addCasesAttention", this);
		registry.service("getCasesByCaseId", this);
	}

	public Reply answer(String name, Request req) {
		if ("AddCases".equals(name)) {
			return addCase(req);
		} else if ("addCasesAttention".equals(name)) {
			return result(addAttention(req.intParam("caseId", 0), req.intParam("lawyerId", 0),
					req.param("intro"), req.param("refereeMoney")) ? 1 : 0);
		} else if ("getCasesByCaseId".equals(name)) {
			return detail(req.intParam("caseId", 0));
		}
		String keyword = req.param("title");
		int cityId = req.intParam("cityId", 0);
		int memberId = req.intParam("memberId", 0);
		JSONObject lawyer = store.find("lawyers", "lawyerId", req.intParam("lawyerId", 0));
		if (("getCasesByLawyerId".equals(name) || "getCasesByStatu".equals(name)) && lawyer == null) {
			return blank();
		}
		Set<Integer> cities = store.subtree("cities", "cityID", cityId);
		int cursor = req.intParam("caseId", 0);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : store.list("cases")) {
			int id = c.getIntValue("caseId");
			boolean taken = lawyer != null && attention(id, lawyer.getIntValue("lawyerId")) != null;
			boolean match = true;
			if ("getCasesByWhere".equals(name)) {
				match = (c.getString("title").contains(keyword) || c.getString("intro").contains(keyword))
						&& (cityId == 0 || cities.contains(c.getIntValue("cityId")));
			} else if ("getCasesByCityId".equals(name)) {
				match = cityId == 0 || cities.contains(c.getIntValue("cityId"));
			} else if ("getCasesBymemberId".equals(name)) {
				match = c.getIntValue("memberId") == memberId;
			} else if ("getCasesByLawyerId".equals(name)) {
				match = taken;
			} else if ("getCasesByStatu".equals(name)) {
				match = !taken;
			}
			if (match && (cursor == 0 || id < cursor)) {
				rows.add(c);
			}
		}
		sort(rows, true, "caseId");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : first(rows, PAGE_SIZE)) {
			out.add(caseRow(c));
		}
		return list(out);
	}

	/**
	 * Stores a member's case as sent (amount, effectiveTime and pickNumber are spinner positions).
	 */
	private Reply addCase(Request req) {
		int memberId = req.intParam("memberId", 0);
		if (store.find("members", "memberID", memberId) == null) {
			return json(Collections.singletonList(obj("result", 0, "reason", "会员不存在")));
		}
		store.add("cases", obj("caseId", store.nextId("cases", "caseId"), "memberId", memberId, "userName",
				req.param("name"), "title", req.param("title"), "intro", req.param("intro"), "amount",
				req.intParam("amount", 0), "effectiveTime", req.intParam("effectiveTime", 0), "cityId",
				req.intParam("cityId", 0), "caseTime", req.param("caseTime"), "pickNumber",
				req.intParam("pickNumber", 0), "phone", req.param("phone"), "email", req.param("email"),
				"datetime", now()));
		return json(Collections.singletonList(obj("result", 1, "reason", "")));
	}

	/**
	 * A lawyer takes a case on: refused for an unknown case or lawyer, a second take-on by the same
	 * lawyer, or a case whose reply limit is reached.
	 */
	private boolean addAttention(int caseId, int lawyerId, String intro, String money) {
		JSONObject c = store.find("cases", "caseId", caseId);
		if (c == null || store.find("lawyers", "lawyerId", lawyerId) == null
				|| attention(caseId, lawyerId) != null) {
			return false;
		}
		int limit = limit(c);
		if (limit > 0 && store.findAll("attentions", "caseId", caseId).size() >= limit) {
			return false;
		}
		store.add("attentions", obj("attentionId", store.nextId("attentions", "attentionId"), "caseId", caseId,
				"lawyerId", lawyerId, "intro", intro, "refereeMoney", money, "datetime", now()));
		return true;
	}

	/**
	 * [{"case":[CASE]},{"atetention_case":[ATTENTION,...]}] (the app's spelling), replies newest
	 * first; the blank answer for an unknown case.
	 */
	private Reply detail(int caseId) {
		JSONObject c = store.find("cases", "caseId", caseId);
		if (c == null) {
			return blank();
		}
		List<JSONObject> rows = new ArrayList<JSONObject>(store.findAll("attentions", "caseId", caseId));
		sort(rows, true, "datetime", "attentionId");
		List<JSONObject> attentions = new ArrayList<JSONObject>();
		for (JSONObject a : rows) {
			JSONObject lawyer = store.find("lawyers", "lawyerId", a.getIntValue("lawyerId"));
			JSONObject o = pick(a, "attentionId", "caseId", "lawyerId", "intro", "refereeMoney", "datetime");
			o.put("memberId", lawyer == null ? 0 : lawyer.getIntValue("memberId"));
			o.put("lawyerName", lawyer == null ? "" : lawyer.getString("lawyerName"));
			attentions.add(o);
		}
		List<JSONObject> answer = new ArrayList<JSONObject>();
		answer.add(obj("case", Collections.singletonList(caseRow(c))));
		answer.add(obj("atetention_case", attentions));
		return json(answer);
	}

	private JSONObject attention(int caseId, int lawyerId) {
		for (JSONObject a : store.findAll("attentions", "caseId", caseId)) {
			if (a.getIntValue("lawyerId") == lawyerId) {
				return a;
			}
		}
		return null;
	}

	/**
	 * The most replies a case takes (0 = no limit), read from its contact_times entry as the app does.
	 */
	private static int limit(JSONObject c) {
		try {
			return Integer.parseInt(label(CONTACT_TIMES, c.getIntValue("pickNumber")));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * A case as the app reads it: amount and effectiveTime as their texts, pickNumber kept as the
	 * position (the app looks it up itself).
	 */
	public static JSONObject caseRow(JSONObject c) {
		JSONObject o = copy(c);
		o.put("amount", label(AMOUNTS, c.getIntValue("amount")));
		o.put("effectiveTime", label(EFFECTIVE_TIMES, c.getIntValue("effectiveTime")));
		strings(o, "userName", "title", "intro", "caseTime", "phone", "email", "datetime");
		return o;
	}

	private static String label(String[] texts, int position) {
		return position >= 0 && position < texts.length ? texts[position] : "";
	}
}
