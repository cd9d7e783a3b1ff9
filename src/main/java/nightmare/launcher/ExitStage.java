package nightmare.launcher;

public final class ExitStage extends Stage {
  /**
   * Each hop flips the flag. Either value ends in LaunchHelper.launch(args, false).
   */
  public static void dispatch(String[] args, boolean flag) {
    if (flag) {
      new LoopStage();
      final boolean nextFlag = !flag;
      final String[] nextArgs = args;

      LoopStage.dispatch(nextArgs, nextFlag);
    } else {
      new EntryStage();
      final boolean nextFlag = !flag;
      final String[] nextArgs = args;

      EntryStage.dispatch(nextArgs, nextFlag);
    }
  }
}
