/*
 * Answers by the name that matched: every list service gathers its asks (by city subtree, by
 * member, or by an answering lawyer), passes them through timePage with the datetime text as
 * cursor, and shapes each row with HomeApi.ask, so an empty page comes back blank. timePage keeps
 * the rows on the chosen side of the cursor, then sorts and takes ten: newest first when going
 * older, oldest first when going newer so the ten nearest the cursor win, then reversed to newest
 * first. Asking with memberId 0 first stores a guest account whose id becomes the ask's memberId
 * and whose login asked returns; answering needs both the ask and a lawyer row for the member,
 * else result 0.
 */
package stubserver;

// Public-question area of the replacement server (seed asks.json: asks, answers): the city's
// questions, a member's questions, the questions a lawyer answered, one question with its answers,
// asking (a guest gets an account made) and answering.

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class AskApi extends Api {

	private static final Random RANDOM = new Random();

	public void register(Registry registry) {
		registry.service("asklist", this);
		registry.service("getAskByTimeLate", this);
		registry.service("getAskByTimeEarty", this);
		registry.service("getAskByaskId", this);
		registry.service("getasklistBymemberId", this);
		registry.service("getAskByTimeEartyMemberId", this);
		registry.service("getAskByTimeLateMemberId", this);
		registry.service("getaskByLawyer", this);
		registry.service("AddAsk", this);
		registry.service("addAskAnswer", this);
	}

	public Reply answer(String name, Request req) {
		// The time names are inverted: ...TimeLate... pages back (older), ...TimeEarty... forward (newer).
		if ("asklist".equals(name)) {
			return asks(cityAsks(req), "", false);
		} else if ("getAskByTimeLate".equals(name)) {
			return asks(cityAsks(req), timeCursor(req.param("dateTime")), false);
		} else if ("getAskByTimeEarty".equals(name)) {
			return asks(cityAsks(req), timeCursor(req.param("dateTime")), true);
		} else if ("getasklistBymemberId".equals(name) || "getAskByTimeLateMemberId".equals(name)) {
			return asks(store.findAll("asks", "memberId", req.intParam("memberId", -1)),
					timeCursor(req.param("dateTime")), false);
		} else if ("getAskByTimeEartyMemberId".equals(name)) {
			return asks(store.findAll("asks", "memberId", req.intParam("memberId", -1)),
					timeCursor(req.param("dateTime")), true);
		} else if ("getaskByLawyer".equals(name)) {
			// no parameter tells older from newer: a cursor always pages back
			return asks(answeredBy(req.intParam("memberId", -1)), timeCursor(req.param("dateTime")), false);
		} else if ("getAskByaskId".equals(name)) {
			return askWithAnswers(req.intParam("askId", -1));
		} else if ("AddAsk".equals(name)) {
			return addAsk(req);
		} else {
			return addAnswer(req);
		}
	}

	/**
	 * Asks of the city named by cityId and its towns (0 = every city).
	 */
	private List<JSONObject> cityAsks(Request req) {
		int cityId = req.intParam("cityId", 0);
		Set<Integer> cities = store.subtree("cities", "cityID", cityId);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject ask : store.list("asks")) {
			if (cityId == 0 || cities.contains(ask.getIntValue("cityId"))) {
				rows.add(ask);
			}
		}
		return rows;
	}

	/**
	 * Asks that have an answer by the member (a lawyer).
	 */
	private List<JSONObject> answeredBy(int memberId) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject ask : store.list("asks")) {
			for (JSONObject answer : store.findAll("answers", "askId", ask.getIntValue("askId"))) {
				if (answer.getIntValue("memberId") == memberId) {
					rows.add(ask);
					break;
				}
			}
		}
		return rows;
	}

	/**
	 * A page of asks, newest first: no cursor gives the newest; else those older than the cursor,
	 * or (newer) the ones just after it.
	 */
	private Reply asks(List<JSONObject> rows, String cursor, boolean newer) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject ask : timePage(rows, "datetime", "askId", cursor, newer)) {
			out.add(HomeApi.ask(store, ask));
		}
		return list(out);
	}

	/**
	 * Ten rows, newest first (by timeKey, then idKey): the newest without a cursor, else the rows
	 * before the cursor, or with newer the ten just after it (so later refreshes leave no gap).
	 */
	public static List<JSONObject> timePage(List<JSONObject> rows, String timeKey, String idKey,
			String cursor, boolean newer) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			int c = cursor.length() == 0 ? -1 : String.valueOf(row.getString(timeKey)).compareTo(cursor);
			if (newer ? c > 0 : c < 0) {
				found.add(row);
			}
		}
		sort(found, !newer, timeKey, idKey);
		List<JSONObject> page = first(found, PAGE_SIZE);
		if (newer) {
			Collections.reverse(page);
		}
		return page;
	}

	/**
	 * [{"ask":[ask]},{"ask_answer":[answers, oldest first]}] as AskHandler reads it.
	 */
	private Reply askWithAnswers(int askId) {
		JSONObject ask = store.find("asks", "askId", askId);
		if (ask == null) {
			return blank();
		}
		List<JSONObject> answers = new ArrayList<JSONObject>(store.findAll("answers", "askId", askId));
		sort(answers, false, "datetime", "askAnswerId");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject answer : answers) {
			JSONObject o = copy(answer);
			JSONObject lawyer = store.find("lawyers", "memberId", answer.getIntValue("memberId"));
			JSONObject member = store.find("members", "memberID", answer.getIntValue("memberId"));
			o.put("lawyerName", lawyer == null ? "" : lawyer.getString("lawyerName"));
			o.put("lawyerPhone", lawyer == null ? "" : lawyer.getString("phone"));
			o.put("photo", lawyer == null ? "" : lawyer.getString("photo"));
			o.put("lawyerUserName", member == null ? "" : member.getString("account"));
			strings(o, "intro", "datetime", "photo");
			out.add(o);
		}
		List<JSONObject> reply = new ArrayList<JSONObject>();
		reply.add(obj("ask", Collections.singletonList(HomeApi.ask(store, ask))));
		reply.add(obj("ask_answer", out));
		return json(reply);
	}

	private Reply addAsk(Request req) {
		int memberId = req.intParam("memberId", 0);
		if (memberId != 0 && store.find("members", "memberID", memberId) == null) {
			return refused("用户不存在");
		}
		JSONObject made = memberId == 0 ? guest(store) : null;
		JSONObject ask = obj("askId", store.nextId("asks", "askId"), "memberId",
				made == null ? memberId : made.getIntValue("memberID"), "title", req.param("title"),
				"intro", req.param("intro"), "phone", req.param("phone"), "specialtyId",
				req.intParam("specialtyId", 0), "cityId", req.intParam("cityId", 0), "datetime", now());
		store.add("asks", ask);
		return asked(made);
	}

	/**
	 * [{"result":1,"memberId":0}], or with the account made for a guest its id, name and password.
	 */
	public static Reply asked(JSONObject made) {
		JSONObject o = obj("result", 1, "memberId", 0);
		if (made != null) {
			o.put("memberId", made.getIntValue("memberID"));
			o.put("userName", made.getString("account"));
			o.put("passWord", made.getString("password"));
		}
		return json(Collections.singletonList(o));
	}

	/**
	 * [{"result":0,"reason":...}]
	 */
	public static Reply refused(String reason) {
		return json(Collections.singletonList(obj("result", 0, "reason", reason)));
	}

	/**
	 * Makes and stores an account (a public user) for a guest who asks: account "user<id>", a
	 * six-digit password.
	 */
	public static JSONObject guest(Store store) {
		int id = store.nextId("members", "memberID");
		String password = String.valueOf(100000 + RANDOM.nextInt(900000));
		return store.add("members", obj("memberID", id, "account", "user" + id, "password", password,
				"email", "", "iPAddress", "", "datetime", now(), "stauts", 1, "category", 1, "integral", 0));
	}

	private Reply addAnswer(Request req) {
		int askId = req.intParam("askId", -1);
		int memberId = req.intParam("memberId", -1);
		if (store.find("asks", "askId", askId) == null || store.find("lawyers", "memberId", memberId) == null) {
			return result(0);
		}
		store.add("answers", obj("askAnswerId", store.nextId("answers", "askAnswerId"), "askId", askId,
				"memberId", memberId, "intro", req.param("intro"), "datetime", now()));
		return result(1);
	}
}
