/*
 * With flag true, starts the launcher through LaunchHelper with client false. With flag false, it
 * forwards to ExitStage with true.
 */
package nightmare.launcher;

public final class EntryStage extends Stage {
  public static void dispatch(String[] args, boolean flag) {
    if (flag) {
      final boolean nextFlag = !flag;
      if (!nextFlag) {
        LaunchHelper.launch(args, nextFlag);
      } else {
        RouteStage.dispatch(args, nextFlag);
      }
    } else {
      // Traced through ExitStage, LoopStage, ShuffleStage, RouteStage and BranchStage, this call
      // comes back here with flag true.
      ExitStage.dispatch(args, !flag);
    }
  }
}
