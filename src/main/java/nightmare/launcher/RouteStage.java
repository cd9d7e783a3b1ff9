/*
 * Forwards args to ShuffleStage when flag is true, otherwise to BranchStage, passing the inverted
 * flag.
 */
package nightmare.launcher;

public final class RouteStage extends Stage {
  public static void dispatch(String[] args, boolean flag) {
    if (flag) {
      ShuffleStage.dispatch(args, !flag);
    } else {
      BranchStage.dispatch(args, !flag);
    }
  }
}
