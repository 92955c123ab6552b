package stubserver;

// Member and lawyer-account area of the replacement server (seed users.json: members, lawyers):
// login, registration of members and lawyers, their updates, and a member's or lawyer's row;
// member() and lawyer() give the JSON the app reads for them.

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserApi extends Api {

	public static final String TAKEN = "该用户名已存在";
	public static final String UNKNOWN = "用户不存在";

	public void register(Registry registry) {
		registry.service("login", this);
		registry.service("getLawyerBymemberId", this);
		registry.service("getMemberBymemberId", this);
		registry.service("addUser", this);
		registry.service("addLawyer", this);
		registry.service("UpUser", this);
		registry.service("UpLawyer", this);
	}

	public Reply answer(String name, Request req) {
		if ("login".equals(name)) {
			return login(req.param("username"), req.param("psd"));
		} else if ("getMemberBymemberId".equals(name)) {
			JSONObject member = store.find("members", "memberID", req.intParam("memberId", -1));
			return member == null ? blank() : json(Collections.singletonList(member(store, member)));
		} else if ("addUser".equals(name)) {
			return addUser(req);
		} else if ("addLawyer".equals(name)) {
			return addLawyer(req);
		} else if ("UpUser".equals(name)) {
			return upUser(req);
		} else if ("UpLawyer".equals(name)) {
			return upLawyer(req);
		} else {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject lawyer : store.findAll("lawyers", "memberId", req.intParam("memberId", -1))) {
				rows.add(lawyer(store, lawyer));
			}
			return list(rows);
		}
	}

	private Reply login(String account, String password) {
		JSONObject member = account.length() == 0 ? null : store.find("members", "account", account);
		List<JSONObject> members = new ArrayList<JSONObject>();
		int result = 0;
		if (member != null && password.equals(member.getString("password"))) {
			members.add(member(store, member));
			result = 1;
		}
		List<JSONObject> answer = new ArrayList<JSONObject>();
		answer.add(obj("result", result, "member", members));
		return json(answer);
	}

	/**
	 * A new ordinary member (category 1): [{"result":1,"memberId":n,"reason":""}], or result 0 with
	 * the reason when the account is taken.
	 */
	private Reply addUser(Request req) {
		String account = req.param("username");
		if (store.find("members", "account", account) != null) {
			return refuse(TAKEN);
		}
		JSONObject member = addMember(account, req.param("userpass"), req.param("email"), 1);
		return json(Collections.singletonList(obj("result", 1, "memberId", member.getIntValue("memberID"),
				"reason", "")));
	}

	/**
	 * A new lawyer: member (category 2) and lawyer row, not yet authenticated nor paid;
	 * [{"result":1,"memberid":m,"lawyerid":l,"reason":""}], or result 0 with the reason when the
	 * account is taken.
	 */
	private Reply addLawyer(Request req) {
		String account = req.param("username");
		if (store.find("members", "account", account) != null) {
			return refuse(TAKEN);
		}
		JSONObject member = addMember(account, req.param("userpass"), req.param("email"), 2);
		String name = req.param("lawyerName");
		JSONObject lawyer = obj("lawyerId", store.nextId("lawyers", "lawyerId"), "memberId",
				member.getIntValue("memberID"), "lawyerName", name, "lastName",
				name.length() == 0 ? "" : name.substring(0, 1), "email", req.param("email"), "phone", "",
				"mobile", "", "adress", "", "cityId", req.intParam("cityId", 0), "lawfirm",
				req.param("lawfirmName"), "intro", "", "specialty", "", "isVip", req.intParam("isVip", 0),
				"isPay", 0, "authentication", 0, "count", 0, "integral", 0, "photo", "");
		store.add("lawyers", lawyer);
		return json(Collections.singletonList(obj("result", 1, "memberid", member.getIntValue("memberID"),
				"lawyerid", lawyer.getIntValue("lawyerId"), "reason", "")));
	}

	private JSONObject addMember(String account, String password, String email, int category) {
		return store.add("members", obj("memberID", store.nextId("members", "memberID"), "account",
				account, "password", password, "email", email, "iPAddress", "127.0.0.1", "datetime", now(),
				"stauts", 1, "category", category, "integral", 0));
	}

	/**
	 * A member's new password and/or e-mail (empty ones stay as they are): [{"result":1}], or
	 * result 0 with the reason for an unknown member.
	 */
	private Reply upUser(Request req) {
		JSONObject member = store.find("members", "memberID", req.intParam("memberId", -1));
		if (member == null) {
			return refuse(UNKNOWN);
		}
		if (req.param("userpass").length() > 0) {
			member.put("password", req.param("userpass"));
		}
		if (req.param("email").length() > 0) {
			member.put("email", req.param("email"));
		}
		return result(1);
	}

	/**
	 * A lawyer's e-mail, mobile, phone and address as sent (the e-mail also on his member row):
	 * [{"result":1}], or result 0 with the reason for a member who has no lawyer row.
	 */
	private Reply upLawyer(Request req) {
		JSONObject lawyer = store.find("lawyers", "memberId", req.intParam("memberId", -1));
		if (lawyer == null) {
			return refuse(UNKNOWN);
		}
		lawyer.put("email", req.param("email"));
		lawyer.put("mobile", req.param("mobile"));
		lawyer.put("phone", req.param("phone"));
		lawyer.put("adress", req.param("address"));
		store.find("members", "memberID", lawyer.getIntValue("memberId")).put("email", req.param("email"));
		return result(1);
	}

	private static Reply refuse(String reason) {
		return json(Collections.singletonList(obj("result", 0, "reason", reason)));
	}

	/**
	 * A member as the app reads it (no password); lawyerId and lawyerName from his lawyer row.
	 */
	public static JSONObject member(Store store, JSONObject member) {
		JSONObject o = pick(member, "memberID", "account", "email", "iPAddress", "datetime", "stauts",
				"category", "integral");
		JSONObject lawyer = store.find("lawyers", "memberId", member.getIntValue("memberID"));
		o.put("lawyerId", lawyer == null ? 0 : lawyer.getIntValue("lawyerId"));
		o.put("lawyerName", lawyer == null ? "" : lawyer.getString("lawyerName"));
		return o;
	}

	/**
	 * A lawyer as the app reads it: the stored row without the specialty id list, plus
	 * lawyerMemberId (= memberId) and speName (names of his specialties).
	 */
	public static JSONObject lawyer(Store store, JSONObject lawyer) {
		JSONObject o = copy(lawyer, "specialty");
		strings(o, "lawyerName", "lastName", "email", "phone", "mobile", "adress", "intro",
				"practiceNumber", "practicePic", "practiceTime", "domain", "language", "dialect",
				"lawyerUrl", "photo");
		o.put("lawyerMemberId", lawyer.getIntValue("memberId"));
		StringBuilder names = new StringBuilder();
		for (String id : specialties(lawyer)) {
			JSONObject specialty = store.find("specialties", "specialtyid", id);
			if (specialty != null) {
				names.append(names.length() == 0 ? "" : "、").append(specialty.getString("specialtyname"));
			}
		}
		o.put("speName", names.toString());
		return o;
	}

	/**
	 * The specialty ids of a lawyer (stored as text "11,21").
	 */
	public static List<String> specialties(JSONObject lawyer) {
		List<String> ids = new ArrayList<String>();
		String text = lawyer.getString("specialty");
		if (text != null) {
			for (String id : text.split(",")) {
				if (id.trim().length() > 0) {
					ids.add(id.trim());
				}
			}
		}
		return ids;
	}
}
