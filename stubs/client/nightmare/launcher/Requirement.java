// Stand-in for the game client's requirement table; the game client is not rebuilt here.
package nightmare.launcher;

public final class Requirement {

	public static Requirement[] requirements;
	public int[] skills;
	public int[] statDeltas;
	public int[] statIndices;

}
