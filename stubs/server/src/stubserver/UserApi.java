package stubserver;

// Member and lawyer-account area of the replacement server (seed users.json: members, lawyers):
// login and a member's lawyer row; member() and lawyer() give the JSON the app reads for them.

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class UserApi extends Api {

	public void register(Registry registry) {
		registry.service("login", this);
		registry.service("getLawyerBymemberId", this);
	}

	public Reply answer(String name, Request req) {
		if ("login".equals(name)) {
			return login(req.param("username"), req.param("psd"));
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
