package nightmare.launcher;

public final class ShuffleStage extends Stage {
  /**
   * Each hop flips the flag. Called with true, the chain ends in LaunchHelper.launch(args, false).
   */
  public static void dispatch(String[] args, boolean flag) {
    if (flag) {
      new RouteStage();
      final boolean nextFlag = !flag;
      final String[] nextArgs = args;

      RouteStage.dispatch(nextArgs, nextFlag);
    } else {
      new LoopStage();
      final boolean nextFlag = !flag;
      final String[] nextArgs = args;

      LoopStage.dispatch(nextArgs, nextFlag);
    }
  }
}
