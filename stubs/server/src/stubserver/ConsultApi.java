/*
 * Answers ten registered consultation services by name: list services pick a member's rows, or a
 * lawyer's answered or unanswered rows, then page them by datetime through AskApi.timePage and
 * expand each through consult(). AddConsult refuses an unknown lawyer or member, and when memberId
 * is not positive it stores the row under a guest member made by AskApi.guest. The last branch
 * stores a reply only once, giving result 0 when the consultation is missing or already answered.
 */
package stubserver;

// One-to-one consultation area of the replacement server (seed consults.json: consults): asking a
// lawyer, a member's and a lawyer's consultations (answered, unanswered), one consultation, and
// the lawyer's single reply (anIntro).

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ConsultApi extends Api {

	public void register(Registry registry) {
		registry.service("AddConsult", this);
		registry.service("addConsultingAnswer", this);
		registry.service("getconsutByMemberId", this);
		registry.service("getconsutByTimeEartyMemberId", this);
		registry.service("getconsutByTimeLateMemberId", this);
		registry.service("getconsutBylawyerId", this);
		registry.service("getconsutByTimeLateLawyerId", this);
		registry.service("getconsutByTimeEartyLawyerId", this);
		registry.service("getconsutNoanswerBylawyerId", this);
		registry.service("getconsutAndAnswerByConsultId", this);
	}

	public Reply answer(String name, Request req) {
		// The app pages back with ...TimeEarty...MemberId and ...TimeLate...LawyerId; the other two
		// (no sender) page forward.
		String cursor = timeCursor(req.param("dateTime"));
		int memberId = req.intParam("memberId", -1);
		int lawyerId = req.intParam("lawyerId", -1);
		if ("getconsutByMemberId".equals(name) || "getconsutByTimeEartyMemberId".equals(name)) {
			return consults(store.findAll("consults", "memberId", memberId), cursor, false);
		} else if ("getconsutByTimeLateMemberId".equals(name)) {
			return consults(store.findAll("consults", "memberId", memberId), cursor, true);
		} else if ("getconsutBylawyerId".equals(name) || "getconsutByTimeLateLawyerId".equals(name)) {
			return consults(lawyerConsults(lawyerId, true), cursor, false);
		} else if ("getconsutByTimeEartyLawyerId".equals(name)) {
			return consults(lawyerConsults(lawyerId, true), cursor, true);
		} else if ("getconsutNoanswerBylawyerId".equals(name)) {
			return consults(lawyerConsults(lawyerId, false), cursor, false);
		} else if ("getconsutAndAnswerByConsultId".equals(name)) {
			JSONObject consult = store.find("consults", "consultingId", req.intParam("consultId", -1));
			return consult == null ? blank() : json(consult(consult));
		} else if ("AddConsult".equals(name)) {
			return addConsult(req, memberId, lawyerId);
		} else {
			JSONObject consult = store.find("consults", "consultingId", req.intParam("consultId", -1));
			if (consult == null || answered(consult)) {
				return result(0);
			}
			consult.put("anIntro", req.param("intro"));
			consult.put("anDatetime", now());
			return result(1);
		}
	}

	/**
	 * The lawyer's consultations, answered or not yet.
	 */
	private List<JSONObject> lawyerConsults(int lawyerId, boolean answered) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject consult : store.findAll("consults", "lawyerId", lawyerId)) {
			if (answered(consult) == answered) {
				rows.add(consult);
			}
		}
		return rows;
	}

	private static boolean answered(JSONObject consult) {
		String anIntro = consult.getString("anIntro");
		return anIntro != null && anIntro.length() > 0;
	}

	private Reply consults(List<JSONObject> rows, String cursor, boolean newer) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject consult : AskApi.timePage(rows, "datetime", "consultingId", cursor, newer)) {
			out.add(consult(consult));
		}
		return list(out);
	}

	/**
	 * A consultation as the app reads it: the stored row plus the asker's account and userName
	 * ("" for a guest) and the lawyer's member id and name (the answerer).
	 */
	private JSONObject consult(JSONObject consult) {
		JSONObject o = copy(consult);
		strings(o, "title", "intro", "phone", "datetime", "anIntro");
		JSONObject member = store.find("members", "memberID", consult.getIntValue("memberId"));
		String account = member == null ? "" : member.getString("account");
		o.put("account", account);
		o.put("userName", account);
		JSONObject lawyer = store.find("lawyers", "lawyerId", consult.getIntValue("lawyerId"));
		o.put("lawyerMemberId", lawyer == null ? 0 : lawyer.getIntValue("memberId"));
		o.put("lawyerName", lawyer == null ? "" : lawyer.getString("lawyerName"));
		return o;
	}

	private Reply addConsult(Request req, int memberId, int lawyerId) {
		if (store.find("lawyers", "lawyerId", lawyerId) == null) {
			return AskApi.refused("律师不存在");
		}
		if (memberId > 0 && store.find("members", "memberID", memberId) == null) {
			return AskApi.refused("用户不存在");
		}
		JSONObject made = memberId > 0 ? null : AskApi.guest(store);
		store.add("consults", obj("consultingId", store.nextId("consults", "consultingId"), "memberId",
				made == null ? memberId : made.getIntValue("memberID"), "lawyerId", lawyerId, "title",
				req.param("title"), "intro", req.param("intro"), "phone", req.param("phone"), "cityId",
				req.intParam("cityId", 0), "datetime", now(), "anIntro", "", "anDatetime", ""));
		return AskApi.asked(made);
	}
}
