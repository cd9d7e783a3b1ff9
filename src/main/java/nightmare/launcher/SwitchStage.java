/*
 * Forwards args to RelayStage when flag is true, otherwise to RouteStage, passing the inverted
 * flag.
 */
package nightmare.launcher;

public final class SwitchStage extends Stage {
  public static void dispatch(String[] args, boolean flag) {
    if (flag) {
      RelayStage.dispatch(args, !flag);
    } else {
      RouteStage.dispatch(args, !flag);
    }
  }
}
