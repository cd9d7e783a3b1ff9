package nightmare.launcher;

/**
 * Centralizes the filesystem paths used by the launcher under ~/.nm/.
 *
 * Layout:
 *   ~/.nm/
 *     jre/
 *       jre-8/
 *       jre-11/
 *     manifest.json
 *     manifest.bak
 */
public final class LauncherPaths {

	/** Base directory for all launcher-managed files: ~/.nm/ */
	public static final String baseDir = System.getProperty("user.home") + java.io.File.separator + ".nm";

	/** JRE installation directory: ~/.nm/jre/ */
	public static final String jreDir = baseDir + java.io.File.separator + "jre";

	/** Manifest file path: ~/.nm/manifest.json */
	public static final String manifestPath = baseDir + java.io.File.separator + "manifest.json";

	/** Manifest backup path: ~/.nm/manifest.bak */
	public static final String manifestBackupPath = baseDir + java.io.File.separator + "manifest.bak";
}
