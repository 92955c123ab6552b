package stubserver;

// Replacement server for tests and the local start: stands in for the app's server (reached as an
// HTTP proxy on 127.0.0.1) with the JDK's HTTP server, answering from seed data plus what the app writes.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FxServer {

	private Store store = new Store();
	private Registry registry = new Registry();
	private List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;
	private ExecutorService executor;

	private FxServer() throws IOException {
		// one line per area: its seed file (/stubserver/<seed>.json, null for none) and its class
		area("base", new BaseDataApi());
		area("home", new HomeApi());
		area("users", new UserApi());
		area(null, new LawyerApi());
		area("cases", new CaseApi());
		area("knowledge", new KnowledgeApi());
		area("laws", new LawApi());
		area("lawcases", new LawCaseApi());
		area("collects", new CollectApi());
		area("asks", new AskApi());
		area("consults", new ConsultApi());
	}

	private void area(String seed, Api api) throws IOException {
		if (seed != null) {
			store.load(seed);
		}
		api.setStore(store);
		api.register(registry);
	}

	/**
	 * Starts a server with a fresh copy of the seed data on 127.0.0.1:port (0 = a free port).
	 */
	public static FxServer start(int port) throws IOException {
		FxServer fx = new FxServer();
		fx.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		fx.server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				fx.handle(exchange);
			}
		});
		fx.executor = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "fxserver");
				t.setDaemon(true);
				return t;
			}
		});
		fx.server.setExecutor(fx.executor);
		fx.server.start();
		return fx;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/**
	 * The data this server answers from (seed rows plus what the app wrote).
	 */
	public Store store() {
		return store;
	}

	/**
	 * Every request received so far, as "GET http://host/path?query" (query as sent).
	 */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			InputStream in = exchange.getRequestBody();
			while (in.read() >= 0) {
				// the app sends no body; drain whatever comes
			}
			Request req = new Request(exchange.getRequestMethod(), exchange.getRequestURI(),
					exchange.getRequestHeaders());
			requests.add(req.toString());
			synchronized (store) {
				reply = registry.answer(req);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.text(500, "server error: " + e);
		}
		try {
			exchange.getResponseHeaders().set("Content-Type", reply.getType());
			for (Map.Entry<String, String> h : reply.getHeaders().entrySet()) {
				exchange.getResponseHeaders().set(h.getKey(), h.getValue());
			}
			byte[] body = reply.getBody();
			exchange.sendResponseHeaders(reply.getStatus(), body.length == 0 ? -1 : body.length);
			if (body.length > 0) {
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		} finally {
			exchange.close();
		}
	}
}
