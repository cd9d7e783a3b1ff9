package nightmare.launcher;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * The md5 of each verified file, by path, kept in LauncherPaths.manifestPath.
 */
public final class ResourceCache {

	private static final Gson gson = new Gson();

	final Map<String, String> entries = new HashMap<>();

	/**
	 * A missing or unreadable manifest leaves the entries empty.
	 */
	public ResourceCache() {
		try {
			Map<String, String> saved = gson.fromJson(Files.readString(Paths.get(LauncherPaths.manifestPath)), new TypeToken<Map<String, String>>() {}.getType());
			if (saved != null) {
				entries.putAll(saved);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Copies the old manifest to LauncherPaths.manifestBackupPath, then writes the entries.
	 */
	public void save() throws IOException {
		Path manifest = Paths.get(LauncherPaths.manifestPath);
		Files.createDirectories(manifest.getParent());
		if (Files.exists(manifest)) {
			Files.copy(manifest, Paths.get(LauncherPaths.manifestBackupPath), StandardCopyOption.REPLACE_EXISTING);
		}
		Files.writeString(manifest, gson.toJson(entries));
	}

}
