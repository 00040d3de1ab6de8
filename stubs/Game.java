// Stand-in for the game client, not the game: GameServer builds it into client.jar inside
// client.zip. It writes logs/latest.log in its game folder, new at each start: the player, the
// memory it was given, each mods/*.jar it loads, then a line every 3 s for 36 s.

import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class Game {

	public static void main(String[] args) throws Exception {
		Map<String, String> options = new HashMap<>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			options.put(args[i], args[i + 1]);
		}
		Path gameDir = Paths.get(options.get("--gameDir"));
		Files.createDirectories(gameDir.resolve("logs"));
		try (PrintWriter log = new PrintWriter(Files.newBufferedWriter(gameDir.resolve("logs/latest.log")), true)) {
			log.println("Игрок " + options.get("--username") + ", UUID " + options.get("--uuid"));
			log.println("Память: " + ManagementFactory.getRuntimeMXBean().getInputArguments());
			try (DirectoryStream<Path> mods = Files.newDirectoryStream(gameDir.resolve("mods"), "*.jar")) {
				for (Path mod : mods) {
					log.println("Загружен мод " + mod.getFileName());
				}
			}
			for (int s = 3; s <= 36; s += 3) {
				Thread.sleep(3000);
				log.println("Игра идёт " + s + " с");
			}
		}
	}
}
