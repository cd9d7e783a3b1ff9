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
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		delete(file);
	}

	/**
	 * e.g. 512 B, 1.5 KB, 20.0 MB
	 */
	public static String formatSize(long bytes) {
		if (bytes < 1024) {
			return bytes + " B";
		}
		int unit = (63 - Long.numberOfLeadingZeros(bytes)) / 10;
		return String.format("%.1f %cB", bytes / Math.pow(1024, unit), " KMGTPE".charAt(unit));
	}

}
