package launcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.IntConsumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Brings the game client up to the server's version: when the version text differs from the one
 * stored in the game folder, or none is stored, client.zip is downloaded with its progress in per
 * cent and unpacked into the game folder, and only then is the new version stored.
 */
public class SimpleUpdater {

	private final String versionUrl;
	private final String clientZipUrl;
	private final Path gameDir;
	private final IntConsumer progress;

	public SimpleUpdater(String versionUrl, String clientZipUrl, Path gameDir, IntConsumer progress) {
		this.versionUrl = versionUrl;
		this.clientZipUrl = clientZipUrl;
		this.gameDir = gameDir;
		this.progress = progress;
	}

	public void updateIfNeeded() throws IOException {
		String version;
		try (InputStream in = new URL(versionUrl).openStream()) {
			version = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		}
		Path versionFile = gameDir.resolve("version.txt");
		// Both sides are trimmed, so a trailing newline on either side does not force a download.
		if (Files.exists(versionFile) && Files.readString(versionFile).trim().equals(version)) {
			return;
		}

		Files.createDirectories(gameDir);
		// The temporary zip sits in the game folder, so the game folder must exist first.
		Path zip = Files.createTempFile(gameDir, "client", ".zip");
		try {
			URLConnection conn = new URL(clientZipUrl).openConnection();
			// This is -1 when the length is unknown, and then the progress only jumps from 0 to
			// 100.
			long total = conn.getContentLengthLong();
			progress.accept(0);
			try (InputStream in = conn.getInputStream(); OutputStream out = Files.newOutputStream(zip)) {
				byte[] buf = new byte[65536];
				long done = 0;
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					done += n;
					if (total > 0) {
						// The product is a long, so large files do not overflow: 30,000,000 of
						// 120,000,000 bytes gives 25.
						progress.accept((int) (done * 100 / total));
					}
				}
			}
			progress.accept(100);

			try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
				for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
					Path target = gameDir.resolve(entry.getName());
					if (entry.isDirectory()) {
						Files.createDirectories(target);
					} else {
						Files.createDirectories(target.getParent());
						// Copies only the current entry. Existing files are overwritten, and files
						// absent from the zip are left in place.
						Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		} finally {
			// The temporary zip is removed on success and on failure alike.
			Files.delete(zip);
		}
		// The version is stored only after a complete unpack, so a failed update is tried again at
		// the next start.
		Files.writeString(versionFile, version);
	}
}
