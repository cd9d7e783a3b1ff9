/*
 * Forwards args to ExitStage when flag is true, otherwise to ShuffleStage, passing the inverted
 * flag.
 */
package nightmare.launcher;

public final class BranchStage extends Stage {
  public static void dispatch(String[] args, boolean flag) {
    if (flag) {
      ExitStage.dispatch(args, !flag);
    } else {
      ShuffleStage.dispatch(args, !flag);
    }
  }
}
