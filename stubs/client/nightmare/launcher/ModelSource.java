// Stand-in for the game client's model data; the game client is not rebuilt here.
package nightmare.launcher;

public final class ModelSource {

	public static ModelSource forId(int id) {
		return new ModelSource();
	}

	public Model toModel() {
		return new Model(0, new Model[0]);
	}

}
