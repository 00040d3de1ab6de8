// Stand-in for the game's server at craftworld.example, for tries and tests on this machine; not
// the real server. It serves the news, the client's version and client.zip, and the login service.
// Start it from the repository's root as root (port 443), with Gson from the launcher's jar:
//   java -cp target/launcher-1.4.jar stubs/GameServer.java
// At the first start keytool makes stubs/craftworld.p12, a self-signed certificate for
// craftworld.example that the launcher takes as its trust store.

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class GameServer {

	static final Path STUBS = Paths.get("stubs");
	static final char[] PASSWORD = "changeit".toCharArray();
	static final Gson GSON = new Gson();

	public static void main(String[] args) throws Exception {
		Path keystore = STUBS.resolve("craftworld.p12");
		if (!Files.exists(keystore)) {
			new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
					"-genkeypair", "-alias", "craftworld", "-keyalg", "RSA", "-validity", "3650",
					"-dname", "CN=craftworld.example", "-ext", "SAN=dns:craftworld.example",
					"-keystore", keystore.toString(), "-storepass", "changeit")
				.inheritIO().start().waitFor();
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(KeyStore.getInstance(keystore.toFile(), PASSWORD), PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);

		byte[] client = clientZip();
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/mc/news.html", ex -> send(ex, 200, Files.readAllBytes(STUBS.resolve("news.html"))));
		server.createContext("/mc/version", ex -> send(ex, 200, Files.readAllBytes(STUBS.resolve("version.txt"))));
		server.createContext("/mc/client.zip", ex -> send(ex, 200, client));
		server.createContext("/auth/login", GameServer::login);
		server.start();
		System.out.println("Заглушка сервера слушает 127.0.0.1:443");
	}

	/** Accounts are read from stubs/accounts.txt at each login, login=password a line. */
	static void login(HttpExchange ex) throws IOException {
		JsonObject request;
		try (Reader in = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
			request = GSON.fromJson(in, JsonObject.class);
		}
		String login = request.get("login").getAsString();
		Properties accounts = new Properties();
		try (Reader in = Files.newBufferedReader(STUBS.resolve("accounts.txt"))) {
			accounts.load(in);
		}
		String password = accounts.getProperty(login);
		Map<String, String> answer;
		if (password == null) {
			answer = Map.of("error", "Неизвестный логин: " + login);
		} else if (!password.equals(request.get("password").getAsString())) {
			answer = Map.of("error", "Неверный пароль");
		} else {
			answer = Map.of(
					"username", login,
					"uuid", UUID.nameUUIDFromBytes(login.getBytes(StandardCharsets.UTF_8)).toString(),
					"accessToken", UUID.randomUUID().toString().replace("-", ""));
		}
		send(ex, answer.containsKey("error") ? 403 : 200, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
	}

	/** The client: Game.java built into client.jar, and a placeholder of the physics mod. */
	static byte[] clientZip() throws Exception {
		Path classes = Files.createTempDirectory("game");
		Path jar = classes.resolve("client.jar");
		run("javac", "-d", classes.toString(), STUBS.resolve("Game.java").toString());
		run("jar", "--create", "--file", jar.toString(), "--main-class", "Game", "-C", classes.toString(), "Game.class");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("client.jar"));
			zip.write(Files.readAllBytes(jar));
			zip.putNextEntry(new ZipEntry("mods/physics-mod-pro-v172d-neoforge-1.21.1.jar"));
			zip.write("заглушка мода".getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}

	static void run(String tool, String... args) throws Exception {
		int code = java.util.spi.ToolProvider.findFirst(tool).orElseThrow().run(System.out, System.err, args);
		if (code != 0) {
			throw new IllegalStateException(tool + " завершился с кодом " + code);
		}
	}

	static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length);
		try (var out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
