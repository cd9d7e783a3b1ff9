package nightmare.launcher;

public final class SwitchStage extends Stage {
  /**
   * Each hop flips the flag. Called with true, the chain ends in LaunchHelper.launch(args, false).
   */
  public static void dispatch(String[] args, boolean flag) {
    if (flag) {
      new RelayStage();
      final boolean nextFlag = !flag;
      final String[] nextArgs = args;

      RelayStage.dispatch(nextArgs, nextFlag);
    } else {
      new RouteStage();
      final boolean nextFlag = !flag;
      final String[] nextArgs = args;

      RouteStage.dispatch(nextArgs, nextFlag);
    }
  }
}
