package nightmare.launcher;

public final class EntryStage extends Stage {
  /**
   * Both branches end in LaunchHelper.launch(args, false), directly or through ExitStage. Each hop
   * flips the flag.
   */
  public static void dispatch(String[] args, boolean flag) {
    if (flag) {
      new ClientStage();
      final boolean nextFlag = !flag;
      final String[] nextArgs = args;

      if (!nextFlag) {
        new LaunchHelper();
        LaunchHelper.launch(nextArgs, nextFlag);
      } else {
        new RouteStage();
        RouteStage.dispatch(nextArgs, nextFlag);
      }
    } else {
      new ExitStage();
      final boolean nextFlag = !flag;
      final String[] nextArgs = args;

      ExitStage.dispatch(nextArgs, nextFlag);
    }
  }
}
