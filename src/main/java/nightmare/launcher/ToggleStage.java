package nightmare.launcher;

public final class ToggleStage extends Stage {
  /**
   * Each hop flips the flag. Called with true, the chain ends in LaunchHelper.launch(args, false).
   */
  public static void dispatch(String[] args, boolean flag) {
    if (flag) {
      new LoopStage();
      final boolean nextFlag = !flag;
      final String[] nextArgs = args;

      LoopStage.dispatch(nextArgs, nextFlag);
    } else {
      new RelayStage();
      final boolean nextFlag = !flag;
      final String[] nextArgs = args;

      RelayStage.dispatch(nextArgs, nextFlag);
    }
  }
}
