// Stand-in for the game client's archive: named files, as the game client would load them.
package nightmare.launcher;

import java.util.Map;

public final class Archive {

	private final Map<String, byte[]> files;

	public Archive(Map<String, byte[]> files) {
		this.files = files;
	}

	public byte[] getFile(String name) {
		return files.get(name);
	}

}
