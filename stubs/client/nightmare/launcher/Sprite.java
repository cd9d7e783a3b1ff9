// Stand-in for the game client's sprite; the game client is not rebuilt here, so a sprite only
// checks that its archive holds the name.
package nightmare.launcher;

public final class Sprite {

	public Sprite(Archive archive, String name, int index) {
		if (archive.getFile(name) == null) {
			throw new IllegalArgumentException("No sprite " + name);
		}
	}

}
