package nightmare.launcher;

public final class StringHash {

	/**
	 * A 64-bit hash of the name, for cache keys.
	 */
	public static long hash(String name) {
		long hash = 0L;
		for (int i = 0; i < name.length(); i++) {
			hash = hash * 31L + name.charAt(i);
		}
		return hash;
	}

}
