// Stand-in for the hotspot portal server, which cannot be reached from here: a small HTTP server on
// 127.0.0.1 that answers the six addresses server/EndPoints.java posts to. Every answer is computed
// from the sample data in stubs/server/data/portal.json and the posted parameters.
// Alone: mvn -q test-compile exec:exec -Dmain=portal.PortalServer
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortalServer {
	public static final String DefaultData = "stubs/server/data/portal.json";

	private final JSONObject data;
	private final HttpServer server;

	public PortalServer(int port, String dataFile) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/en/Hotspot/", this::handle);
	}

	/** Starts serving; the address to give the app's wifihk.server setting. */
	public String start() {
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = null;
		try {
			String endpoint = exchange.getRequestURI().getPath().substring("/en/Hotspot/".length());
			body = answer(endpoint, formField(exchange.getRequestBody(), "AreaID"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		byte[] bytes = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", body == null ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The JSON answer of one endpoint, or null for an address the portal does not serve. */
	String answer(String endpoint, String areaID) throws JSONException {
		JSONObject answer = new JSONObject();
		JSONObject meta = new JSONObject().put("LastTableUpdate", data.getString("LastTableUpdate"));
		switch (endpoint) {
		case "GetArea":
			return answer.put("Result", data.getJSONArray("Areas")).toString();
		case "GetDistricts":
			JSONArray districts = data.getJSONArray("Districts");
			JSONArray ofArea = new JSONArray();
			for (int i = 0; i < districts.length(); i++) {
				if (String.valueOf(districts.getJSONObject(i).getInt("AreaID")).equals(areaID)) {
					ofArea.put(districts.getJSONObject(i));
				}
			}
			return answer.put("Result", ofArea).toString();
		case "GetVenueTypes":
			return answer.put("Result", data.getJSONArray("VenueTypes")).toString();
		case "GetServiceProviders":
			return answer.put("Result", data.getJSONArray("ServiceProviders")).toString();
		case "GetHotspots":
			return answer.put("Result", data.getJSONArray("Hotspots")).put("Meta", meta).toString();
		case "GetHotspotsMeta":
			meta.put("NumberOfHotspots", data.getJSONArray("Hotspots").length());
			return answer.put("Meta", meta).toString();
		default:
			return null;
		}
	}

	/** One field of a form-encoded request body, or null when it is not there. */
	private static String formField(InputStream in, String name) throws IOException {
		for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name)) {
				return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			}
		}
		return null;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String address = new PortalServer(port, args.length > 1 ? args[1] : DefaultData).start();
		System.out.println("Portal server stand-in at " + address + " (run the app with -Dwifihk.server=" + address + ")");
	}
}
