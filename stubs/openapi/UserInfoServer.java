// Stand-in for the 360 open-API server that FightInBloodMain.toLogin asks for the
// user's info (GET /user/me.json?access_token=...): started in-process on 127.0.0.1
// with the accounts it knows. The game reaches it through -Dopenapi.base=<its base>.
package openapi;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

public class UserInfoServer {
	/** accounts: access token -> {id, name, avatar}; returns the base address. */
	public static String start(Map<String, String[]> accounts) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/user/me.json", exchange -> {
			String token = null;
			for (String p : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
				if (p.startsWith("access_token=")) {
					token = p.substring("access_token=".length());
				}
			}
			String[] account = accounts.get(token);
			JSONObject json = new JSONObject();
			try {
				if (account != null) {
					json.put("id", account[0]).put("name", account[1]).put("avatar", account[2]);
				} else {
					json.put("error_code", "4010201").put("error", "invalid access token");
				}
			} catch (Exception e) {
				throw new IOException(e);
			}
			byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}
}
