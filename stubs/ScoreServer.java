package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * ScoreServer
 * 
 * A plain stand-in for the game's score server, not the real one: it keeps the scores in memory.
 * POST /android/scoreToDB.php with the form fields that Game sends. With retrieve=1 it answers
 * "credits,spins" as last submitted for the deviceID, or "Retrieval Failed" where it holds none;
 * otherwise it keeps score (credits), xyz (spins) and username for the deviceID.
 */
public class ScoreServer {
	private final Map<String, String> scores = new HashMap<String, String>();
	private final Map<String, String> usernames = new HashMap<String, String>();
	private HttpServer server;
	
	public static void main(String[] args) throws IOException {
		start(80);
		System.out.println("Score server stand-in listening on 127.0.0.1:80");
	}
	
	/**
	 * Start the stand-in on this machine's loopback address.
	 */
	public static ScoreServer start(int port) throws IOException {
		ScoreServer scoreServer = new ScoreServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/android/scoreToDB.php", exchange -> {
			Map<String, String> form = new HashMap<String, String>();
			try (InputStream in = exchange.getRequestBody()) {
				for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
					String[] nameValue = pair.split("=", 2);
					form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
				}
			}
			byte[] answer = scoreServer.answer(exchange.getRequestMethod(), form).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		scoreServer.server = server;
		return scoreServer;
	}
	
	public void stop() {
		server.stop(0);
	}
	
	private synchronized String answer(String method, Map<String, String> form) {
		if (!"POST".equals(method)) return "";
		String deviceID = form.get("deviceID");
		if ("1".equals(form.get("retrieve"))) {
			String score = scores.get(deviceID);
			return score == null ? "Retrieval Failed" : score;
		}
		scores.put(deviceID, form.get("score") + "," + form.get("xyz"));
		usernames.put(deviceID, form.get("username"));
		return "Score Submitted";
	}
	
	public synchronized String getUsername(String deviceID) {
		return usernames.get(deviceID);
	}
}
