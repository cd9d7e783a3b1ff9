package nightmare.launcher;

import java.io.File;

/**
 * Enumerates supported JRE versions.
 * Each version has download URLs for 32-bit and 64-bit Windows,
 * an archive name, and a target directory name under ~/.nm/jre/.
 *
 * JRE is downloaded from GitHub releases (Adoptium Temurin).
 */
public enum JreVersion {

	JRE_8(
			"Java 8",
			"jre-8",
			"jdk8u402-b01-jre",
			"jdk8u492-b09-jre",
			"https://github.com/adoptium/temurin8-binaries/releases/download/jdk8u-2023-11-07-04-32-beta/OpenJDK8U-jre_x86-32_windows_hotspot_2023-11-07-04-32.zip",
			"https://github.com/adoptium/temurin8-binaries/releases/download/jdk8u492-b09/OpenJDK8U-jre_x64_windows_hotspot_8u492b09.zip",
			"java.exe"
	),

	JRE_11(
			"Java 11",
			"jre-11",
			"jdk-11.0.29+7-jre",
			"jdk-11.0.29+7-jre",
			"https://github.com/adoptium/temurin11-binaries/releases/download/jdk-11.0.29%2B7/OpenJDK11U-jre_x86-32_windows_hotspot_11.0.29_7.zip",
			"https://github.com/adoptium/temurin11-binaries/releases/download/jdk-11.0.29%2B7/OpenJDK11U-jre_x64_windows_hotspot_11.0.29_7.zip",
			"java.exe"
	);

	/** Human-readable version name */
	final String displayName;

	/** Subdirectory name under ~/.nm/jre/ */
	private final String dirName;

	/** Archive name for 32-bit download */
	final String zipName32;

	/** Archive name for 64-bit download */
	final String zipName64;

	/** GitHub release download URL for 32-bit Windows */
	final String url32;

	/** GitHub release download URL for 64-bit Windows */
	final String url64;

	/**
	 * Name of the java executable inside bin/
	 * Typically "java.exe" on Windows.
	 */
	private final String exeName;

	JreVersion(String displayName, String dirName, String zipName32, String zipName64, String url32, String url64, String exeName) {
		this.displayName = displayName;
		this.dirName = dirName;
		this.zipName32 = zipName32;
		this.zipName64 = zipName64;
		this.url32 = url32;
		this.url64 = url64;
		this.exeName = exeName;
	}

	/**
	 * Returns the installation directory for this JRE version.
	 * e.g. ~/.nm/jre/jre-8
	 */
	public final File getDir() {
		return new File(LauncherPaths.jreDir, dirName);
	}

	/**
	 * Returns the java executable for this JRE version.
	 * e.g. ~/.nm/jre/jre-8/jdk8u402-b01-jre/bin/java.exe
	 */
	public final File getJavaExe() {
		return new File(getDir(), (!Platform.is64Bit() ? zipName32 : zipName64) + File.separator + "bin" + File.separator + exeName);
	}
}
