/*
 * Forwards args to SwitchStage when flag is true, otherwise to ToggleStage, passing the inverted
 * flag.
 */
package nightmare.launcher;

public final class RelayStage extends Stage {
  public static void dispatch(String[] args, boolean flag) {
    if (flag) {
      SwitchStage.dispatch(args, !flag);
    } else {
      ToggleStage.dispatch(args, !flag);
    }
  }
}
