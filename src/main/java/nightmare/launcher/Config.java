/*
 * Launcher-wide settings kept as mutable static fields, which other classes read directly. They
 * hold null or false until init() assigns the fixed defaults. For example,
 * LauncherUtil.getAppDataDir builds its path from cacheDirName.
 */
package nightmare.launcher;

import java.util.HashMap;

public final class Config {

	public static HashMap<String, byte[]> fileCache = new HashMap<>();

	/**
	 * The name of the application
	 */
	public static String appName;

	public static String infoUrl;

	public static String packagePrefix;

	public static String jarName;

	public static String mainClass;

	public static boolean debug;

	public static String cacheDirName;

	/**
	 * Initializes config param defaults
	 */
	public static void init() {
		appName = "Nightmare MMO";
		infoUrl = "https://files.launcher.example/info";
		packagePrefix = "com.nightmare";
		jarName = "client.jar";
		mainClass = "client.boot.Start";
		debug = true;
		cacheDirName = "NightmareCache";
	}

}
