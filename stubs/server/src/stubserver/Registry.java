package stubserver;

// Routing table of the replacement server: Service.svc interface names, fixed paths and path
// prefixes (per host), each answered by the area (Api) that registered it.

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Registry {

	public static final String SERVICE_PATH = "/Service.svc";

	private Map<String, Api> services = new HashMap<String, Api>();
	private Map<String, Api> paths = new HashMap<String, Api>();
	private Map<String, Api> prefixes = new LinkedHashMap<String, Api>();

	/**
	 * http://api.legalapp.example/Service.svc?interface=<name>; the area gets name.
	 */
	public void service(String name, Api api) {
		put(services, name, api);
	}

	/**
	 * http://<host><path> exactly; the area gets the path.
	 */
	public void path(String host, String path, Api api) {
		put(paths, host + path, api);
	}

	/**
	 * http://<host><prefix>...; the area gets the prefix and reads the rest from Request.getPath().
	 */
	public void prefix(String host, String prefix, Api api) {
		put(prefixes, host + prefix, api);
	}

	public Reply answer(Request req) throws Exception {
		String where = req.getHost() + req.getPath();
		if (where.equals(Api.API_HOST + SERVICE_PATH)) {
			String name = req.param("interface");
			Api api = services.get(name);
			return api == null ? notFound("interface " + name) : api.answer(name, req);
		}
		Api api = paths.get(where);
		if (api != null) {
			return api.answer(req.getPath(), req);
		}
		for (Map.Entry<String, Api> entry : prefixes.entrySet()) {
			if (where.startsWith(entry.getKey())) {
				String prefix = entry.getKey().substring(req.getHost().length());
				return entry.getValue().answer(prefix, req);
			}
		}
		return notFound(where);
	}

	public static Reply notFound(String what) {
		return Reply.text(404, "not found: " + what);
	}

	private static void put(Map<String, Api> map, String key, Api api) {
		if (map.containsKey(key)) {
			throw new IllegalStateException("registered twice: " + key);
		}
		map.put(key, api);
	}
}
