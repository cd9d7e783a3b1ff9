package nightmare.launcher;

public final class BranchStage extends Stage {
  /**
   * Each hop flips the flag. Either value ends in LaunchHelper.launch(args, false).
   */
  public static void dispatch(String[] args, boolean flag) {
    if (flag) {
      new ExitStage();
      final boolean nextFlag = !flag;
      final String[] nextArgs = args;

      ExitStage.dispatch(nextArgs, nextFlag);
    } else {
      new ShuffleStage();
      final boolean nextFlag = !flag;
      final String[] nextArgs = args;

      ShuffleStage.dispatch(nextArgs, nextFlag);
    }
  }
}
