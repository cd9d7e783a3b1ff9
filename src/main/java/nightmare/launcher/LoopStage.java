/*
 * Forwards args to SwitchStage when flag is true, otherwise to ShuffleStage, passing the inverted
 * flag.
 */
package nightmare.launcher;

public final class LoopStage extends Stage {
  public static void dispatch(String[] args, boolean flag) {
    if (flag) {
      SwitchStage.dispatch(args, !flag);
    } else {
      ShuffleStage.dispatch(args, !flag);
    }
  }
}
