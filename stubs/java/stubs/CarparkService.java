/*
 * Stand-in for the carpark-occupancy web service that the app calls (WebService.BASE_URL and the
 * logo hosts in CarparkActivity and InfoActivity), for tests and the README's start command.
 * An HTTPS server on this machine, port 3000; stubs/hosts points the service's names here and the
 * build's keystore (-Dstub.keystore) is both its key and the app's trust store. Every request
 * reads the data file anew, so editing it changes what the next read shows; measured_at is the
 * data file's last-modified time. Logos are the files named by logo_file beside the data file.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CarparkService {

	public static final int PORT = 3000;
	private static final String CARPARKS = "/carparks/";
	private static final String OCCUPATION = "/occupation.json";
	private static final String LOGOS = "/uploads/carpark/logo/";

	private final Path dataFile;
	private final HttpsServer server;

	public CarparkService(Path dataFile) throws Exception {
		this.dataFile = dataFile;
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext(CARPARKS, this::carparks);
		server.createContext(LOGOS, this::logo);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** GET /carparks/<sid>.json and /carparks/<sid>/occupation.json, both behind Basic auth. */
	private void carparks(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(CARPARKS.length());
		boolean occupation = path.endsWith(OCCUPATION);
		String sid = occupation ? path.substring(0, path.length() - OCCUPATION.length())
				: path.endsWith(".json") ? path.substring(0, path.length() - ".json".length()) : null;
		JsonObject carpark = find(sid);
		if (carpark == null) {
			send(exchange, 404, new byte[0]);
			return;
		}
		String expected = carpark.get("user").getAsString() + ":" + carpark.get("password").getAsString();
		String given = exchange.getRequestHeaders().getFirst("Authorization");
		if (given == null || !given.equals("Basic " + Base64.getEncoder().encodeToString(expected.getBytes(StandardCharsets.UTF_8)))) {
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"carparks\"");
			send(exchange, 401, new byte[0]);
			return;
		}
		JsonObject answer = new JsonObject();
		if (occupation) {
			Date modified = new Date(Files.getLastModifiedTime(dataFile).toMillis());
			answer.addProperty("measured_at", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(modified));
			answer.add("polling_seconds", carpark.get("polling_seconds"));
			answer.add("sections", carpark.get("sections"));
		} else {
			for (String key : new String[] { "title", "sid", "logo_file", "info_html" }) {
				answer.add(key, carpark.get(key));
			}
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** GET /uploads/carpark/logo/<sid>/<size>_<logo_file>, without auth, as plain bytes. */
	private void logo(HttpExchange exchange) throws IOException {
		String[] parts = exchange.getRequestURI().getPath().substring(LOGOS.length()).split("/", 2);
		JsonObject carpark = find(parts[0]);
		String logoFile = carpark == null ? null : carpark.get("logo_file").getAsString();
		if (logoFile == null || parts.length < 2 || !parts[1].matches("(small|medium|large)_\\Q" + logoFile + "\\E")) {
			send(exchange, 404, new byte[0]);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		send(exchange, 200, Files.readAllBytes(dataFile.resolveSibling(logoFile)));
	}

	private JsonObject find(String sid) throws IOException {
		String data = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
		JsonArray carparks = JsonParser.parseString(data).getAsJsonObject().getAsJsonArray("carparks");
		for (JsonElement carpark : carparks) {
			if (carpark.getAsJsonObject().get("sid").getAsString().equals(sid)) {
				return carpark.getAsJsonObject();
			}
		}
		return null;
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
