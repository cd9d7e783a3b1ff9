package nightmare.launcher;

/**
 * The program's start. The stage chain ends in LaunchHelper.launch(args, false), which starts
 * Launcher.main.
 */
public final class Bootstrap {

	public static Bootstrap instance;

	public static void main(String[] args) {
		instance = new Bootstrap();
		EntryStage.dispatch(args, true);
	}

}
