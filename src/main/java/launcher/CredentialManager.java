package launcher;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Keeps the login and password of "Запомнить" in launcher_credentials.cfg in the working
 * directory, beside launcher_window.cfg, as UTF-8 properties so every character reads back as it
 * was typed.
 */
public class CredentialManager {

	private static final Path FILE = Paths.get("launcher_credentials.cfg");

	/** With remember ticked both values are stored; unticked, the stored ones are removed. */
	public static void saveCredentials(String login, String password, boolean remember) throws IOException {
		// An unticked box deletes the file, so the next start shows no stored values.
		if (!remember) {
			Files.deleteIfExists(FILE);
			return;
		}
		Properties creds = new Properties();
		creds.setProperty("login", login);
		creds.setProperty("password", password);
		// Files uses UTF-8 here, and store(Writer) writes non-Latin characters unescaped, so
		// Cyrillic logins read back as typed.
		try (Writer w = Files.newBufferedWriter(FILE)) {
			creds.store(w, null);
		}
	}

	/** Returns {login, password}, or null when none are stored. */
	public static String[] loadCredentials() throws IOException {
		if (!Files.exists(FILE)) {
			return null;
		}
		Properties creds = new Properties();
		try (Reader r = Files.newBufferedReader(FILE)) {
			creds.load(r);
		}
		// A file lacking a key gives null for that entry.
		return new String[] { creds.getProperty("login"), creds.getProperty("password") };
	}
}
