/*
 * Helpers for the local game cache: an MD5 check of a file, removal of cached data, and resolution
 * of the cache directory. getAppDataDir always returns a path ending in a separator, so callers
 * append file names directly, as clearCache does.
 */
package nightmare.launcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class LauncherUtil {


	public static String lineSeparator = System.lineSeparator();

	/**
	 * Returns false for a missing file. The hash is compared with exact, case-sensitive equality.
	 */
	public static boolean hashMatches(File file, String expectedHash)
			throws IOException {
		if (file.exists()) {
			var fis = new FileInputStream(file);
			var md5 = StreamUtil.md5(fis);
			fis.close();
			if (md5.equals(expectedHash)) {
				return true;
			}
		}

		return false;
	}


	/**
	 * Deletes the downloaded cache zip, the main_file_cache data file, its index files 0 to 10,
	 * and the Sprites, Models and data directories. Each group has its own try, so a failure in
	 * one still lets the rest run, and all failures are silent.
	 */
	public static void clearCache() {
		try {
			new File(Launcher2.updateWorker.cacheZipPath).delete();

			new File(LauncherUtil.getAppDataDir() + "main_file_cache.dat").delete();
			new File(LauncherUtil.getAppDataDir() + "main_file_cache.idx0").delete();
			new File(LauncherUtil.getAppDataDir() + "main_file_cache.idx1").delete();
			new File(LauncherUtil.getAppDataDir() + "main_file_cache.idx2").delete();
			new File(LauncherUtil.getAppDataDir() + "main_file_cache.idx3").delete();
			new File(LauncherUtil.getAppDataDir() + "main_file_cache.idx4").delete();
			new File(LauncherUtil.getAppDataDir() + "main_file_cache.idx5").delete();
			new File(LauncherUtil.getAppDataDir() + "main_file_cache.idx6").delete();
			new File(LauncherUtil.getAppDataDir() + "main_file_cache.idx7").delete();
			new File(LauncherUtil.getAppDataDir() + "main_file_cache.idx8").delete();
			new File(LauncherUtil.getAppDataDir() + "main_file_cache.idx9").delete();
			new File(LauncherUtil.getAppDataDir() + "main_file_cache.idx10").delete();
		} catch (Exception e) {
		}

		try {
			FileUtil.deleteRecursive(new File(LauncherUtil.getAppDataDir() + "Sprites"));
		} catch (Exception e) {
		}

		try {
			FileUtil.deleteRecursive(new File(LauncherUtil.getAppDataDir() + "Models"));
		} catch (Exception e) {
		}

		try {
			FileUtil.deleteRecursive(new File(LauncherUtil.getAppDataDir() + "data"));
		} catch (Exception e) {
		}
	}

	/**
	 * Tries the user home first. If that directory is missing and cannot be created, it falls back
	 * to the first filesystem root. The directory is checked and possibly created on every call.
	 */
	public static String getAppDataDir() {
		File homeDir = new File(System.getProperty("user.home") + File.separator + Config.cacheDirName + File.separator);
		if (!homeDir.exists() && !homeDir.mkdir()) {
			File rootDir = new File(File.listRoots()[0].getAbsolutePath() + File.separator + Config.cacheDirName
					+ File.separator);
			if (!rootDir.exists()) {
				rootDir.mkdir();
			}
			return File.listRoots()[0].getAbsolutePath() + File.separator + Config.cacheDirName + File.separator;
		}
		return System.getProperty("user.home") + File.separator + Config.cacheDirName + File.separator;
	}

}
