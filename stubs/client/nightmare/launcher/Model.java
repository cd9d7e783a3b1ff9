// Stand-in for the game client's 3D model; the game client and its renderer are not rebuilt here,
// so a model holds nothing and nothing is drawn.
package nightmare.launcher;

public final class Model {

	public int[] animations;

	public Model(int count, Model[] parts) {
	}

	public Model(boolean shareColours, boolean shareAlpha, boolean shareFaces, Model model) {
	}

	public static Model forId(int id) {
		return new Model(0, new Model[0]);
	}

	public static boolean isAvailable(int id) {
		return true;
	}

	public void recolor(int from, int to) {
	}

	public void applyTransforms() {
	}

	public void animate(int frame) {
	}

	public void applyLighting(int ambient, int contrast, int x, int y, int z, boolean flat) {
	}

}
