/*
 * Forwards args to LoopStage when flag is true, otherwise to RelayStage, passing the inverted
 * flag.
 */
package nightmare.launcher;

public final class ToggleStage extends Stage {
  public static void dispatch(String[] args, boolean flag) {
    if (flag) {
      LoopStage.dispatch(args, !flag);
    } else {
      RelayStage.dispatch(args, !flag);
    }
  }
}
