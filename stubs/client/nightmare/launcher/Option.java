// Stand-in for the game client's appearance option; the game client is not rebuilt here.
package nightmare.launcher;

public final class Option {

	public int primaryId = -1;
	public int secondaryId = -1;
	public int altPrimaryId = -1;
	public int altSecondaryId = -1;
	public int[] originalColours;
	public int[] modifiedColours;

	public static Option forId(int id) {
		return new Option();
	}

	public Model scaled(int scale) {
		return new Model(0, new Model[0]);
	}

}
