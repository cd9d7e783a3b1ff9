/*
 * Forwards args to LoopStage when flag is true, otherwise to EntryStage, passing the inverted
 * flag.
 */
package nightmare.launcher;

public final class ExitStage extends Stage {
  public static void dispatch(String[] args, boolean flag) {
    if (flag) {
      LoopStage.dispatch(args, !flag);
    } else {
      EntryStage.dispatch(args, !flag);
    }
  }
}
