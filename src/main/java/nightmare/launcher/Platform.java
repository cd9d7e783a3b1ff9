package nightmare.launcher;

public final class Platform {

	/**
	 * Whether this JVM is 64-bit, e.g. os.arch amd64 or aarch64.
	 */
	public static boolean is64Bit() {
		return System.getProperty("os.arch").contains("64");
	}

}
