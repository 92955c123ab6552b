package stubserver;

// Legal-knowledge area of the replacement server (seed knowledge.json: knowledge): the newest
// items, items older than a date, by specialty, the search, and one item (which counts a reading).

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class KnowledgeApi extends Api {

	public void register(Registry registry) {
		registry.service("knowledgelist", this);
		registry.service("knowledgelistbydate", this);
		registry.service("getknowledgebyspecialtyid", this);
		registry.service("seachknowledge", this);
		registry.service("getknowledgebyid", this);
	}

	public Reply answer(String name, Request req) {
		if ("getknowledgebyid".equals(name)) {
			JSONObject row = store.find("knowledge", "knowledgeId", req.intParam("knowledgeid", -1));
			if (row == null) {
				return blank();
			}
			// the app shows the count it gets plus one, so it gets the count before this reading
			List<JSONObject> out = new ArrayList<JSONObject>();
			out.add(HomeApi.knowledge(row));
			row.put("count", row.getIntValue("count") + 1);
			return json(out);
		}
		// the lists: every word of key in the title (type 1) or in title and text, the specialty with
		// its children, older than date; newest first
		List<JSONObject> rows = new ArrayList<JSONObject>();
		String date = "knowledgelistbydate".equals(name) ? timeCursor(req.param("date")) : "";
		Set<Integer> specialties = req.param("specialtyid").length() == 0 ? null
				: store.subtree("specialties", "specialtyid", req.intParam("specialtyid", -1));
		String[] words = req.param("key").trim().split("\\s+");
		for (JSONObject row : store.list("knowledge")) {
			String text = row.getString("title");
			if (!"1".equals(req.param("type"))) {
				text += String.valueOf(row.getString("intro")).replaceAll("<[^>]*>", "");
			}
			boolean found = true;
			for (String word : words) {
				found = found && text.contains(word);
			}
			if (found && (date.length() == 0 || row.getString("date").compareTo(date) < 0)
					&& (specialties == null || specialties.contains(row.getIntValue("specialtyId")))) {
				rows.add(row);
			}
		}
		sort(rows, true, "date", "knowledgeId");
		// ten after the row whose id the app sent (none after an id not in the list)
		int kid = req.intParam("kid", 0);
		int from = kid > 0 ? rows.size() : 0;
		for (int i = 0; kid > 0 && i < rows.size(); i++) {
			from = rows.get(i).getIntValue("knowledgeId") == kid ? i + 1 : from;
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : first(rows.subList(from, rows.size()), PAGE_SIZE)) {
			out.add(HomeApi.knowledge(row));
		}
		return list(out);
	}
}
