// Stand-in for the game client's widget state; the game client is not rebuilt here.
package nightmare.launcher;

public final class WidgetState {

	public boolean visible;
	public ModelSource transform;
	public int[] equipIds;
	public int cacheId;
	public int[] statBonus;

}
