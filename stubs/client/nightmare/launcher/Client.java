// Stand-in for the game client, a host program that is not rebuilt here: it only says that it
// started, and holds the state that Widget reads.
package nightmare.launcher;

import java.util.Arrays;

public final class Client {

	public static WidgetState currentWidget;
	public static int[][] statNames;
	public static int[] bonusNames;

	public static void main(String[] args) {
		System.out.println("Game client started with arguments " + Arrays.toString(args));
	}

}
