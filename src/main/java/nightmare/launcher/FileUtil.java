/*
 * Deletes a file or a whole folder tree, children before their folder, so each folder is already
 * empty when Files.deleteIfExists removes it; a missing path is no error.
 */
package nightmare.launcher;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class FileUtil {

	public static void delete(File file) throws IOException {
		Files.deleteIfExists(file.toPath());
	}

	public static void deleteAll(File file) throws IOException {
		deleteRecursive(file);
	}

	/**
	 * Deletes the file, or the folder with everything in it.
	 */
	public static void deleteRecursive(File file) throws IOException {
		// listFiles gives null for a plain or missing file, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		delete(file);
	}

}
