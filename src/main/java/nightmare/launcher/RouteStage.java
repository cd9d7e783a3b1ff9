package nightmare.launcher;

public final class RouteStage extends Stage {
  /**
   * Each hop flips the flag. Called with false, the chain ends in LaunchHelper.launch(args,
   * false).
   */
  public static void dispatch(String[] args, boolean flag) {
    if (flag) {
      new ShuffleStage();
      final boolean nextFlag = !flag;
      final String[] nextArgs = args;

      ShuffleStage.dispatch(nextArgs, nextFlag);
    } else {
      new BranchStage();
      final boolean nextFlag = !flag;
      final String[] nextArgs = args;

      BranchStage.dispatch(nextArgs, nextFlag);
    }
  }
}
