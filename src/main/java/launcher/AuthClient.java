package launcher;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Logs the player in at the server's login service: one POST of login and password as JSON to
 * baseUrl/login. The answer is the player's name, uuid and access token, or on a refusal an
 * "error" that becomes the exception's message.
 */
public class AuthClient {

	private static final Gson GSON = new Gson();
	private final String baseUrl;

	public AuthClient(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public static class AuthResponse {
		public String username;
		public String uuid;
		public String accessToken;
	}

	public AuthResponse authenticate(String login, String password) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + "/login").openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(GSON.toJson(Map.of("login", login, "password", password)).getBytes(StandardCharsets.UTF_8));
		}
		// Reading the status code sends the request; anything but 200 is taken as a refusal.
		boolean ok = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		// A refusal's body is read from the error stream, because getInputStream throws for 4xx
		// and 5xx answers.
		try (Reader in = new InputStreamReader(ok ? conn.getInputStream() : conn.getErrorStream(), StandardCharsets.UTF_8)) {
			JsonObject answer = GSON.fromJson(in, JsonObject.class);
			if (!ok) {
				// The "error" field becomes the message the login dialog shows, such as "Неверный
				// пароль".
				throw new IOException(answer.get("error").getAsString());
			}
			// Fields are matched by name to username, uuid and accessToken; other fields are
			// dropped and missing ones stay null.
			return GSON.fromJson(answer, AuthResponse.class);
		}
	}
}
