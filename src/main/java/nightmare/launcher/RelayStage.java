package nightmare.launcher;

public final class RelayStage extends Stage {
  /**
   * Each hop flips the flag. Called with false, the chain ends in LaunchHelper.launch(args,
   * false).
   */
  public static void dispatch(String[] args, boolean flag) {
    if (flag) {
      new SwitchStage();
      final boolean nextFlag = !flag;
      final String[] nextArgs = args;

      SwitchStage.dispatch(nextArgs, nextFlag);
    } else {
      new ToggleStage();
      final boolean nextFlag = !flag;
      final String[] nextArgs = args;

      ToggleStage.dispatch(nextArgs, nextFlag);
    }
  }
}
