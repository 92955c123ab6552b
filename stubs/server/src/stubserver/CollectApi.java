package stubserver;

// Favourites area of the replacement server (seed collects.json: collects): a member's stored
// lawyers, laws, law cases and knowledge items (CollectType 1-4), added, removed and listed.

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CollectApi extends Api {

	public void register(Registry registry) {
		registry.service("AddConllect", this);
		registry.service("delcollect", this);
		registry.service("getcollectlistbytype", this);
	}

	public Reply answer(String name, Request req) {
		int memberId = req.intParam("memberId", 0);
		int type = req.intParam("type", 0);
		if ("AddConllect".equals(name)) {
			int typeId = req.intParam("typeId", 0);
			// refused: no such member or item, or the item is stored already
			if (store.find("members", "memberID", memberId) == null || item(type, typeId) == null
					|| find(memberId, type, typeId) != null) {
				return blank();
			}
			JSONObject row = obj("collectId", store.nextId("collects", "collectId"), "memberId", memberId,
					"type", type, "typeId", typeId, "datetime", now());
			store.add("collects", row);
			return json(Collections.singletonList(obj("result", 1, "collectId",
					row.getIntValue("collectId"))));
		} else if ("delcollect".equals(name)) {
			JSONObject row = find(memberId, type, req.intParam("typeId", 0));
			if (row == null) {
				return blank();
			}
			store.list("collects").remove(row);
			return result(1);
		} else {
			return list(collects(memberId, type, req.intParam("collectId", Integer.MAX_VALUE)));
		}
	}

	/**
	 * The member's favourites of a type, newest (highest collectId) first, the ten after the
	 * cursor; each is its item as that item's lists read it, plus collectId.
	 */
	private List<JSONObject> collects(int memberId, int type, int cursor) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : store.findAll("collects", "memberId", memberId)) {
			if (row.getIntValue("type") == type && row.getIntValue("collectId") < cursor
					&& item(type, row.getIntValue("typeId")) != null) {
				rows.add(row);
			}
		}
		sort(rows, true, "collectId");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : first(rows, PAGE_SIZE)) {
			JSONObject item = item(type, row.getIntValue("typeId"));
			JSONObject o;
			if (type == 1) {
				o = UserApi.lawyer(store, item);
				o.put("type", type);
			} else if (type == 2) {
				o = LawApi.law(item);
			} else if (type == 3) {
				o = LawCaseApi.lawCase(item);
			} else {
				o = HomeApi.knowledge(item);
			}
			o.put("collectId", row.getIntValue("collectId"));
			out.add(o);
		}
		return out;
	}

	/**
	 * The stored item a favourite of this type names, or null.
	 */
	private JSONObject item(int type, int id) {
		if (type == 1) {
			return store.find("lawyers", "lawyerId", id);
		} else if (type == 2) {
			return store.find("laws", "lawsId", id);
		} else if (type == 3) {
			return store.find("lawCases", "lawCaseId", id);
		} else if (type == 4) {
			return store.find("knowledge", "knowledgeId", id);
		}
		return null;
	}

	private JSONObject find(int memberId, int type, int typeId) {
		for (JSONObject row : store.findAll("collects", "memberId", memberId)) {
			if (row.getIntValue("type") == type && row.getIntValue("typeId") == typeId) {
				return row;
			}
		}
		return null;
	}
}
