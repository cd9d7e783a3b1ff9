/*
 * Forwards args to RouteStage when flag is true, otherwise to LoopStage, passing the inverted
 * flag.
 */
package nightmare.launcher;

public final class ShuffleStage extends Stage {
  public static void dispatch(String[] args, boolean flag) {
    if (flag) {
      RouteStage.dispatch(args, !flag);
    } else {
      LoopStage.dispatch(args, !flag);
    }
  }
}
