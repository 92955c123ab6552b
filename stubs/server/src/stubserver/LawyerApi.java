package stubserver;

// Lawyer-finding area of the replacement server (the lawyers are users.json's, loaded by UserApi's
// area): recommended lawyers of a city, lawyers by criteria, and lawyers within a range of a
// position with their distance.

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class LawyerApi extends Api {

	public static final double EARTH_RADIUS = 6378.137;

	public void register(Registry registry) {
		registry.service("getRecommendLawyerByCityId", this);
		registry.service("getLawyerBywhere", this);
		registry.service("getLawyerByLongAndLat", this);
	}

	public Reply answer(String name, Request req) {
		List<JSONObject> rows;
		if ("getRecommendLawyerByCityId".equals(name)) {
			rows = page(recommended(store, req.intParam("cityId", 0)), req.intParam("page", 1));
		} else if ("getLawyerBywhere".equals(name)) {
			rows = page(byWhere(req), req.intParam("page", 1));
		} else {
			return nearby(req);
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject lawyer : rows) {
			out.add(UserApi.lawyer(store, lawyer));
		}
		return list(out);
	}

	/**
	 * Recommended lawyers (isVip > 0) of a city and its towns (0 = every city), isVip, integral,
	 * lawyerId descending.
	 */
	public static List<JSONObject> recommended(Store store, int cityId) {
		Set<Integer> cities = store.subtree("cities", "cityID", cityId);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject lawyer : store.list("lawyers")) {
			if (lawyer.getIntValue("isVip") > 0
					&& (cityId == 0 || cities.contains(lawyer.getIntValue("cityId")))) {
				rows.add(lawyer);
			}
		}
		sort(rows, true, "isVip", "integral", "lawyerId");
		return rows;
	}

	/**
	 * Lawyers matching every criterion sent (an empty one is no criterion): city with its towns,
	 * specialty with its sub-specialties, work years (the workYears row's minYears inclusive to
	 * maxYears exclusive, counted from practiceTime), language and dialect among the lawyer's, charge,
	 * sex, given name and family name as parts of lawyerName and lastName, and every word of title
	 * in intro, adress or lawfirm; ranked as the recommended ones.
	 */
	private List<JSONObject> byWhere(Request req) {
		int cityId = req.intParam("cityId", -1);
		Set<Integer> cities = store.subtree("cities", "cityID", cityId);
		int speId = req.intParam("speId", -1);
		Set<Integer> specialties = store.subtree("specialties", "specialtyid", speId);
		JSONObject workYear = store.find("workYears", "workyearid", req.intParam("pTime", -1));
		String name = req.param("name");
		String last = req.param("last");
		String[] words = req.param("title").trim().split("\\s+");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject lawyer : store.list("lawyers")) {
			if (cityId != -1 && !cities.contains(lawyer.getIntValue("cityId"))) {
				continue;
			}
			if (speId != -1 && Collections.disjoint(specialties, ids(lawyer.getString("specialty")))) {
				continue;
			}
			if (req.param("pTime").length() > 0 && (workYear == null || !within(workYear,
					years(lawyer.getString("practiceTime"))))) {
				continue;
			}
			if (!has(req, "la", lawyer.getString("language")) || !has(req, "dia", lawyer.getString("dialect"))
					|| !same(req, "charge", lawyer) || !same(req, "sex", lawyer)) {
				continue;
			}
			if (!text(lawyer, "lawyerName").contains(name) || !text(lawyer, "lastName").contains(last)) {
				continue;
			}
			String about = text(lawyer, "intro") + " " + text(lawyer, "adress") + " " + text(lawyer, "lawfirm");
			boolean all = true;
			for (String word : words) {
				all = all && about.contains(word);
			}
			if (all) {
				rows.add(lawyer);
			}
		}
		sort(rows, true, "isVip", "integral", "lawyerId");
		return rows;
	}

	/**
	 * Lawyers with coordinates within range km of (lat, longs), nearest first, each with its
	 * distance in km; a page of them, after the lawyer lawyerId names when it is sent (the list's
	 * "more"), else the first (the map sends an empty datetime).
	 */
	private Reply nearby(Request req) {
		double lon;
		double lat;
		double range;
		try {
			lon = Double.parseDouble(req.param("longs"));
			lat = Double.parseDouble(req.param("lat"));
			range = Double.parseDouble(req.param("range"));
		} catch (NumberFormatException e) {
			return blank();
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject lawyer : store.list("lawyers")) {
			if (lawyer.getDoubleValue("longitude") != 0 && lawyer.getDoubleValue("latitude") != 0
					&& distance(lat, lon, lawyer) <= range) {
				JSONObject o = UserApi.lawyer(store, lawyer);
				o.put("distance", distance(lat, lon, lawyer));
				rows.add(o);
			}
		}
		sort(rows, false, "distance", "lawyerId");
		if (req.param("lawyerId").length() > 0) {
			JSONObject cursor = store.find("lawyers", "lawyerId", req.intParam("lawyerId", -1));
			if (cursor == null) {
				return blank();
			}
			double far = distance(lat, lon, cursor);
			List<JSONObject> rest = new ArrayList<JSONObject>();
			for (JSONObject row : rows) {
				double d = row.getDoubleValue("distance");
				if (d > far || d == far && row.getIntValue("lawyerId") > cursor.getIntValue("lawyerId")) {
					rest.add(row);
				}
			}
			rows = rest;
		}
		return list(first(rows, PAGE_SIZE));
	}

	/**
	 * Great-circle distance in km from (lat, lon) to the lawyer, rounded to four decimals (as the
	 * app's Utils.GetDistance computes it).
	 */
	public static double distance(double lat, double lon, JSONObject lawyer) {
		double radLat1 = Math.toRadians(lat);
		double radLat2 = Math.toRadians(lawyer.getDoubleValue("latitude"));
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lon) - Math.toRadians(lawyer.getDoubleValue("longitude"));
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return Math.round(s * EARTH_RADIUS * 10000) / 10000.0;
	}

	/**
	 * Whole years from a "yyyy-MM-dd" date to today; -1 when there is none.
	 */
	private static int years(String since) {
		Date start;
		try {
			start = parseTime(since);
		} catch (IllegalArgumentException e) {
			return -1;
		}
		if (start == null) {
			return -1;
		}
		Calendar from = Calendar.getInstance();
		from.setTime(start);
		Calendar now = Calendar.getInstance();
		int years = now.get(Calendar.YEAR) - from.get(Calendar.YEAR);
		from.add(Calendar.YEAR, years);
		return from.after(now) ? years - 1 : years;
	}

	private static boolean within(JSONObject workYear, int years) {
		return years >= workYear.getIntValue("minYears") && years < workYear.getIntValue("maxYears");
	}

	/**
	 * True when the parameter is empty or one of the ids in the lawyer's list ("1,2").
	 */
	private static boolean has(Request req, String param, String list) {
		return req.param(param).length() == 0
				|| ids(list).contains(req.intParam(param, Integer.MIN_VALUE));
	}

	/**
	 * True when the parameter is empty or equals the lawyer's value of that name.
	 */
	private static boolean same(Request req, String param, JSONObject lawyer) {
		return req.param(param).length() == 0 || req.intParam(param, Integer.MIN_VALUE) == lawyer.getIntValue(param);
	}

	private static List<Integer> ids(String list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (String id : (list == null ? "" : list).split(",")) {
			try {
				ids.add(Integer.parseInt(id.trim()));
			} catch (NumberFormatException e) {
				// not an id
			}
		}
		return ids;
	}

	private static String text(JSONObject row, String key) {
		String value = row.getString(key);
		return value == null ? "" : value;
	}
}
